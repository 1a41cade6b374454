package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Play Now from the title, then an exhibition from the main menu: team select, matchup, coin toss,
 * loading card, the match played to its final whistle with the game's shortest quarters, the
 * result pages and the records. One game start; the methods run in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExhibitionTest {

    private static Host host;

    @BeforeClass
    public static void start() throws Exception {
        host = new Host().start();
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    /**
     * The state check alone would pass during the fade into state 4; playState 2 or more means the
     * match has reached its plays.
     */
    private static boolean inMatch() {
        return GameMain.state == 4 && !GameMain.transitioning && GameController.playState >= 2;
    }

    @Test
    public void a_titleOkStartsAQuickGameThatPauseQuitKeepsForResume() throws Exception {
        // A few ticks into the title before pressing, so the key arrives after the screen is up.
        assertTrue(Host.waitFor(() -> MainCanvas.screenRect != null && GameMain.state == 2 && GameMain.stateTicks > 3, 60));
        Host.press(Canvas.KEY_NUM5);
        assertTrue(Host.waitFor(ExhibitionTest::inMatch, 90));
        // The quick game: its fixed teams, no team select and no coin toss.
        assertEquals(10, Config.homeTeam);
        assertEquals(1, Config.awayTeam);
        assertTrue(Config.hasFlag(256) && Config.hasFlag(65536));
        // The right soft key opens the pause menu (pressed again until the match takes it).
        for (int i = 0; i < 10 && GameController.playState != 5; i++) {
            Host.press(-7);
            Host.waitFor(() -> GameController.playState == 5, 3);
        }
        assertEquals(5, GameController.playState);
        // Quit leads to the main menu (state 3); flag 65536 still set means the game is kept for
        // resume.
        Host.press(Canvas.KEY_NUM1);
        assertTrue(Host.waitFor(() -> GameMain.state == 3, 30));
        assertTrue(Config.hasFlag(65536));
    }

    @Test
    public void b_exhibitionTeamSelectAndCoinTossSetTheKickoff() throws Exception {
        // The same settle wait Host.toMainMenu makes before moving the cursor.
        Thread.sleep(2500);
        // select takes the entry's text id, not its position, so it works whether or not Play Now
        // is listed.
        Host.select(192938013);
        // A game is kept for resume, so the exhibition asks first.
        assertTrue(Host.waitFor(() -> GameMain.state == 18 && GameMain.stateTicks > 3, 30));
        Host.press(Canvas.KEY_NUM5);
        assertTrue(Host.waitFor(() -> GameMain.state == 12 && GameMain.stateTicks > 3, 30));
        // Confirming the question drops the kept game.
        assertFalse(Config.hasFlag(65536));
        // Kept to check below that the selections moved each side by the expected number of teams.
        int home = Config.homeTeam;
        int away = Config.awayTeam;
        // Down twice on the user's side, right to the other side, down once there.
        Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM6);
        Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM5);
        assertTrue(Host.waitFor(() -> GameMain.state == 14 && GameMain.stateTicks > 3, 30));
        // The user took the right-hand team, so it becomes side 0 (Config.homeTeam).
        assertEquals((away + 1) % 32, Config.homeTeam);
        // The left side moved down twice; team numbers wrap at 32, e.g. home 31 gives (31 + 2) %
        // 32 = 1.
        assertEquals((home + 2) % 32, Config.awayTeam);
        assertFalse(GameMain.humanIsHome);
        Host.press(Canvas.KEY_NUM5);
        assertTrue(Host.waitFor(() -> GameMain.state == 21 && GameMain.stateTicks > 3, 30));
        Host.press(Canvas.KEY_NUM5);
        // Below, phase 2 is read as the user's win and 3 as the CPU's.
        assertTrue(Host.waitFor(() -> GameMain.tossPhase == 2 || GameMain.tossPhase == 3, 30));
        int tossResult = GameMain.tossPhase;
        // Back to the matchup and on again: the toss stands, it is not flipped again.
        assertTrue(Host.waitFor(() -> SoftKeyBar.labelIds[1] == 192938029, 10));
        Host.press(-7);
        assertTrue(Host.waitFor(() -> GameMain.state == 14 && GameMain.stateTicks > 3, 30));
        Host.press(Canvas.KEY_NUM5);
        assertTrue(Host.waitFor(() -> GameMain.state == 21 && GameMain.stateTicks > 3, 30));
        assertEquals(tossResult, GameMain.tossPhase);
        boolean won = tossResult == 2;
        if (won) {
            // The user won: Kick is marked on coming back; down marks Receive.
            assertFalse(Config.hasFlag(16384));
            Host.press(Canvas.KEY_NUM8);
            assertTrue(Config.hasFlag(16384));
        }
        Host.press(Canvas.KEY_NUM5);
        assertTrue(Host.waitFor(() -> GameMain.state == 13, 30));
        // The receiving side: the user (0) who chose to receive, or the CPU (1) that won the toss.
        int receiver = won ? 0 : 1;
        assertEquals(receiver, Config.firstPossession);
        assertTrue(Host.waitFor(ExhibitionTest::inMatch, 90));
        // Mode 1: the match opens with a kickoff.
        assertEquals(1, Config.mode);
        assertEquals(receiver, Config.possession);
        // The other side kicks: receiver ^ 1 turns 0 into 1 and 1 into 0. It is waited for, as the
        // match may set it a few ticks after the possession.
        assertTrue(Host.waitFor(() -> GameController.offenseSide == (receiver ^ 1), 10));
        assertEquals((away + 1) % 32, Config.homeTeam);
    }

    @Test
    public void c_theMatchPlaysToTheFinalWhistleThenTheResultAndTheRecords() throws Exception {
        // The user's side only presses 5 between plays: it calls the offered play, snaps and moves
        // the result and the pages on; the game's AI runs the plays. The quarters are the game's
        // shortest (Config.quarterLengthChoice 0: 3 minutes of game clock, which runs in real time); the four
        // regulation quarters are cut below, an overtime after a tie is played in full.
        assertEquals(3, Config.quarterMinutes);
        // The records before this game, compared with the totals after it.
        int games = Config.totalGames;
        int wins = Config.totalWins;
        int pointsFor = Config.totalPointsFor;
        int pointsAgainst = Config.totalPointsAgainst;
        boolean finalPage = false;
        boolean winner = false;
        String progress = "";
        long stalled = System.currentTimeMillis();
        long deadline = stalled + 25 * 60000L;
        while (GameMain.state == 4) {
            assertTrue("no final whistle in 25 minutes: " + progress, System.currentTimeMillis() < deadline);
            // No key while a play runs (playState 4); every other state is moved on with 5.
            if (GameController.playState == 4) {
                Thread.sleep(400);
            } else {
                Host.press(Canvas.KEY_NUM5);
            }
            // Accumulated with |=, since the final page may show only between two polls.
            finalPage |= GameController.playState == 7 && MatchOverlay.pageType == 4;
            winner |= GameController.playState == 7 && MatchOverlay.pendingText != null && MatchOverlay.pendingText.indexOf(" Win!") > 0;
            String now = Config.quarter + " " + Config.gameClock / 1000 + " " + GameController.playState;
            if (!now.equals(progress)) {
                // A new quarter number opens a new quarter. On the first pass progress is empty,
                // so this always counts as a new quarter.
                if (!now.startsWith(progress.split(" ")[0] + " ")) {
                    // Short quarters: each regulation quarter's clock starts at 20 seconds.
                    if (Config.quarter < 4) {
                        // Only ever shortens: a clock at 180000 becomes 20000. Quarter 4 and on
                        // (overtime) keeps its full clock.
                        Config.gameClock = Math.min(Config.gameClock, 20000);
                    }
                    System.out.println("exhibition: quarter " + Config.quarter + ", " + Config.scores[0] + "-" + Config.scores[1]);
                }
                progress = now;
                stalled = System.currentTimeMillis();
            }
            // Any change in quarter, whole seconds or playState restarts this 3-minute allowance.
            assertTrue("the match stands still at quarter, clock, playState " + progress,
                    System.currentTimeMillis() - stalled < 180000);
        }
        assertTrue(Host.waitFor(() -> GameMain.state == 3, 30));
        assertTrue(finalPage && winner);
        int us = Config.scores[0];
        int them = Config.scores[1];
        // A regulation tie goes to overtime, so a finished game never ends level.
        assertTrue(us != them);
        assertEquals(games + 1, Config.totalGames);
        // Side 0 is Config.homeTeam, the user's team after the swap, so only its wins count.
        assertEquals(wins + (us > them ? 1 : 0), Config.totalWins);
        assertEquals(pointsFor + us, Config.totalPointsFor);
        assertEquals(pointsAgainst + them, Config.totalPointsAgainst);
        // Finished, so nothing is kept for resume and the menu offers Play Now again.
        assertFalse(Config.hasFlag(65536) || Config.hasFlag(1));
        assertEquals(0, Config.seasonState);
    }
}
