/*
 * A base MIDlet that starts a MessageClient thread as soon as it is built. It then reads a
 * pcs_name value from the Muglet URI and joins the M7-URI property with an API path property,
 * falling back to a fixed name.
 */
package unnamed;

import com.sprintpcs.util.Muglet;

import javax.microedition.midlet.MIDlet;

import net.evtavia.MessageClient;

public abstract class BaseMidlet extends MIDlet {

    //The main message client for sending messages.
    private MessageClient messageClient;

    /** Creates a new instance of BaseMidlet */
    public BaseMidlet() {
        // The client thread waits on its request queue until work is queued.
        messageClient = new MessageClient(this);
        messageClient.start();
        getPcsName();
        String pcsm7uri;
        String pcsmpuri;
        pcsm7uri = getAppProperty("M7-URI")
        + ((getAppProperty("M7-API") != null)? getAppProperty("M7-API") : "glapi");
        pcsmpuri = 
        getAppProperty("M7-URI")
        + ((getAppProperty("MP-API") != null)? getAppProperty("MP-API") : "mpapi");
    }

    private static String getPcsName() {
    	String pcsName = null;
        try {
                Muglet muglet = Muglet.getMuglet();
                String uri = muglet.getURI(); 
                int idx = uri.indexOf("pcs_name=");
                // 9 is the length of "pcs_name=", so the value starts right after the marker and
                // runs to the next '&' or the end of the URI; any exception leaves null.
                int start = idx + 9;
                int end = uri.indexOf("&", start);
                pcsName = uri.substring(
                start,
                end == -1 ? uri.length() : end
                );
        } catch (Exception e) {}
        return pcsName;
    }  
    
}
