package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import subscription.SubscriptionServer;

/**
 * Test host: MicroEmulator without a window, set up as its own headless launcher does, running the
 * MIDlet from the project's JAD. It records what the MIDlet asks of its host: notifyDestroyed()
 * and platformRequest(url). The splash's logo is not shipped, so its check asks to be destroyed;
 * the host records that and keeps the MIDlet's context, so that tests go on from the state the
 * splash leaves when its logo loads: its own frames decode its table, then it starts the MIDlet.
 */
public final class Host {

    public static final String JAD = "src/main/jad/football.jad";

    /** The subscription stand-in, on the port the JAD's Subscription_ServerUrl names. */
    public SubscriptionServer server;
    /**
     * Written from the MIDlet's thread and read by the tests.
     */
    public volatile int destroyed;
    /**
     * Guarded by its own monitor, as platformRequest runs on the MIDlet's thread.
     */
    public final List<String> requests = new ArrayList<String>();

    private final EmulatorContext context = new EmulatorContext() {
        private final DisplayComponent displayComponent = new NoUiDisplayComponent();
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() { return displayComponent; }
        public InputMethod getDeviceInputMethod() { return inputMethod; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fontManager; }

        public InputStream getResourceAsStream(String name) {
            // Resources come through the current MIDlet's class, so this works only once a MIDlet
            // is current.
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            synchronized (requests) {
                requests.add(url);
            }
            // The URL is only recorded; nothing is opened.
            return false;
        }
    };

    private final Common emulator = new Common(context) {
        public void notifyDestroyed(MIDletContext midletContext) {
            // Counts the request instead of destroying, so the MIDlet keeps running after its
            // splash check asks to end.
            destroyed++;
        }
    };

    /** Waits up to the given seconds for the condition; true when it came. */
    public static boolean waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts; zero seconds checks once.
        return condition.call();
    }

    /** Presses and releases a key on the game canvas, holding it for a few frames. */
    public static void press(int keyCode) throws Exception {
        MainCanvas.instance.keyPressed(keyCode);
        // Each press takes about 400 ms, so loops of presses add up quickly.
        Thread.sleep(200);
        MainCanvas.instance.keyReleased(keyCode);
        Thread.sleep(200);
    }

    /** Waits for the main menu, then for its entries to settle. */
    public static void toMainMenu() throws Exception {
        assertTrue(waitFor(() -> MainCanvas.screenRect != null && GameMain.state == 3, 60));
        Thread.sleep(2500);
    }

    /** Moves the main menu's cursor down to an entry (its text id) and selects it. */
    public static void select(int entry) throws Exception {
        // When the menu is not full, the entry under the cursor sits one index further on. After
        // ten moves without a match it selects wherever the cursor stands.
        for (int i = 0; i < 10 && GameMain.menuItems[GameMain.cursor + (GameMain.menuIsFull ? 0 : 1)] != entry; i++) {
            press(Canvas.KEY_NUM8);
        }
        press(Canvas.KEY_NUM5);
    }

    /** Waits until the state has faded in and taken its first input tick. */
    public static void at(int state) throws Exception {
        assertTrue("state " + state + ", not " + GameMain.state, waitFor(
                () -> GameMain.state == state && GameMain.stateStep == 1 && GameMain.stateInitialized, 60));
        Thread.sleep(150);
    }

    /** Runs r while the game loop waits between two frames. */
    public static void betweenFrames(Runnable r) throws Exception {
        // The game loop parks on GameMain.instance while paused; the WAITING check makes sure it
        // has parked before r runs.
        GameMain.paused = true;
        try {
            assertTrue(waitFor(() -> GameMain.instance.getState() == Thread.State.WAITING, 20));
            r.run();
        } finally {
            GameMain.paused = false;
            // notifyAll needs the monitor held. The finally wakes the loop even when r throws.
            synchronized (GameMain.instance) {
                GameMain.instance.notifyAll();
            }
        }
    }

    /** Starts the subscription stand-in (unpaid), then the MIDlet of the JAD. */
    public Host start() throws Exception {
        String url = jadProperty("Subscription_ServerUrl");
        // Keeps the digits between the last ':' and the '/' after it, e.g. "...:8080/..." gives
        // 8080. A URL with no port leaves the whole string, and parseInt throws.
        int port = Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1"));
        server = new SubscriptionServer(port);
        server.start();
        return startMidlet();
    }

    public void stop() {
        server.stop();
    }

    public static String jadProperty(String key) throws Exception {
        // The file is read again on each call; the first "key:" line wins, and a missing key gives
        // null.
        BufferedReader in = new BufferedReader(new FileReader(JAD));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith(key + ":")) {
                    return line.substring(key.length() + 1).trim();
                }
            }
            return null;
        } finally {
            in.close();
        }
    }

    /** Starts the MIDlet of the JAD, with record stores kept in memory. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Host startMidlet() throws Exception {
        Field contexts = MIDletBridge.class.getDeclaredField("midletContexts");
        contexts.setAccessible(true);
        // A copy whose remove keeps the entry, so the MIDlet's context outlives its destroy
        // request.
        contexts.set(null, new HashMap((Map) contexts.get(null)) {
            public Object remove(Object midlet) {
                return get(midlet);
            }
        });
        // Threads the MIDlet starts belong to its context, as the host's own thread class does.
        Field threadContexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
        threadContexts.setAccessible(true);
        threadContexts.set(null, new InheritableThreadLocal());
        List<String> params = new ArrayList<String>();
        // Record stores live in memory, not on disk.
        params.add("--usesystemclassloader");
        params.add("--rms");
        params.add("memory");
        // A 240x320 screen: the projection checks in MatchRulesTest rest on its centre at (120,
        // 160).
        params.add("--resizableDevice");
        params.add("240");
        params.add("320");
        params.add("--propertiesjad");
        params.add(JAD);
        params.add("com.ea.madden08.NFLMidlet");
        emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        return this;
    }
}
