package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A Play Now match whose clock runs out quarter by quarter (each quarter is set to its last
 * seconds, the shortest way through the game's own end-of-quarter path): score pages, halftime,
 * and the final score with the winner.
 */
public class MatchClockTest {
    static Host host;

    @BeforeClass
    public static void playNow() throws Exception {
        host = new Host().start();
        Host.toMainMenu();
        Host.select(192938014);
        assertTrue(Host.waitFor(() -> GameMain.state == 4 && GameController.playState == 3, 60));
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    @Test
    public void theClockTakesTheGameThroughItsQuartersToTheFinal() throws Exception {
        // From the opening kickoff, with side 0 well ahead (a few plays cannot tie it).
        Config.scores[0] = 30;
        Config.scores[1] = 2;
        for (int quarter = 0; quarter < 4; quarter++) {
            final int q = quarter;
            // The quarter's last seconds: the game clock runs out during play.
            Config.gameClock = 1500;
            long end = System.currentTimeMillis() + 120000;
            while (GameController.playState != 7 && System.currentTimeMillis() < end) {
                if (GameController.playState == 2 || GameController.playState == 3 || GameController.playState == 6) {
                    Thread.sleep(600);
                    Host.press((MatchView.flags & 2) != 0 ? Canvas.KEY_NUM0 : Canvas.KEY_NUM5);
                }
                Thread.sleep(100);
            }
            assertEquals(7, GameController.playState);
            assertEquals(q, Config.quarter);
            // The score pages: 5 turns them; then the next quarter (or the final).
            end = System.currentTimeMillis() + 60000;
            // Also ends on gameWon, since after the fourth quarter the quarter number need not
            // change.
            while (Config.quarter == q && !PlayScreen.gameWon && System.currentTimeMillis() < end) {
                Thread.sleep(400);
                Host.press(Canvas.KEY_NUM5);
            }
            if (q < 3) {
                assertEquals(q + 1, Config.quarter);
                // Halftime: the second half starts with a kickoff.
                if (q == 1) {
                    assertEquals(1, Config.mode);
                }
                // Without this wait, the next pass would find playState still 7 and skip its
                // quarter's play.
                assertTrue(Host.waitFor(() -> GameController.playState != 7, 10));
            }
        }
        assertTrue(PlayScreen.gameWon);
        assertTrue(MatchOverlay.pendingText, MatchOverlay.pendingText.contains("Win!"));
        int winner = Config.scores[0] > Config.scores[1] ? 0 : 1;
        assertEquals(0, winner);
        // The winner's score comes first, e.g. "30 - 2".
        assertTrue(MatchOverlay.pendingText.contains(Config.scores[winner] + " - " + Config.scores[winner ^ 1]));
    }
}
