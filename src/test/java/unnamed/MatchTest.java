package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A Play Now match driven by keys, in order: the CPU's kickoff and the return, an offense pass
 * to a receiver, a punt with the kick meter, a defense play, pause and resume. The outcome of a
 * play is the AI's; the asserts check what the rules make of it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    /**
     * One game and one match for the whole class: each test starts where the previous one left the
     * match, so they only pass in name order.
     */
    static Host host;

    @BeforeClass
    public static void playNow() throws Exception {
        host = new Host().start();
        Host.toMainMenu();
        // Play Now: the main menu entry 192938014 (starts League.setupQuickGame).
        Host.select(192938014);
        // All the tests below need the match to be in state 4. Loading it may take up to 60
        // seconds.
        assertTrue(Host.waitFor(() -> GameMain.state == 4, 60));
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    /**
     * Polls GameController.playState until it equals s, or gives up after the given number of
     * seconds.
     */
    static boolean waitPlayState(int s, int seconds) throws Exception {
        return Host.waitFor(() -> GameController.playState == s, seconds);
    }

    /** The result of a play shows until a key is pressed; then the next call (or kickoff). */
    static void nextDown() throws Exception {
        // Ninety seconds leaves room for a play the AI runs out in full. The message shows the
        // state that was reached instead.
        assertTrue("play state " + GameController.playState, waitPlayState(6, 90));
        // A key shortens the wait once the result has been up for 10 ticks; after a flag on the
        // play, 0 declines the penalty (5 accepts it when the user had the ball).
        for (int i = 0; i < 20 && GameController.playState == 6; i++) {
            Thread.sleep(500);
            Host.press((MatchView.flags & 2) != 0 ? Canvas.KEY_NUM0 : Canvas.KEY_NUM5);
        }
        // State 3 comes without a call, as at a kickoff. State 2 is a play call.
        assertTrue(Host.waitFor(() -> GameController.playState == 2 || GameController.playState == 3, 30));
    }

    /** Defense plays (the first card, the CPU snaps) until the user's side has the ball. */
    static void untilUserOffense() throws Exception {
        // Stops once the user's side (possession 0) has a scrimmage down (mode 3) at the play
        // call. If that takes more than 12 plays, the assert below fails.
        for (int i = 0; i < 12 && !(Config.possession == 0 && Config.mode == 3 && GameController.playState == 2); i++) {
            // The user presses only at a play call. In any other state it just waits for the
            // result.
            if (GameController.playState == 2) {
                Thread.sleep(500);
                Host.press(Canvas.KEY_NUM5);
            }
            nextDown();
            Thread.sleep(500);
        }
        assertEquals(0, Config.possession);
    }

    /** Moves the play-call cards to a row (0 run .. 3 special teams) and a play of that row. */
    static Play callPlay(int row, String label) throws Exception {
        // Gives the cards time to show before the first key.
        Thread.sleep(800);
        // Three presses up reach row 0 from any of the four rows, so row counts from the top.
        for (int i = 0; i < 3; i++) {
            Host.press(Canvas.KEY_NUM2);
        }
        for (int i = 0; i < row; i++) {
            Host.press(Canvas.KEY_NUM8);
        }
        // At most 8 steps to the right. If the label never shows, the assert below names the card
        // that was reached.
        for (int i = 0; i < 8 && !Playbook.getNextPlay().label.equals(label); i++) {
            Host.press(Canvas.KEY_NUM6);
        }
        Play card = Playbook.getNextPlay();
        assertEquals(label, card.label);
        Host.press(Canvas.KEY_NUM5);
        assertTrue(waitPlayState(3, 30));
        return card;
    }

    @Test
    public void a_theCpuKicksOffAndTheReturnIsDownedFirstAndTen() throws Exception {
        assertTrue(waitPlayState(3, 60));
        // Kickoff (Config.mode 1): the CPU kicks, the user's returner waits; no call for the user.
        assertEquals(1, Config.mode);
        assertEquals(1, GameController.offenseSide);
        assertEquals("KICK RETURN", PlayScreen.currentPlay.label);
        assertTrue(waitPlayState(4, 30));
        // The kicker runs up and kicks: the ball flies (mode 64).
        assertTrue(Host.waitFor(() -> KickController.mode == 64, 30));
        assertTrue(waitPlayState(6, 90));
        assertTrue(Host.waitFor(() -> MatchOverlay.pendingText != null && MatchOverlay.pendingText.length() > 0, 10));
        nextDown();
        // A scrimmage down follows: first and ten for the side that has the ball.
        assertEquals(3, Config.mode);
        assertEquals(0, Config.down);
        // The game measures 288 units to a yard, so 10 × 288 = 2880 is ten yards. The first-down
        // line lies at a smaller z than the line of scrimmage.
        assertEquals(2880, Config.lineOfScrimmage - Config.firstDownLine);
    }

    @Test
    public void b_anOffensePassFliesToItsReceiverAndCountsTheDown() throws Exception {
        untilUserOffense();
        // Read before the play, for the down checks after it.
        int down = Config.down;
        int los = Config.lineOfScrimmage;
        int firstDown = Config.firstDownLine;
        Play card = callPlay(1, "SLANT");
        assertTrue(PlayScreen.currentPlay == card);
        // The CPU answers with a defence (kind 1, or 2 like SPREAD); the 22 men line up on the
        // line of scrimmage.
        assertNotNull(PlayScreen.otherPlay);
        assertNotEquals(0, PlayScreen.otherPlay.kind);
        int qbStart = GameController.players[0].position.z;
        // The quarterback lines up behind the line at a larger z, so the offense moves toward
        // smaller z.
        assertTrue(qbStart > los);
        Thread.sleep(500);
        Host.press(Canvas.KEY_NUM5);
        assertTrue(waitPlayState(4, 10));
        // Pass mode (the QB's FIRE), then up throws to the first receiver.
        Host.press(Canvas.KEY_NUM5);
        assertTrue(GameController.passMode);
        // The field between frames, up to the frame that throws: each man's spot and step.
        int[][] field = new int[22][];
        int passer = GameController.ballHolderIndex;
        // The key goes straight to the canvas and stays held across frames until keyReleased
        // below. A full press might end before the throw frame.
        MainCanvas.instance.keyPressed(Canvas.KEY_NUM2);
        // Samples for at most two seconds, until KickController.mode turns 2 (the throw). The last
        // copy taken is the field of the frame before it.
        for (long end = System.currentTimeMillis() + 2000; KickController.mode != 2 && System.currentTimeMillis() < end; ) {
            synchronized (GameMain.instance) {
                // Copies only while the game thread is in a timed wait, holding its monitor, so no
                // copy mixes two frames.
                if (GameMain.instance.getState() == Thread.State.TIMED_WAITING && KickController.mode != 2) {
                    for (int i = 0; i < 22; i++) {
                        PlayerUnit p = GameController.players[i];
                        int stance = p.getStanceFrame();
                        // The step is velocity × stance frame >> 8. For example, velocity 96 with
                        // stance 128 gives 48 units a frame.
                        field[i] = new int[] {p.position.x, p.position.z,
                                p.velocity.x * stance >> 8, p.velocity.z * stance >> 8};
                    }
                }
            }
            // One millisecond between samples so no frame before the throw is missed.
            Thread.sleep(1);
        }
        MainCanvas.instance.keyReleased(Canvas.KEY_NUM2);
        assertEquals(2, KickController.mode);
        // The ball is aimed at the receiver's lead point: his spot, run on for the steps the ball
        // takes (a step per 384 units of the throw), not at the field's centre.
        int[] qb = field[passer];
        int[] to = field[GameController.intendedReceiverIndex];
        // Two rounds: the ball's steps to the receiver's spot, then to the lead point those steps
        // give. Example: 3840 units straight ahead is 10 steps. At 48 a step he runs 480 more, and
        // 4320 / 384 gives 11. The minimum of 1 leads a receiver at the passer's feet by a step.
        int steps = (int) Math.hypot(to[0] - qb[0], to[1] - qb[1]) / 384;
        steps = Math.max(1, (int) Math.hypot(to[0] + steps * to[2] - qb[0], to[1] + steps * to[3] - qb[1]) / 384);
        // The tolerance of 288 is one yard.
        assertEquals(to[0] + steps * to[2], KickController.targetX, 288);
        assertEquals(to[1] + steps * to[3], KickController.targetY, 288);
        assertTrue(waitPlayState(6, 60));
        // Kept before nextDown, which moves the match past the result.
        String text = MatchOverlay.pendingText;
        nextDown();
        // After a turnover or a score, the down checks are skipped.
        if (Config.possession == 0 && Config.mode == 3) {
            // Still the user's ball: either a first down ten yards on, or the next down from the
            // spot the play ended.
            if (Config.down == 0) {
                assertTrue(text, Config.lineOfScrimmage <= firstDown || text.contains("down"));
                assertEquals(2880, Config.lineOfScrimmage - Config.firstDownLine, 288);
            } else {
                assertEquals(text, down + 1, Config.down);
                assertEquals(firstDown, Config.firstDownLine);
            }
        }
        assertNotEquals(-1, los);
    }

    @Test
    public void c_aPuntUsesTheKickMeterAndGivesTheBallAway() throws Exception {
        // A flag or a muff can leave the ball with the user: then the user punts again.
        for (int attempt = 0; attempt == 0 || attempt < 3 && Config.possession != 1; attempt++) {
            untilUserOffense();
            callPlay(3, "PUNT KICK");
            // Pre-snap: the punt banner carries the user's meter; FIRE locks it and snaps.
            assertTrue(Host.waitFor(() -> MatchView.hasOverlay, 10));
            // Lets the meter move before FIRE locks it.
            Thread.sleep(700);
            Host.press(Canvas.KEY_NUM5);
            // Read right after the lock. The 25 to 70 yard range means power runs 0..100. Example:
            // 50 gives 25 + 50 × 45 / 100 = 47 yards, which is 47 × 288 = 13536 units before the
            // punter.
            int power = MatchView.accuracyBias / 40;
            assertTrue(Host.waitFor(() -> KickController.mode == 128, 30));
            // The punt lands where the meter said: 25 to 70 yards from the punter by power.
            int punter = GameController.players[GameController.puntIndex].position.z;
            assertEquals(punter - (25 + power * 45 / 100) * 288, KickController.targetY, 288);
            assertTrue(waitPlayState(6, 90));
            nextDown();
        }
        assertEquals(1, Config.possession);
        assertEquals(0, Config.down);
    }

    @Test
    public void d_aDefenseCallIsAnsweredByTheCpuSnapAndEndsInATackle() throws Exception {
        assertTrue(Host.waitFor(() -> GameController.playState == 2, 30));
        assertEquals(1, Config.possession);
        Thread.sleep(800);
        Play card = Playbook.getNextPlay();
        // Kind 1 is a defence, so the first card the CPU's possession offers is one.
        assertEquals(1, card.kind);
        Host.press(Canvas.KEY_NUM5);
        assertTrue(waitPlayState(3, 30));
        assertTrue(PlayScreen.currentPlay == card);
        // The user controls a defender; * switches to another one.
        int controlled = GameController.ballHolderIndex;
        // The user's defenders are slots 0 to 10.
        assertTrue(controlled >= 0 && controlled < 11);
        Host.press(Canvas.KEY_STAR);
        assertNotEquals(controlled, GameController.ballHolderIndex);
        // The CPU's play clock snaps the ball; its AI runs the play until the down ends.
        assertTrue(waitPlayState(4, 30));
        int[] start = new int[22];
        for (int i = 0; i < 22; i++) {
            start[i] = GameController.players[i].position.z;
        }
        Thread.sleep(1500);
        int moved = 0;
        for (int i = 0; i < 22; i++) {
            moved += start[i] != GameController.players[i].position.z ? 1 : 0;
        }
        // More than 10 of the 22 moving in a second and a half means both sides run the play, not
        // just one.
        assertTrue(moved > 10);
        assertTrue(waitPlayState(6, 90));
        assertTrue(Host.waitFor(() -> MatchOverlay.pendingText != null && MatchOverlay.pendingText.length() > 0, 10));
    }

    @Test
    public void e_thePauseMenuPausesAndResumes() throws Exception {
        nextDown();
        int before = GameController.playState;
        // The right soft key opens the pause menu.
        Host.press(-7);
        assertTrue(waitPlayState(5, 10));
        // The state before the pause is kept, so the match resumes into it.
        assertEquals(before, GameController.previousPlayState);
        int clock = Config.gameClock;
        Thread.sleep(1000);
        // A second with no change shows that the game clock stops while paused.
        assertEquals(clock, Config.gameClock);
        Host.press(Canvas.KEY_NUM4);
        assertTrue(waitPlayState(before, 10));
    }
}
