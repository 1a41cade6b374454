package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Quit from the pause menu suspends the match; Exit ends the MIDlet; a restarted emulator (a second
 * JVM given the first one's record stores) offers Resume, which goes on with the same match.
 * The second JVM runs this same test with the system property resume.stores set.
 */
public class SuspendResumeTest {

    @Test
    public void quitFromPauseIsOfferedAfterARestartAndResumeGoesOnWithTheSameMatch() throws Exception {
        // Only the child JVM that this test starts itself has this property set. The branch
        // returns so that the child does not start another JVM.
        String stores = System.getProperty("resume.stores");
        if (stores != null) {
            afterRestart(new File(stores), System.getProperty("resume.expect"));
            return;
        }
        // The child reads this file before this JVM exits, because the code below waits for the
        // child, so deleteOnExit does not remove it too early.
        File dump = File.createTempFile("suspended", ".rms");
        dump.deleteOnExit();
        long[] suspended;
        Host host = new Host().start();
        try {
            assertTrue(Host.waitFor(() -> MainCanvas.screenRect != null && GameMain.state == 3, 90));
            Thread.sleep(2000);
            Host.select(192938014);
            // The first play over and its result shown (the match record is written then).
            assertTrue(Host.waitFor(() -> GameMain.state == 4 && GameController.playState == 6
                    && GameController.playClockTicks > 5, 120));
            Host.press(-7);
            assertTrue(Host.waitFor(() -> GameController.playState == 5, 30));
            Host.press(Canvas.KEY_NUM1);
            // This is the same first menu item that the restarted run asserts and selects.
            assertTrue(Host.waitFor(() -> GameMain.state == 3 && GameMain.menuItems[0] == 192938008, 30));
            assertTrue(Config.hasFlag(65536));
            // Captured after the suspend, so the child compares the resumed match against these
            // values.
            suspended = matchState();

            // Exit asks first, then ends the MIDlet.
            Thread.sleep(3000);
            Host.press(-7);
            assertTrue(Host.waitFor(() -> GameMain.state == 18, 30));
            Thread.sleep(1000);
            Host.press(Canvas.KEY_NUM5);
            assertTrue(Host.waitFor(() -> host.destroyed == 2, 30));
            // No option was changed, so the settings record is the one destroyApp saved.
            RecordStore store = RecordStore.openRecordStore("65539", false);
            DataInputStream settings = new DataInputStream(new ByteArrayInputStream(
                    store.getRecord(store.enumerateRecords(null, null, false).nextRecordId())));
            store.closeRecordStore();
            // The record holds an int, which is compared with the flags masked by 0x201c, then one
            // byte for the favourite team, in that order.
            assertEquals(Config.flags & 0x201c, settings.readInt());
            assertEquals(Config.favoriteTeam, settings.readByte());
            // Written inside the try, before host.stop(), while the stores still hold what
            // destroyApp left.
            saveStores(dump);
        } finally {
            host.stop();
        }
        // The same JVM options (the pom's argLine) and properties as this run.
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(Arrays.asList("-Djava.awt.headless=" + System.getProperty("java.awt.headless"),
                "-cp", System.getProperty("java.class.path"), "-Dresume.stores=" + dump,
                "-Dresume.expect=" + Arrays.toString(suspended).replaceAll("[\\[\\] ]", ""),
                "org.junit.runner.JUnitCore", SuspendResumeTest.class.getName()));
        Process restart = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(restart.getInputStream()));
        // Reading to end of stream before waitFor keeps the child from blocking on a full output
        // pipe. Stderr is merged into this stream.
        for (String line; (line = output.readLine()) != null; )
            System.out.println("restarted: " + line);
        // The child's JUnitCore exits with 0 only if its run of this test passed.
        assertEquals("the restarted emulator's run (output above)", 0, restart.waitFor());
    }

    /** Second JVM: the emulator restarted with the stores the first one left. */
    private static void afterRestart(File dump, String expect) throws Exception {
        long[] suspended = Arrays.stream(expect.split(",")).mapToLong(Long::parseLong).toArray();
        Host host = new Host();
        // Must run after new Host() and before start(), so the MIDlet opens the loaded stores when
        // it starts.
        loadStores(dump);
        host.start();
        try {
            assertTrue(Host.waitFor(() -> MainCanvas.screenRect != null && GameMain.state == 3, 90));
            Thread.sleep(3000);
            assertEquals(192938008, GameMain.menuItems[0]);
            Host.select(192938008);
            assertTrue(Host.waitFor(() -> GameMain.state == 4 && GameController.playState == 2
                    && GameController.playClockTicks > 5, 120));
            // Every field must match what the first JVM saw after Quit, in the order of
            // matchState.
            assertArrayEquals(suspended, matchState());
            // The match goes on: the next play is called and lined up.
            Host.press(Canvas.KEY_NUM5);
            assertTrue(Host.waitFor(() -> GameController.playState == 3, 30));
        } finally {
            host.stop();
        }
    }

    /** Teams, score, clock, quarter, down, line of scrimmage, first-down line, side in possession. */
    private static long[] matchState() {
        return new long[] {Config.homeTeam, Config.awayTeam, Config.scores[0], Config.scores[1], Config.gameClock,
            Config.quarter, Config.down, Config.lineOfScrimmage, Config.firstDownLine, Config.possession};
    }

    /**
     * Layout: the number of stores, then for each store its UTF name, its record count, and each
     * record as a length followed by its bytes. Record ids are not kept.
     */
    private static void saveStores(File file) throws Exception {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            String[] names = RecordStore.listRecordStores();
            out.writeInt(names.length);
            for (String name : names) {
                RecordStore store = RecordStore.openRecordStore(name, false);
                List<byte[]> records = new ArrayList<byte[]>();
                RecordEnumeration e = store.enumerateRecords(null, null, false);
                while (e.hasNextElement())
                    records.add(store.getRecord(e.nextRecordId()));
                // The records are copied out before the store closes, so they are written from
                // those copies.
                store.closeRecordStore();
                out.writeUTF(name);
                out.writeInt(records.size());
                for (byte[] r : records) {
                    out.writeInt(r.length);
                    out.write(r);
                }
            }
        } finally {
            out.close();
        }
    }

    /** Between new Host() and its start(): gives the emulator the saved stores. */
    private static void loadStores(File file) throws Exception {
        MemoryRecordStoreManager manager = new MemoryRecordStoreManager();
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(manager);
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // This must read the layout that saveStores writes. Records are re-added in saved
            // order, so their new ids may differ.
            for (int n = in.readInt(); n > 0; n--) {
                RecordStore store = manager.openRecordStore(in.readUTF(), true);
                for (int r = in.readInt(); r > 0; r--) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    store.addRecord(data, 0, data.length);
                }
                store.closeRecordStore();
            }
        } finally {
            in.close();
        }
    }
}
