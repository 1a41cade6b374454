package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules a down's end rests on, run through the match's own result path (the steps
 * PlayScreen.updatePlayReset takes: snapshot, applyPlayResult, restore) while a Play Now match
 * waits in its pause menu at the opening kickoff; the game clock's own rules; and the choices the
 * players' AI makes on the field.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchRulesTest {
    static Host host;

    @BeforeClass
    public static void playNow() throws Exception {
        // The match is held in its pause menu (playState 5) so that its own plays do not change
        // the fields these tests set.
        host = new Host().start();
        Host.toMainMenu();
        Host.select(192938014);
        assertTrue(Host.waitFor(() -> GameMain.state == 4 && GameController.playState == 3, 60));
        Thread.sleep(500);
        Host.press(-7);
        assertTrue(Host.waitFor(() -> GameController.playState == 5, 10));
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    /** A scrimmage down for side 0 at the given line, down (0-based) and first-down line. */
    static void down(int los, int down, int firstDown) {
        // Each call sets all of these, so a test does not carry the previous test's down; the kick
        // and target indices go to -1.
        Config.mode = 3;
        GameController.playMode = 3;
        GameController.setOffenseSide(0);
        GameController.offenseSide = 0;
        Config.lineOfScrimmage = los;
        Config.down = down;
        Config.firstDownLine = firstDown;
        GameController.possessionChanges = 0;
        GameController.kickerIndex = -1;
        GameController.puntIndex = -1;
        GameController.intendedReceiverIndex = -1;
        GameController.activePlayerIndex = 1;
        GameController.rusherIndex = 1;
        GameController.hasTarget = true;
    }

    /** The end of a down as PlayScreen.updatePlayReset applies it: type and spot of the result. */
    static void result(int type, int spot) {
        GameController.playEndType = type;
        GameController.playEndX = 0;
        GameController.playEndSpot = spot;
        // The same order as PlayScreen.updatePlayReset. The tests read Config after
        // restoreSnapshot, so the result survives it.
        GameController.saveGameSnapshot();
        PlayScreen.applyPlayResult();
        GameController.restoreSnapshot();
    }

    @Test
    public void a_downAndDistance() {
        // 1st and 10 at the own 30 (z 5760; the offense attacks towards -z, 288 a yard).
        down(5760, 0, 2880);
        // A 3-yard gain: 5760 - 4896 = 864 = 3 × 288. The marker stays at 2880.
        result(3, 4896);
        assertEquals(1, Config.down);
        assertEquals(4896, Config.lineOfScrimmage);
        assertEquals(2880, Config.firstDownLine);
        // Past the marker: first down, ten more yards to go.
        result(3, 2592);
        assertEquals(0, Config.down);
        assertEquals(2592, Config.lineOfScrimmage);
        // The new marker is 10 yards (2880) beyond the spot: 2592 - 2880 = -288.
        assertEquals(-288, Config.firstDownLine);
        // Short on 4th down: turnover on downs, the other side's ball at the mirrored spot.
        down(2592, 3, -288);
        result(3, 1440);
        assertEquals(1, Config.possession);
        assertEquals(0, Config.down);
        // The spot is negated (1440 becomes -1440), and the marker sits 2880 beyond it towards -z.
        assertEquals(-1440, Config.lineOfScrimmage);
        assertEquals(-1440 - 2880, Config.firstDownLine);
    }

    @Test
    public void b_scoring() {
        Config.scores[0] = 0;
        Config.scores[1] = 0;
        // Touchdown: 6 points, then the try from the 2 (mode 2).
        down(-12960, 0, -14400);
        // The goal line is at -14400, 50 yards (50 × 288) from midfield.
        result(4, -14400);
        assertEquals(6, Config.scores[0]);
        assertEquals(2, Config.mode);
        assertEquals(0, Config.possession);
        // The try starts 2 yards out: -14400 + 2 × 288 = -13824.
        assertEquals(-13824, Config.lineOfScrimmage);
        // The extra point is good: 1 point, then side 0 kicks off (side 1 receives, mode 1).
        GameController.playMode = 2;
        result(7, -17280);
        assertEquals(7, Config.scores[0]);
        assertEquals(1, Config.mode);
        assertEquals(1, Config.possession);
        assertEquals(5760, Config.lineOfScrimmage);
        // A field goal: 3 points, the other side receives.
        down(-4608, 3, -7488);
        result(7, -17280);
        assertEquals(10, Config.scores[0]);
        assertEquals(1, Config.mode);
        assertEquals(1, Config.possession);
        // Safety: 2 points for the other side, which then receives a free kick from the 20.
        down(13824, 1, 10944);
        result(5, 14400);
        assertEquals(2, Config.scores[1]);
        assertEquals(1, Config.mode);
        assertEquals(1, Config.possession);
        // 14400 - 8640 = 5760: the free kick is 20 yards out from the goal line.
        assertEquals(8640, Config.lineOfScrimmage);
    }

    @Test
    public void c_theClockRunsOnlyWhileRunningAndWarnsAtTwoMinutes() {
        Config.quarter = 1;
        Config.gameClock = 121000;
        GameController.resetQuarterTimer();
        GameController.clockRunning = false;
        // With clockRunning false, the tick leaves the clock alone.
        GameController.tickClock(500);
        assertEquals(121000, Config.gameClock);
        GameController.clockRunning = true;
        GameController.clockStopped = false;
        GameController.tickClock(500);
        assertEquals(120500, Config.gameClock);
        assertFalse(GameController.clockStopped);
        GameController.tickClock(600);
        // 120500 - 600 = 119900 crosses 120000, which stops the clock for the warning; the 500
        // before did not.
        assertEquals(119900, Config.gameClock);
        assertTrue(GameController.clockStopped);
        GameController.clockStopped = false;
        GameController.clockRunning = false;
        Config.quarter = 0;
    }


    @Test
    public void d_theCameraFollowsTheBallAndProjectsTheFieldOntoTheScreen() {
        Vector3 ball = new Vector3();
        KickController.ballPos = ball;
        GameController.hasTarget = false;
        MatchView.resetField();
        // The camera centres the ball: 32 world units a pixel, 288 a yard (9 px); height lifts.
        ball.x = 0;
        ball.z = 0;
        MatchView.finishField();
        Vector2 p = new Vector2();
        MatchView.projectPosition(ball, p);
        assertEquals(120, p.offsetX);
        assertEquals(160, p.offsetY);
        Vector3 w = new Vector3();
        w.x = 288;
        w.z = 288;
        w.y = 640;
        MatchView.projectPosition(w, p);
        assertEquals(129, p.offsetX);
        // 288 / 32 = 9 px each way; height counts at half scale: 640 / 64 = 10 px up.
        assertEquals(169 - 10, p.offsetY);
        // Each tick the camera eases a quarter of the way to the ball.
        ball.z = -3200;
        MatchView.updateField();
        MatchView.projectPosition(ball, p);
        // -3200 is 100 px. The camera moves a quarter of it (25 px), so the ball shows 75 px above
        // the centre.
        assertEquals(160 - 75, p.offsetY);
        // At the corner of the field the view stops: end line at the top edge, 16 px beyond
        // the sideline.
        ball.x = 7680;
        ball.z = -17280;
        MatchView.finishField();
        MatchView.projectPosition(ball, p);
        assertEquals(0, p.offsetY);
        assertEquals(240 - 16, p.offsetX);
        // The shift binds after the subtraction: (8192 - 3840) >> 5 = 136, so getOffsetX() must be
        // 136.
        assertEquals(240 + MatchView.getOffsetX(), 240 + (8192 - 240 * 16 >> 5));
    }

    @Test
    public void e_theKickMeterGivesTheUsersKickItsAimAndLength() {
        GameController.offenseSide = 0;
        Config.mode = 3;
        // Field goal banner: the needle sweeps 0..100..0 over 32 ticks; 5 locks it.
        MatchView.setAnimation(2, false);
        for (int i = 0; i < 8; i++) {
            MatchView.updateAnimation();
        }
        MatchView.lockMeter();
        assertTrue(MatchView.canTrigger);
        // Eight ticks give 800 / 15 = 53 in integer division, so the bias is 2120 and the aim (53
        // - 50) × 36 = 108.
        int power = 8 * 100 / 15;
        assertEquals(power * 40, MatchView.accuracyBias);
        // The lateral miss of a field goal: within 12 of the middle goes between the posts.
        assertEquals((power - 50) * 36, MatchView.userKickAim());
        // Later ticks do not move a locked needle.
        MatchView.updateAnimation();
        assertEquals(power * 40, MatchView.accuracyBias);
        // Punt: 25 to 70 yards from the ball by power; a full needle kicks furthest.
        MatchView.setAnimation(1, false);
        for (int i = 0; i < 15; i++) {
            MatchView.updateAnimation();
        }
        MatchView.lockMeter();
        // Fifteen ticks fill the needle: 100 × 40 = 4000, and the ball goes the full 70 yards
        // (20160).
        assertEquals(4000, MatchView.accuracyBias);
        assertEquals(KickController.ballPos.z - 70 * 288, MatchView.userKickAim());
        // Left held during the sweep moves the aim left, by 96 a tick.
        MatchView.setAnimation(1, false);
        MainCanvas.held = 0x40;
        MatchView.updateAnimation();
        MatchView.updateAnimation();
        MainCanvas.held = 0;
        // Two ticks at 96 each: -192.
        assertEquals(-192, MatchView.leadBias);
        MatchView.resetAnimation();
        assertEquals(0, MatchView.leadBias);
    }

    @Test
    public void f_aCaughtPassCreditsTheCatchersYardsOnce() {
        down(5760, 0, 2880);
        GameController.intendedReceiverIndex = 4;
        GameController.catcherIndex = 4;
        PlayerUnit catcher = GameController.players[4];
        catcher.combatRating = 7;
        catcher.blockTotal = 0;
        result(3, 4896);
        // Credited exactly once: 0 + 7.
        assertEquals(7, catcher.blockTotal);
    }

    @Test
    public void g_aTouchdownWithNoRusherCountsForTheBallCarrier() {
        Config.scores[0] = 0;
        down(-12960, 0, -14400);
        GameController.rusherIndex = -1;
        result(4, -14400);
        assertEquals(6, Config.scores[0]);
    }

    @Test
    public void h_theLineLanesRunOutwardBetweenTheLinemen() {
        // The run formation faces right (no mirror): its lanes rise from left to right.
        GameController.simulatePlay(GameController.offensePlays[0], GameController.defensePlays[0]);
        int[] lane = GameController.lineOfScrimmageX;
        for (int j = 0; j < 20; j++) {
            // All 21 entries, indices 0 to 20, must rise strictly.
            assertTrue("lane " + j, lane[j] < lane[j + 1]);
        }
    }

    @Test
    public void i_aBallChasedToANearTeammateArrivesInOneStep() {
        GameController.playEndType = 0;
        PlayerUnit from = GameController.players[2];
        PlayerUnit to = GameController.players[3];
        // 100 units apart with the receiver standing still: one step must reach him.
        to.position.x = from.position.x + 100;
        to.position.z = from.position.z;
        to.velocity.x = 0;
        to.velocity.z = 0;
        KickController.pitchBall(2, 3);
        assertEquals(1, KickController.steps);
    }

    /** Runs one of the AI's own steps on a unit, as its update does. */
    static Object ai(UnitAi ai, String step, Object... arg) throws Exception {
        // At most one argument. A boxed Integer looks up int; anything else uses its exact runtime
        // class, so a subclass instance would not find the method.
        Class<?>[] types = arg.length == 0 ? new Class<?>[0]
                : new Class<?>[] {arg[0] instanceof Integer ? int.class : arg[0].getClass()};
        Method m = UnitAi.class.getDeclaredMethod(step, types);
        m.setAccessible(true);
        return m.invoke(ai, arg);
    }

    @Test
    public void j_eachRouteSpotGoesToTheNearestTeamMate() {
        for (int i = 0; i < 11; i++) {
            GameController.players[i].engaged = false;
            GameController.players[i].behavior.state = 3;
            GameController.players[i].behavior.substate = 0;
            GameController.players[i].behavior.mode = 0;
        }
        GameController.activePlayerIndex = 0;
        PlayScreen.fieldZone = 255;
        PlayScreen.arrangePlayers();
        PlayerUnit[] at = PlayScreen.activePlayers;
        for (int i = 0; i < 10; i++) {
            Vector2 spot = new Vector2();
            spot.offsetX = at[i].behavior.targetX;
            spot.offsetY = at[i].behavior.targetY;
            for (int j = i + 1; j < 10; j++) {
                // Ties are allowed (<=): each spot's holder is no farther from it than any later
                // unit.
                assertTrue(at[i].distanceSqToPoint(spot) <= at[j].distanceSqToPoint(spot));
            }
        }
    }

    @Test
    public void k_aFarMoverIsLedAlongItsPath() {
        PlayerUnit a = GameController.players[0];
        PlayerUnit b = GameController.players[11];
        a.position.x = a.position.z = 0;
        a.velocity.x = a.velocity.z = 10;
        b.position.x = b.position.z = 5000;
        Vector2 t = a.predictPosition(b);
        // Here the lead lands halfway along: (2500, 2500) from (0, 0) towards (5000, 5000).
        assertEquals(2500, t.offsetX);
        assertEquals(2500, t.offsetY);
    }

    @Test
    public void l_aLockedTargetStaysWhenNoBlockerIsFree() throws Exception {
        // The only receiver is covered: a defender stands on him.
        GameController.blockerSlots = new int[] {1, -1, -1, -1};
        GameController.blockerCount = 1;
        GameController.players[11].position.x = GameController.players[1].position.x;
        GameController.players[11].position.z = GameController.players[1].position.z;
        assertEquals(2, GameController.players[1].pressureLevel());
        UnitAi unit = GameController.players[2].behavior;
        unit.stateTicks = unit.boundLeft = 0;
        unit.targetLocked = true;
        unit.lockedIndex = 0;
        for (int i = 0; i < 60; i++) {
            // Sixty calls, so a retarget that only fires after some ticks would still show.
            ai(unit, "tryRetarget", 0);
            assertEquals(0, unit.lockedIndex);
        }
    }

    @Test
    public void m_aTackleWithoutATacklerIsReported() {
        down(5760, 0, 2880);
        GameController.possessionChanges = 1;
        GameController.tackledByIndex = -1;
        PlayScreen.textMode = 0;
        MatchOverlay.pendingText = "";
        result(3, 4896);
        assertTrue(MatchOverlay.pendingText, MatchOverlay.pendingText.contains("Tackled by"));
    }

    @Test
    public void n_aRunnerWithNoEnemyLeftHoldsStill() throws Exception {
        for (int i = 11; i < 22; i++) {
            // Left unavailable for the tests after this one, which run in name order.
            GameController.players[i].available = false;
        }
        UnitAi unit = GameController.players[3].behavior;
        unit.substate = 4;
        unit.stateTicks = 0;
        unit.boundLeft = 1;
        unit.targetLocked = false;
        assertEquals(true, ai(unit, "moveWithAvoidance"));
    }

    @Test
    public void o_aDefenderLeavesAReceiverAnotherCovers() throws Exception {
        GameController.blockerSlots = new int[] {1, -1, -1, -1};
        GameController.players[1].setReceiverIndex(0);
        GameController.nearestMate[1] = 13;
        GameController.defenderSlots[0] = 13;
        ai(GameController.players[12].behavior, "findDeepestReceivers", UnitAi.searchResult);
        assertEquals(1, UnitAi.searchResult.offsetX);
        assertEquals(-1, UnitAi.searchResult.offsetY);
    }

    @Test
    public void p_aCoveredLookSpotShiftsToTheOpenSide() throws Exception {
        int[] spots = GameController.lineOfScrimmageX;
        spots[8] = -2000;
        spots[10] = 0;
        spots[12] = 2000;
        for (int i = 11; i < 22; i++) {
            // Only player 11 stands at the middle spot (0); the rest crowd -2000, so +2000 is the
            // open side.
            GameController.players[i].position.x = i == 11 ? 0 : -2000;
            GameController.players[i].position.z = Config.lineOfScrimmage;
        }
        UnitAi unit = GameController.players[4].behavior;
        unit.state = 3;
        ai(unit, "setLookTarget", 0);
        assertEquals(2000, unit.targetX);
    }

    /**
     * The timeout turns an endless search into a failure instead of a hang.
     */
    @Test(timeout = 20000)
    public void q_anAiCallWhoseSlotsFitNoPlayStillEnds() {
        down(5760, 0, 2880);
        int side = Config.possession;
        Config.possession = 1;
        byte[][] table = Playbook.playTable;
        byte[][] saved = new byte[table.length][];
        for (int i = 0; i < table.length; i++) {
            saved[i] = table[i].clone();
            for (int k = 0; k < 12; k += 3) {
                // Every third byte of a row's first twelve is set to 127, so no slot fits any row.
                table[i][k] = 127;
            }
        }
        try {
            assertTrue(Playbook.pickPlayByType(0) != null);
        } finally {
            for (int i = 0; i < table.length; i++) {
                // The rows were changed in place, so each row is put back from its clone.
                table[i] = saved[i];
            }
            Config.possession = side;
        }
    }
}
