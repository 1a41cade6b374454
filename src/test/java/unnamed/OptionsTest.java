package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Options (state 5): sound, vibration and penalties toggles, the favourite-team picker (35), and
 * the settings record (65539) read back at start. One game start; the methods run in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {

    static final int SOUND_ON = 192938017, SOUND_OFF = 192938018, VIBRATION_ON = 192938027,
            VIBRATION_OFF = 192938028, PENALTIES_ON = 192938104, PENALTIES_OFF = 192938105,
            UNSUBSCRIBE = 192938003, FAVOURITE = 192938125;
    static Host host;
    /** Durations the game asked the device to vibrate for. */
    static final List<Integer> vibrations = new ArrayList<Integer>();

    @BeforeClass
    public static void start() throws Exception {
        host = new Host().start();
        // The host's device, with its vibrate calls recorded (helper of this class).
        final Device device = DeviceFactory.getDevice();
        // The proxy forwards every Device call to the host's device and records vibrate first. It
        // is set after start and before the main menu, so the options' vibrate calls go through
        // it.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] { Device.class }, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate"))
                        vibrations.add((Integer) args[0]);
                    return method.invoke(device, args);
                }));
        Host.toMainMenu();
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++)
            Host.press(key);
    }

    /** Main menu to Options. */
    static void openOptions() throws Exception {
        Host.select(192938016);
        Host.at(5);
    }

    @Test
    public void a_togglesTakeEffectAndTheFavouriteTeamDrivesTheMenuTicker() throws Exception {
        // First start, no settings record: sound off, so the title's music was not played.
        assertNull(MidiPlayer.player);
        openOptions();
        assertArrayEquals(new int[] { SOUND_OFF, VIBRATION_ON, PENALTIES_ON, UNSUBSCRIBE, FAVOURITE }, GameMain.optionItems);
        Host.press(Canvas.KEY_NUM5);
        assertEquals(SOUND_ON, GameMain.optionItems[0]);
        // Flag 4 is sound. Turning it on starts the menu music, track 3.
        assertTrue(Config.hasFlag(4));
        assertTrue(Host.waitFor(() -> MidiPlayer.currentTrack == 3 && MidiPlayer.player.getState() == Player.STARTED, 60));

        Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM5);                       // vibration off: no buzz
        assertEquals(VIBRATION_OFF, GameMain.optionItems[1]);
        Host.press(Canvas.KEY_NUM5);                       // on: buzzes once
        Host.press(Canvas.KEY_NUM5);                       // off again
        assertEquals(VIBRATION_OFF, GameMain.optionItems[1]);
        // Across the three toggles only the switch to on buzzed, once, for 200.
        assertEquals("[200]", vibrations.toString());

        Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM5);
        assertEquals(PENALTIES_OFF, GameMain.optionItems[2]);
        // Under the mask 0x201c only 0x4 (sound) and 0x10 stay set after vibration and penalties
        // went off.
        assertEquals(0x14, Config.flags & 0x201c);

        // Two steps down pass Unsubscribe to reach Favourite.
        press(Canvas.KEY_NUM8, 2);
        Host.press(Canvas.KEY_NUM5);
        Host.at(35);
        assertEquals(10, Config.favoriteTeam);
        Host.press(Canvas.KEY_NUM4);                       // left and right step through the teams
        press(Canvas.KEY_NUM6, 3);
        // The picker starts at 10; one left and three right give 10 − 1 + 3 = 12.
        assertEquals(12, Config.favoriteTeam);
        Host.press(Canvas.KEY_NUM5);
        Host.at(3);
    }

    @Test
    public void b_settingsComeBackFromTheirRecordAtTheNextStart() throws Exception {
        // The start's loader: defaults first, then the settings record replaces them.
        GameMain.paused = true;
        try {
            assertTrue(Host.waitFor(() -> GameMain.instance.getState() == Thread.State.WAITING, 20));
            Config.load();
        } finally {
            GameMain.paused = false;
            synchronized (GameMain.instance) {
                GameMain.instance.notifyAll();
            }
        }
        // The same values after the load show that the options were written to the record.
        assertEquals(0x14, Config.flags & 0x201c);
        assertEquals(12, Config.favoriteTeam);
        openOptions();
        assertArrayEquals(new int[] { SOUND_ON, VIBRATION_OFF, PENALTIES_OFF, UNSUBSCRIBE, FAVOURITE }, GameMain.optionItems);
        Host.press(-7);
        Host.at(3);
    }
}
