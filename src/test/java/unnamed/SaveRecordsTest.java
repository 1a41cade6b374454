/*
 * Runs one game from start-up, interrupts a match it started, then round-trips each save record
 * through Config's static fields. Each round-trip test sets chosen values, calls the writer,
 * overwrites the same fields with start-up values, calls the reader, and compares. The methods run
 * in name order on one shared game, so each test inherits whatever the previous one left in
 * Config, League and PlayData.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * One game: an interruption during a match, then each saved record written by Config's writer and
 * read back by its reader (65537 match, 65536 season and flags, 65539 settings, 65540 rosters).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveRecordsTest {

    /**
     * Started once before the first test and stopped after the last, so every test talks to the
     * same running MIDlet.
     */
    private static Host host;

    @BeforeClass
    public static void startGame() throws Exception {
        host = new Host().start();
        // Waits up to 90 for the canvas to have its screen rectangle and for state 3, the main
        // menu, before any key is sent.
        assertTrue(Host.waitFor(() -> MainCanvas.screenRect != null && GameMain.state == 3, 90));
        Thread.sleep(2000);
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    /** A call hides the canvas, the host pauses and restarts the MIDlet: the main menu comes back. */
    @Test
    public void a_interruptionInAMatchReturnsToTheMainMenu() throws Exception {
        Host.select(192938014);
        assertTrue(Host.waitFor(() -> GameMain.state == 4 && GameController.playState >= 2, 90));
        // Replacing the canvas with a Form hides it. The test waits for the game to set paused
        // itself, and only then drives pauseApp and startApp.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(new Form("Incoming call"));
        assertTrue(Host.waitFor(() -> GameMain.paused, 30));
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue(Host.waitFor(() -> GameMain.state == 3 && !GameMain.paused
                && SubscriptionTest.current() == MainCanvas.instance, 30));
        // The restart used the kept subscription answer; the match in progress stays on offer.
        assertEquals(1, host.server.getRequests());
        assertEquals(192938008, GameMain.menuItems[0]);
    }

    @Test
    public void b_matchRecordRoundTrip() {
        GameController.stateReady = true;
        Config.scores[0] = 21;
        Config.scores[1] = 17;
        Config.gameClock = 123456;
        Config.down = 2;
        Config.mode = 0;
        Config.rushingYards[0] = 9000;
        Config.rushingYards[1] = 300;
        Config.passingYards[0] = 2880;
        Config.passingYards[1] = 5;
        Config.possessionTime[0] = 400;
        Config.possessionTime[1] = 277;
        Config.quarter = 2;
        // Negative positions (-4032, -6912, -480) and yards past a byte's range (9000, 2880) make
        // any loss of sign or width in the round trip show up as a mismatch.
        Config.lineOfScrimmage = -4032;
        Config.firstDownLine = -6912;
        Config.ballX = -480;
        Config.possession = 1;
        Config.firstPossession = 1;
        Config.timeouts = 2;
        Config.seasonState = 0;
        // Rows of length 4 and 8, with nulls at 1 and 3, check that both row lengths and null rows
        // survive the round trip.
        Config.playerStats = new int[][] {{7, 120, 1, 9}, null, {3, -4, 0, 2, 5, 40, 0, 3}, null};
        // The snapshot is taken before writeMatchBuffers runs, so the comparison is against the
        // chosen values.
        long[] written = match();
        Config.writeMatchBuffers();
        Config.storeMatchBuffers();

        // As a fresh start holds them, then the reader.
        Config.scores[0] = Config.scores[1] = 0;
        Config.gameClock = Config.down = Config.mode = Config.lineOfScrimmage = Config.firstDownLine = Config.ballX = 0;
        Config.rushingYards = new int[2];
        Config.passingYards = new int[2];
        Config.possessionTime = new short[2];
        Config.quarter = Config.timeouts = 0;
        Config.possession = Config.firstPossession = 0;
        Config.playerStats = new int[4][];
        Config.prepareMatch();

        assertArrayEquals(written, match());
        assertArrayEquals(new int[] {7, 120, 1, 9}, Config.playerStats[0]);
        assertNull(Config.playerStats[1]);
        assertArrayEquals(new int[] {3, -4, 0, 2, 5, 40, 0, 3}, Config.playerStats[2]);
    }

    @Test
    public void c_seasonRecordRoundTrip() {
        short[] schedule = {4, 9, 13, -1, -1, -1, -1};
        System.arraycopy(schedule, 0, Config.schedule, 0, 7);
        Config.gameMode = 1;
        Config.seasonGames = 3;
        Config.seasonWins = 2;
        Config.totalGames = 12;
        Config.totalWins = 7;
        Config.totalTies = 1;
        Config.totalPointsFor = 301;
        Config.totalPointsAgainst = 255;
        Config.homeTeam = 5;
        Config.awayTeam = 12;
        Config.week = 3;
        Config.experience = 1000;
        // 0x2018 is 0x2000 | 0x10 | 0x8. Flags are reset to 0x2018 before loading, so only the
        // bits 65536, 32768 and 32 must come from the season record.
        Config.flags = 65536 | 32768 | 32 | 0x2018;
        GameController.clockRunning = GameController.timeoutsActive = false;
        Config.saveSeason();

        System.arraycopy(new short[] {-1, -1, -1, -1, -1, -1, -1}, 0, Config.schedule, 0, 7);
        Config.gameMode = 0;
        Config.seasonGames = Config.seasonWins = Config.totalGames = Config.totalWins = Config.totalTies = 0;
        Config.totalPointsFor = Config.totalPointsAgainst = Config.homeTeam = Config.awayTeam = Config.week = 0;
        Config.experience = 0;
        Config.flags = 0x2018;
        Config.loadSeason();

        assertArrayEquals(schedule, Config.schedule);
        assertArrayEquals(new int[] {1, 3, 2, 12, 7, 1, 301, 255, 5, 12, 3, 1000},
                new int[] {Config.gameMode, Config.seasonGames, Config.seasonWins, Config.totalGames,
                    Config.totalWins, Config.totalTies, Config.totalPointsFor, Config.totalPointsAgainst, Config.homeTeam,
                    Config.awayTeam, Config.week, Config.experience});
        // The match flags come back; the settings bits stay those already held.
        assertEquals(65536 | 32768 | 32 | 0x2018, Config.flags);
        // Besides the indexes, loadSeason must leave the team info pointing at the League.teams
        // entries for 5 and 12.
        assertTrue(Config.homeTeamInfo == League.teams[5] && Config.awayTeamInfo == League.teams[12]);
    }

    @Test
    public void d_settingsRecordRoundTrip() {
        // The loader starts from flags 8 and must end at 4 | 0x2000. So 65536 is not kept by this
        // record, and the 8 held in memory is replaced rather than merged.
        Config.flags = 65536 | 4 | 0x2000;
        Config.favoriteTeam = 7;
        Config.saveSettings();
        Config.flags = 8;
        Config.favoriteTeam = 0;
        Config.loadSettings();
        assertEquals(4 | 0x2000, Config.flags);
        assertEquals(7, Config.favoriteTeam);
    }

    @Test
    public void e_rosterRecordRoundTrip() {
        // The slot is set to the triple {30, 2, 11} and, after saving, overwritten with {11, 2,
        // 11}. Only loadRosterEdits can bring {30, 2, 11} back.
        byte[] moved = {30, 2, 11};
        PlayData.assignments[2][11] = moved.clone();
        Config.saveRosterEdits();
        PlayData.assignments[2][11] = new byte[] {11, 2, 11};
        Config.loadRosterEdits();
        assertArrayEquals(moved, PlayData.assignments[2][11]);
        // The untouched neighbour in slot 10 must still hold its own triple after the load.
        assertArrayEquals(new byte[] {10, 2, 10}, PlayData.assignments[2][10]);
    }

    /**
     * Widens each int and short field to long so the whole match state compares in one
     * assertArrayEquals, in a fixed field order.
     */
    private static long[] match() {
        return new long[] {Config.scores[0], Config.scores[1], Config.gameClock, Config.down, Config.mode,
            Config.rushingYards[0], Config.rushingYards[1], Config.passingYards[0], Config.passingYards[1],
            Config.possessionTime[0], Config.possessionTime[1], Config.quarter, Config.lineOfScrimmage, Config.firstDownLine,
            Config.ballX, Config.possession, Config.firstPossession, Config.timeouts, Config.seasonState};
    }
}
