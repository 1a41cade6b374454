package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The subscription check as a first start meets it (the stand-in answers unpaid: grace time), and
 * the unsubscribe prompt from Options. Holds the helpers the other Subscription*Test classes use.
 */
public class SubscriptionTest {

    /** subs_ + the JAD's MIDlet-Name, trimmed and lower-cased, as SubscriptionCanvas names it. */
    static final String STORE = "subs_pocket football";

    @Test
    public void firstStartOpensInGraceAndUnsubscribePromptGoesBackOrOpensCancellationUrlAndExits() throws Exception {
        long before = System.currentTimeMillis();
        Host host = new Host().start();
        try {
            assertTrue(Host.waitFor(() -> MainCanvas.screenRect != null && GameMain.state == 3, 90));
            assertEquals(1, host.server.getRequests());
            // A first start asks with sellId 1 and subNo 0.
            assertEquals("sellId=1&subNo=0", host.server.getLastQuery());
            // Unpaid, in grace: no expiry stored, the first check's time kept, retries untouched.
            long[] stored = readStore();
            assertEquals(-1L, stored[0]);
            // The stored first-check time falls between the start and now.
            assertTrue(stored[2] >= before && stored[2] <= System.currentTimeMillis());
            assertEquals(5L, stored[3]);

            Thread.sleep(2000);
            openUnsubscribe();
            assertEquals("Are you sure? Make sure browser window opens \"My Accounts\" or call customer care.", message());
            command("No");
            assertTrue(Host.waitFor(() -> current() == MainCanvas.instance && GameMain.state == 3 && !GameMain.paused, 30));

            Thread.sleep(2000);
            openUnsubscribe();
            command("Yes");
            // Yes opens the JAD's cancellation URL and makes no other platform request.
            assertEquals(Collections.singletonList(Host.jadProperty("Subscription_CancellationURL")), host.requests);
            // The splash's destroy request plus the one after Yes.
            assertEquals(2, host.destroyed);
        } finally {
            host.stop();
        }
    }

    /** Main menu -> Options -> the unsubscribe entry, by keys; waits for the prompt. */
    private static void openUnsubscribe() throws Exception {
        Host.select(192938016);
        assertTrue(Host.waitFor(() -> GameMain.state == 5 && GameMain.optionItems != null, 30));
        Thread.sleep(500);
        while (GameMain.optionItems[GameMain.cursor] != 192938003)
            Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM5);
        assertTrue(Host.waitFor(() -> current() instanceof SubscriptionCanvas, 30));
    }

    // ------------------------------------------------------------------ helpers for Subscription*Test

    /** Between new Host() and its start(): gives the emulator a store holding one record laid out as saveState writes it. */
    static void presetStore(long expiry, int state, long lastCheck, int retries) throws Exception {
        // A new in-memory manager each call, so the store holds only this record; it must be
        // installed before start() for the MIDlet to open it.
        MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The order and widths (long, int, long, int; 24 bytes) must match what saveState writes
        // and loadState reads.
        out.writeLong(expiry);
        out.writeInt(state);
        out.writeLong(lastCheck);
        out.writeInt(retries);
        RecordStore store = stores.openRecordStore(STORE, true);
        // The first record added gets id 1, the id readStore reads.
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    /** The stored record as loadState reads it: expiry, state, lastCheck, retries. */
    static long[] readStore() throws Exception {
        RecordStore store = RecordStore.openRecordStore(STORE, false);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            return new long[] {in.readLong(), in.readInt(), in.readLong(), in.readInt()};
        } finally {
            store.closeRecordStore();
        }
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** The text SubscriptionCanvas paints. */
    static String message() throws Exception {
        Field f = SubscriptionCanvas.class.getDeclaredField("message");
        f.setAccessible(true);
        // The field is static, so it is read with a null instance.
        return (String) f.get(null);
    }

    /** Labels of the current screen's commands. */
    static String[] commands() throws Exception {
        Vector<?> list = commandList();
        String[] labels = new String[list.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = ((Command) list.get(i)).getLabel();
        return labels;
    }

    /** Fires the current screen's command with this label, as the host does for its soft button. */
    static void command(String label) throws Exception {
        for (Object c : commandList()) {
            if (((Command) c).getLabel().equals(label)) {
                // Goes through the display's commandAction, the same path a soft-button press
                // takes.
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, current());
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    private static Vector<?> commandList() throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(current());
    }

    static void assertCommands(String... labels) throws Exception {
        // Labels are compared in the order of the screen's command list.
        assertArrayEquals(labels, commands());
    }
}
