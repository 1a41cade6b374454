package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Main menu (state 3), Info (6) with its help pages (9, 10), records (8) and reset, About (33) and
 * More Games (34). One game start; the methods run in order on the same game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {

    /**
     * Label ids the soft key bar shows for Select and Back.
     */
    static final int SELECT = 192938005, BACK = 192938029;
    static Host host;

    @BeforeClass
    public static void start() throws Exception {
        host = new Host().start();
        Host.toMainMenu();
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    /** Moves the cursor down from the first entry, selects, and waits for the screen. */
    static void open(int entry, int state) throws Exception {
        // The cursor is on the first shown entry. On the main menu that is Season, since slot 0 is
        // hidden.
        for (int i = 0; i < entry; i++)
            Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM5);
        Host.at(state);
    }

    /** Right soft key, which is Back on every screen here. */
    static void back(int state) throws Exception {
        // Checked before pressing, so -7 cannot run another action.
        assertEquals(BACK, SoftKeyBar.labelIds[1]);
        Host.press(-7);
        Host.at(state);
    }

    /** Scrolls a text page down and up again with the D-pad. */
    static void scrolls() throws Exception {
        assertTrue(MainCanvas.scrollable);
        for (int i = 0; i < 2; i++)
            Host.press(MainCanvas.instance.getKeyCode(Canvas.DOWN));
        assertTrue(MainCanvas.scrollOffset > 0);
        for (int i = 0; i < 4; i++)
            Host.press(MainCanvas.instance.getKeyCode(Canvas.UP));
        assertEquals(0, MainCanvas.scrollOffset);
    }

    static int[] totals() {
        // In the order of the added counts in b_: games, wins, ties, points for, points against.
        return new int[] { Config.totalGames, Config.totalWins, Config.totalTies, Config.totalPointsFor, Config.totalPointsAgainst };
    }

    @Test
    public void a_infoHelpRecordsAboutMoreGamesAndExitOpenAndBackReturns() throws Exception {
        // No match kept: slot 0 is hidden, the cursor starts on Season; More Games is on (JAD "static").
        assertArrayEquals(new int[] { 0, 192938011, 192938013, 192938014, 192938117, 192938012, 192938016,
                192938023, 192938026 }, GameMain.menuItems);
        // The right soft key on the main menu is Exit; its confirm screen is state 18.
        assertArrayEquals(new int[] { SELECT, 192938015 }, SoftKeyBar.labelIds);
        // Season, Exhibition, Play Now, Rosters and Options have their own tests.
        open(6, 33);                                       // About
        scrolls();
        back(3);
        open(7, 34);                                       // More Games
        back(3);
        // Info: the two help pages scroll, the records page, each Back to Info, then Back to the menu.
        open(4, 6);
        assertArrayEquals(new int[] { 192938032, 192938021, 192938031, 192938022 }, GameMain.activeMenu);
        // Pairs of entry and screen. The records page (8) is not scrolled.
        for (int[] e : new int[][] { { 0, 9 }, { 1, 10 }, { 2, 8 } }) {
            open(e[0], e[1]);
            if (e[1] != 8)
                scrolls();
            back(6);
        }
        back(3);
        // Exit asks first; No stays in the game.
        Host.press(-7);
        Host.at(18);
        assertEquals(192937995, GameMain.confirmTextId);
        Host.press(-7);
        Host.at(3);
        assertEquals(1, host.destroyed);
    }

    @Test
    public void b_recordsAddUpTheMatchResultsAndComeBackFromTheStore() throws Exception {
        int[] before = totals();
        // What the end of a match does with the final score (player first), then the save on
        // leaving the match; the start reads the totals back from the same record.
        Host.betweenFrames(() -> {
            for (short[] score : new short[][] { { 21, 14 }, { 10, 10 }, { 3, 17 } }) {
                Config.scores[0] = score[0];
                Config.scores[1] = score[1];
                League.updateStandings();
            }
            Config.saveSeason();
            Config.load();
        });
        int[] after = totals();
        // games, wins, ties, points for, points against
        int[] added = { 3, 1, 1, 34, 41 };
        for (int i = 0; i < 5; i++)
            assertEquals(before[i] + added[i], after[i]);
        open(4, 6);
        open(2, 8);
        // The records page has no left soft key (-1), only Back.
        assertArrayEquals(new int[] { -1, BACK }, SoftKeyBar.labelIds);
        back(6);
    }

    @Test
    public void c_resetRecordsAsksAndOnlyYesClearsThemInTheStore() throws Exception {
        int[] kept = totals();
        // Info entry 3 is the records reset; it asks first (state 18).
        open(3, 18);
        assertEquals(192938043, GameMain.confirmTextId);
        Host.press(-7);                                    // No
        Host.at(6);
        assertArrayEquals(kept, totals());
        open(3, 18);
        // The left soft key answers Yes.
        Host.press(-6);                                    // Yes
        Host.at(6);
        // Read back from the store, so the zeros must come from the record and not only from
        // memory.
        Host.betweenFrames(Config::load);
        assertArrayEquals(new int[5], totals());
        open(2, 8);
        back(6);
        back(3);
    }

    @Test
    public void e_anAccentedLetterIsMeasured() throws Exception {
        assertTrue(MainCanvas.fonts[0].textWidth("Caf\u00e9".toCharArray(), 0, 4) > 0);
    }

    @Test
    public void f_aBlankLineBetweenTwoNewlinesIsKept() throws Exception {
        int[] lines = new int[1];
        Host.betweenFrames(() -> {
            // "A", an empty line and "B" make three lines.
            MainCanvas.layoutText("A\n\nB".toCharArray(), MainCanvas.fonts[0], MainCanvas.screenRect, 0);
            lines[0] = MainCanvas.lineCount;
        });
        assertEquals(3, lines[0]);
    }
}
