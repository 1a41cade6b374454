/*
 * Decides at startup whether the game may run, keeping its verdict in an RMS record so a later
 * launch can skip the network while the stored expiry lies ahead. start reads settings and loads
 * that record. Then, by the numeric state, it either spawns a thread that runs the HTTP check,
 * re-shows the last message, or hands control to the game midlet's showCanvas. run and
 * commandAction move the shared static state forward and persist it through saveState. Failed
 * checks are forgiven a limited number of times through the retries counter before an error is
 * shown.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Subscription handling: checks whether subscription is enabled in the JAD file, validates the
 * subscription with an HTTP GET request, and shows the cancellation message, which can launch
 * the browser for cancellation.
 */
public final class SubscriptionCanvas extends Canvas implements Runnable, CommandListener {

    private static final Command exitCommand = new Command("Exit", Command.SCREEN, 1);
    private static final Command yesCommand = new Command("Yes", Command.SCREEN, 2);
    private static final Command noCommand = new Command("No", Command.SCREEN, 1);
    private static final Command backCommand = new Command("Back", Command.SCREEN, 1);
    /**
     * Each key, prefixed with "Subscription_", names an application property that overrides the
     * messages entry at the same index.
     */
    private static final String[] propertyKeys = {"CancelConfirm", "Error", "CancellationURL", "Enable", "UnsubMsg", "ServerUrl", "GRACETIME"};
    /**
     * Defaults by index: 0 confirmation text, 1 connection error, 2 cancellation address, 3 enable
     * flag, 4 unsubscribed text, 5 check server address, 6 grace period in milliseconds.
     */
    private static String[] messages = {"Are you sure? Make sure browser window opens \"My Accounts\" or call customer care.", "Unable to connect.  Please try again later.", "http://ci.subscriptions.example/0/0au1", "1", "You are no longer subscribed.", "http://ci.subscriptions.example/prodmgr2/subscription", "43200000"};
    /**
     * State values: 0 means a check is needed and 1 a check is running. 3 and 4 let the game run,
     * with showCanvas argument 0 or 1. 6 means the unsubscribed message is shown and 7 the
     * cancellation screen.
     */
    private static int state = 0;
    private static MIDlet midlet;
    private static Displayable currentDisplayable;
    private static String message = "";
    private static Thread thread;
    private static SubscriptionCanvas instance;
    private static int pendingChoice = -1;
    /**
     * Added to the current time to form the stored expiry after a successful check.
     */
    private static long subscriptionPeriod = 86400000L;
    private static String recordName = "";
    private static long expiry = -1L;
    private static boolean isFirstLaunch = true;
    private static RecordStore store;
    /**
     * Time of the first recorded start; isInGrace measures the grace period from it.
     */
    private static long lastCheck = -1L;
    private static NFLMidlet nflMidlet;
    /**
     * Failed checks still allowed before the error message is shown; every answered check sets it
     * back to 5.
     */
    private static int retries = 5;

    public static final void start(MIDlet midletObj, NFLMidlet nflMidletObj) {

        // Only the first call reads properties and the stored record; later calls reuse them and
        // mark isFirstLaunch false.
        if (midlet == null) {
            isFirstLaunch = true;
            midlet = midletObj;
            for (int i = 0; i < propertyKeys.length; i++) {
                String s = midlet.getAppProperty("Subscription_".concat(String.valueOf(propertyKeys[i])));
                if (s != null) {
                    messages[i] = s;
                }
            }
            nflMidlet = nflMidletObj;
            loadState();
            if (isRmsEnabled()) {
                // An expired or never-set expiry forces a fresh network check; with RMS turned
                // off, every launch checks.
                if (expiry <= System.currentTimeMillis() || -1L == expiry) {
                    // expired state
                    state = 0;
                }
            } else {
                state = 0;
            }
        } else {
            isFirstLaunch = false;
        }
        // Only set when the record held none, so the grace period counts from the very first
        // start.
        if (lastCheck == -1L) {
            lastCheck = System.currentTimeMillis();
            saveState(expiry, state, lastCheck, retries);
        }
        if (isEnabled()) {
            // State 1, a check in progress, and unknown values do nothing.
            switch (state) {
                default:
                    break;

                case 0: // '\0'
                    state = 1;
                    instance = new SubscriptionCanvas();
                    ((Displayable) (instance)).addCommand(exitCommand);
                    ((Displayable) (instance)).setCommandListener(instance);
                    thread = new Thread(instance);
                    thread.start();
                    break;

                case 6: // '\006'
                case 7: // '\007'
                    Display.getDisplay(midlet).setCurrent(currentDisplayable);
                    break;

                case 3: // '\003'
                case 4: // '\004'
                    // State 3 maps to showCanvas index 0 and state 4 to index 1; the second
                    // argument is true on every call after the first.
                    nflMidlet.showCanvas(state != 3 ? 1 : 0, !isFirstLaunch);
                    break;
            }
        } else {
            // With subscriptions off the game always starts on index 0; the second argument is
            // false only when the state was 0 here.
            int i = 0;
            if (state == 0) {
                i = 1;
            }
            state = 3;
            nflMidlet.showCanvas(0, i == 0);
        }
    }

    /**
     * Makes this canvas current and paints synchronously, so the text is on screen before the
     * caller goes on.
     */
    private void showMessage(String msg) {
        message = msg;
        currentDisplayable = this;
        Display.getDisplay(midlet).setCurrent(this);
        repaint();
        serviceRepaints();
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(255, 255, 255);
        String s = message;
        int i = 0;
        // Each pass draws one line at y = (font height + 1) * line number, after trimming leading
        // spaces.
        for (; s.length() > 0; i++) {
            for (; s.startsWith(" "); s = s.substring(1)) {
                ;
            }

            int lineWidth = 0;
            int lastSpace = 0;
            int lineLength = 0;
            boolean reachedEnd = false;
            // Adds characters while their summed width fits the canvas width, remembering the last
            // space seen; reachedEnd means the whole remainder fits.
            for (int charIndex = 0; charIndex < s.length(); charIndex++) {
                int charWidth = graphics.getFont().charWidth(s.charAt(charIndex));
                if (lineWidth + charWidth > getWidth()) {
                    break;
                }
                lineWidth += charWidth;
                if (s.charAt(charIndex) == ' ') {
                    lastSpace = charIndex;
                }
                lineLength++;
                if (charIndex == s.length() - 1) {
                    reachedEnd = true;
                }
            }

            // wrap at the last space unless the rest of the text fits
            if (lastSpace > 0 && !reachedEnd) {
                // For example, if "hello big world" fits only ten characters, the last space is at
                // 9, so "hello big" is drawn and " world" goes to the next pass, where its space
                // is trimmed.
                lineLength = lastSpace;
            }
            graphics.drawSubstring(s, 0, lineLength, 0, (graphics.getFont().getHeight() + 1) * i, Graphics.TOP | Graphics.LEFT);
            if (lineLength >= s.length() - 1) {
                s = "";
            } else {
                s = s.substring(lineLength);
            }
        }
    }

    public static final boolean isEnabled() {
        // Only the exact value "1" enables checking; an absent property gives null, which equals
        // rejects.
        String s = midlet.getAppProperty("Subscription_Enable");
        try {
            if (!"1".equals(s)) {
                return false;
            }
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    public final void run() {
        InputStream inputstream = null;
        InputConnection inputconnection = null;
        // Shown while the request blocks, since this runs on its own thread.
        Display.getDisplay(midlet).setCurrent(new Form("Validating License"));
        try {
            // The query carries the sellable entity id and the carrier device id from the
            // application properties; if the connection is not HTTP the cast throws, and the catch
            // treats that like any network failure.
            inputconnection = (HttpConnection) Connector.open((new StringBuffer()).append(messages[5]).append("?sellId=").append(midlet.getAppProperty("Subscription_SellableEntityId")).append("&subNo=").append(midlet.getAppProperty("CarrierDeviceId")).toString());
            inputstream = inputconnection.openInputStream();
            // Any other status is turned into an exception so it takes the retry path below.
            if (((HttpConnection) inputconnection).getResponseCode() != 200 && ((HttpConnection) inputconnection).getResponseCode() != 100) {
                throw new Exception();
            }
            char c;
            // Only the first byte of the body is read; '1' means licensed.
            if ((c = (char) inputstream.read()) == '1') {
                state = 3;
                retries = 5;
                // A positive answer stores a new expiry, so later launches before that time skip
                // the check.
                saveState(System.currentTimeMillis() + subscriptionPeriod, state, lastCheck, retries);
                nflMidlet.showCanvas(0, false);
            } else if (nflMidlet.checkStatus(1)) {
                state = 4;
                retries = 5;
                saveState(System.currentTimeMillis() + subscriptionPeriod, state, lastCheck, retries);
                nflMidlet.showCanvas(1, false);
            } else {
                System.currentTimeMillis();
                // The grace branch saves nothing, so the next launch checks again.
                if (isInGrace()) {
                    System.out.println("in grace time ");
                    state = 3;
                    nflMidlet.showCanvas(0, false);
                } else {
                    System.out.println("outside grace time show unsubscribe");
                    state = 6;
                    showMessage(messages[4]);
                }
            }
        } catch (Exception exception) {
            // Each failure while retries remain lets the game start and stores the count less one,
            // e.g. 5 becomes 4. The expiry is kept, so the next launch checks again. Once retries
            // reach 0, the error text is shown and state is left unchanged.
            if (retries > 0) {
                state = 3;
                saveState(expiry, state, lastCheck, --retries);
                nflMidlet.showCanvas(0, false);
            } else {
                showMessage(messages[1]);
            }
        } finally {
            // Clears the thread reference; the closes below run even when the open failed, and
            // their errors on null are ignored.
            thread = null;
            try {
                inputstream.close();
            } catch (Exception e) {
            }
            try {
                inputconnection.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * midlet is kept, so the next start skips reading properties and the record and treats the
     * launch as a repeat.
     */
    public static final void reset() {
        state = 0;
        instance = null;
        thread = null;
        nflMidlet = null;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command != exitCommand) {
            // Back and No return to the game with the state matching pendingChoice: 0 gives state
            // 3, anything else 4.
            if (command == noCommand || command == backCommand) {
                instance.removeCommand(backCommand);
                instance.removeCommand(noCommand);
                instance.removeCommand(yesCommand);
                state = pendingChoice == 0 ? 3 : 4;
                nflMidlet.showCanvas(pendingChoice, true);
            } else if (command == yesCommand) {
                instance.removeCommand(yesCommand);
                instance.removeCommand(noCommand);
                try {
                    // Asks the platform to open the cancellation address, then exits. If the
                    // platform refuses, the error text with the address is shown, and Back returns
                    // to the game.
                    midlet.platformRequest(messages[2]);
                    nflMidlet.exit();
                } catch (ConnectionNotFoundException connectionnotfoundexception) {
                    showError("We are unable to open browser.\n Please visit the following link to cancel subscription.");
                } catch (SecurityException securityexception) {
                    showError("The application is not signed.");
                } catch (Exception exception) {
                    showError("Some unknown error occured while launching browser.");
                }
                // Set in both outcomes, so start re-shows this screen rather than the game.
                state = 7;
            }
        } else {
            nflMidlet.exit();
        }
    }

    private void showError(String s) {
        instance.addCommand(backCommand);
        // The address is appended so the user can open it by hand.
        showMessage((new StringBuffer()).append(s).append("\n ").append(messages[2]).toString());
    }

    /**
     * RMS use is on unless the property, trimmed and lower-cased, is exactly "no"; errors also
     * count as on.
     */
    private static boolean isRmsEnabled() {
        try {
            String s = null;
            if ((s = midlet.getAppProperty("Subscription_USE_RMS")) == null) {
                return true;
            }
            if (!"no".equals(s.trim().toLowerCase())) {
                return true;
            }
        } catch (Exception exception) {
            return true;
        }
        return false;
    }

    private static void loadState() {
        recordName = buildStoreName();
        // The bare prefix means MIDlet-Name could not be read, so no record is loaded and the
        // defaults stay.
        if ("subs_".equals(recordName)) {
            return;
        }
        try {
            store = RecordStore.openRecordStore(recordName, true);
            if (0 == store.getNumRecords()) {
                store.closeRecordStore();
                return;
            }
            try {
                // Record 1 holds 24 bytes: expiry (long), state (int), first-check time (long) and
                // retries (int), in the order saveState writes them. A short or damaged record
                // leaves the fields read so far set and the rest at their defaults.
                byte record[] = store.getRecord(1);
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                expiry = datainputstream.readLong();
                state = datainputstream.readInt();
                lastCheck = datainputstream.readLong();
                retries = datainputstream.readInt();
            } catch (Exception exception) {
            }
            store.closeRecordStore();
        } catch (RecordStoreFullException recordstorefullexception) {
        } catch (RecordStoreNotFoundException recordstorenotfoundexception) {
        } catch (IllegalArgumentException illegalargumentexception) {
        } catch (RecordStoreException recordstoreexception) {
        }
    }

    /**
     * Writes only the record; the static fields are left as they are, so callers set state and
     * retries themselves. An empty store gets record 1 through addRecord; otherwise record 1 is
     * overwritten.
     */
    private static void saveState(long expiryTime, int savedState, long checkTime, int retryCount) {
        try {
            store = RecordStore.openRecordStore(recordName, true);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            byte record[] = null;
            dataoutputstream.writeLong(expiryTime);
            dataoutputstream.writeInt(savedState);
            dataoutputstream.writeLong(checkTime);
            dataoutputstream.writeInt(retryCount);
            record = bytearrayoutputstream.toByteArray();
            if (0 == store.getNumRecords()) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (IOException ioexception) {
        } catch (RecordStoreFullException recordstorefullexception) {
        } catch (RecordStoreNotFoundException recordstorenotfoundexception) {
        } catch (IllegalArgumentException illegalargumentexception) {
        } catch (RecordStoreException recordstoreexception) {
        }
    }

    private static String buildStoreName() {
        String s = "subs_";
        try {
            // If MIDlet-Name is missing, trim on null throws and the bare "subs_" is returned.
            s = (new StringBuffer()).append(s).append(midlet.getAppProperty("MIDlet-Name").trim().toLowerCase()).toString();
        } catch (Exception exception) {
        }
        return s;
    }

    /**
     * Can be called while the game runs; it reuses the startup canvas if one exists.
     */
    public static final void promptCancel() {
        if (null == instance) {
            instance = new SubscriptionCanvas();
        }
        instance.showConfirm();
    }

    private void showConfirm() {
        // Exit is replaced by Yes and No, which commandAction handles.
        instance.removeCommand(exitCommand);
        instance.addCommand(yesCommand);
        instance.addCommand(noCommand);
        showMessage(messages[0]);
        instance.setCommandListener(instance);
        state = 7;
    }

    private static boolean isInGrace() {
        //checks if the grace time since the first check has not passed and no expiry is stored
        if ((System.currentTimeMillis() - lastCheck <= Long.parseLong(messages[6])) && (expiry == -1)) {
            return true;
        }
        return false;
    }

}
