package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Rosters (main menu, state 32): roster list and ratings, depth chart, trades, reset and re-sort.
 * One game start; the methods run in order on the same game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RosterTest {

    static Host host;
    /**
     * Entry indexes in the rosters menu, counted from its first entry.
     */
    static final int LIST = 0, TRADE = 1, RESET = 2, DEPTH = 3, RESORT = 4;

    @BeforeClass
    public static void start() throws Exception {
        host = new Host().start();
        Host.toMainMenu();
        Host.select(192938117);                            // Rosters
        Host.at(32);
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    /** From the rosters menu (cursor on its first entry) to one of its entries. */
    static void open(int entry, int state) throws Exception {
        for (int i = 0; i < entry; i++)
            Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM5);
        Host.at(state);
    }

    /** Depth chart: swaps rows a and b, then answers the keep question (left soft Yes, right No). */
    static void swap(int a, int b, boolean keep) throws Exception {
        String[] before = names();
        open(DEPTH, 31);
        for (int i = 0; i < a; i++)
            Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM5);
        // Moves b − a more rows down, to row b.
        for (int i = a; i < b; i++)
            Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM5);
        // The swap is already in memory before the keep question.
        assertFalse(Arrays.equals(before, names()));
        Host.press(-7);
        Host.at(18);
        // Left soft key (-6) is Yes and keeps the change. Right soft key (-7) is No and drops it.
        Host.press(keep ? -6 : -7);
        Host.at(32);
    }

    /** Trade: the user's player in a row for the next team's player in a row of that position. */
    static void trade(int row, int target, boolean keep) throws Exception {
        byte[][][] before = assignments();
        open(TRADE, 30);
        for (int i = 0; i < row; i++)
            Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM5);
        Thread.sleep(300);
        for (int i = 0; i < target; i++)
            Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM5);
        Thread.sleep(300);
        assertFalse(Arrays.deepEquals(before, assignments()));
        Host.press(-7);
        Host.at(18);
        Host.press(keep ? -6 : -7);
        Host.at(32);
    }

    static String[] names() {
        // Each team has 48 roster slots.
        String[] n = new String[48];
        for (int i = 0; i < 48; i++)
            n[i] = League.lineups[0][i].getName();
        return n;
    }

    static byte[][][] assignments() {
        // Each inner array is cloned, so later changes to PlayData.assignments leave the copy as
        // it was.
        byte[][][] copy = new byte[PlayData.assignments.length][48][];
        for (int t = 0; t < copy.length; t++)
            for (int s = 0; s < 48; s++)
                copy[t][s] = PlayData.assignments[t][s].clone();
        return copy;
    }

    @Test
    public void a_discardLeavesDepthChartAndTradesAsTheyWere() throws Exception {
        // No roster record exists yet: the shipped rosters come back.
        String[] before = names();
        byte[][][] assigned = assignments();
        swap(0, 2, false);
        assertArrayEquals(before, names());
        assertArrayEquals(assigned, assignments());
        trade(0, 0, false);
        assertArrayEquals(before, names());
        assertArrayEquals(assigned, assignments());
    }

    @Test
    public void ab_aTradeFromAnotherTeamRecordsThatTeamsOwnEntry() throws Exception {
        swap(0, 1, true);                                  // the user's slot 0 now holds entry 1
        open(TRADE, 30);
        Host.press(Canvas.KEY_NUM6);                       // the next team's roster
        int team = GameMain.selectedTeam;
        Host.press(Canvas.KEY_NUM5);                       // its first quarterback, entry 0
        Host.press(Canvas.KEY_NUM5);                       // onto the target team's first row
        // For a slot, [1] holds the team its player comes from and [0] his entry in that team.
        // Slot 0 took entry 0 of the picked team, even though the user's own slot 0 held entry 1.
        assertEquals(team, PlayData.assignments[Config.awayTeam][0][1]);
        assertEquals(0, PlayData.assignments[Config.awayTeam][0][0]);
        Host.press(-7);
        Host.at(18);
        Host.press(-7);
        Host.at(32);
        // Swapping back restores the shipped order for the next tests.
        swap(0, 1, true);                                  // back in order for the tests below
    }

    @Test
    public void ac_theTargetTeamStepsBackPastTheFirstTeamToTheLast() throws Exception {
        open(TRADE, 30);
        // Steps left to team 0, at most 40 presses.
        for (int i = 0; i < 40 && GameMain.selectedTeam > 0; i++)
            Host.press(Canvas.KEY_NUM4);
        Host.press(Canvas.KEY_NUM5);                       // a move from team 0: the target is team 1
        Host.press(Canvas.KEY_NUM4);
        // From target team 1, one left skips team 0, the source, and wraps to the last team.
        assertEquals(League.teamCount - 1, Config.awayTeam);
        Host.press(-7);                                    // the move is dropped
        Host.press(-7);
        Host.at(32);
    }

    @Test
    public void b_rosterRatingsDepthChartAndTradeAreKeptRestoredAfterARestartAndPlayed() throws Exception {
        int home = Config.homeTeam;
        open(LIST, 11);
        assertEquals(48, GameMain.itemCount);
        String[] shipped = names();
        // All 48 shipped names are different.
        assertEquals(48, new HashSet<String>(Arrays.asList(shipped)).size());
        for (int i = 0; i < 48; i++) {
            assertEquals(i, League.lineups[0][i].id);
            assertEquals(League.positionIndex[i], League.lineups[0][i].position);
            assertTrue(shipped[i].length() > 3);
        }
        Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM5);
        Host.at(20);
        assertSame(League.lineups[0][1], GameMain.selectedRating);
        // A quarterback shows the rating ids of category 0.
        assertSame(GameMain.statCategories[0], GameMain.statIds);      // a quarterback's four ratings
        Host.press(-7);
        Host.at(11);
        Host.press(-7);
        Host.at(32);

        swap(0, 1, true);                                  // both quarterbacks
        String[] n = names();
        assertEquals(shipped[1], n[0]);
        assertEquals(shipped[0], n[1]);
        trade(0, 0, true);
        n = names();
        // The user's slot 0 now comes from the next team, home + 1.
        assertEquals(home + 1, PlayData.assignments[home][0][1]);
        assertNotEquals(shipped[1], n[0]);
        assertEquals(shipped[0], n[1]);
        // The traded quarterback now heads the other lineup.
        assertEquals(shipped[1], League.lineups[1][0].getName());   // now on the other team
        final String[] kept = names();
        final byte[][][] keptAssignments = assignments();

        // A restart: the rosters in memory are dropped and the league is loaded as at start-up.
        Host.betweenFrames(() -> {
            // With dataReady cleared and assignments null, loadLeague has to build the rosters
            // from the saved record.
            PlayData.dataReady = false;
            PlayData.assignments = null;
            League.loadLeague();
            Config.setTeams(home, home + 1);
        });
        assertArrayEquals(keptAssignments, assignments());
        assertArrayEquals(kept, names());

        // The next match plays them: Play Now from the main menu.
        Host.press(-7);
        Host.at(3);
        Thread.sleep(2000);
        Host.select(192938014);
        // Waits for the match to be in state 4, past its transition and at least at the play call
        // (state 2).
        assertTrue(Host.waitFor(() -> GameMain.state == 4 && !GameMain.transitioning && GameController.playState >= 2, 60));
        assertEquals(home, Config.homeTeam);
        assertArrayEquals(kept, names());
        // Pause menu, 1 = quit: the match stays suspended, and trades are refused meanwhile.
        Host.press(-7);
        assertTrue(Host.waitFor(() -> GameController.playState == 5, 30));
        Host.press(Canvas.KEY_NUM1);
        Host.at(3);
        Thread.sleep(2000);
        // The suspended match now fills slot 0 of the main menu, which was hidden before.
        assertEquals(192938008, GameMain.menuItems[0]);
        Host.select(192938117);
        Host.at(32);
        open(TRADE, 30);
        Host.press(Canvas.KEY_NUM5);
        Thread.sleep(300);
        // movingIndex stays -1: the press started no move while the match is suspended.
        assertEquals(-1, GameMain.movingIndex);
        assertArrayEquals(keptAssignments, assignments());
        Host.press(-7);
        Host.at(32);
    }

    @Test
    public void c_resetUndoesTradesAndResortUndoesTheDepthChart() throws Exception {
        int home = Config.homeTeam;
        open(RESET, 18);
        Host.press(-6);
        Host.at(32);
        for (int t = 0; t < League.teamCount; t++)
            for (int s = 0; s < 48; s++)
                assertEquals(t, PlayData.assignments[t][s][1]);
        // The reset only undoes trades; slot 0 still holds entry 1 from the depth chart swap.
        assertEquals(1, League.lineups[0][0].id);   // the depth chart swap stays
        open(RESORT, 18);
        Host.press(-6);
        Host.at(32);
        for (int s = 0; s < 48; s++)
            assertEquals(s, League.lineups[0][s].id);
        // Both were saved: the record gives the same rosters back.
        final byte[][][] saved = assignments();
        Host.betweenFrames(() -> {
            PlayData.dataReady = false;
            Config.setTeams(home, Config.awayTeam);
        });
        assertArrayEquals(saved, assignments());
    }
}
