/*
 * Steers one AI-controlled unit each tick by choosing a target point on the field and turning it
 * into a single direction or action input on its PlayerUnit. update runs the unit's script, an int
 * array of opcodes from 4096 to 4141 with their operands, until an opcode ends the tick. It then
 * loops over the state handlers until one reports done, and finally picks the one input to send.
 * planMove is the outside entry that loads a new script and state, while finishMove, clampTarget
 * and the small query methods let the unit and other units read or adjust this AI. The box fields,
 * mode and modeParam mean different things in different states, and the static scratch vectors and
 * sort arrays are shared by every instance.
 */
package unnamed;

public final class UnitAi {

	/**
	 * Input bit values sent when targetLocked is set. lockedIndex picks one: a blocker index from
	 * 0 to 3 chosen by tryRetarget or moveWithAvoidance, or 0 from opcode 4119.
	 */
	public static final int[] throwKeys = { 256, 512, 1024, 2048 };
	public PlayerUnit unit;
	/**
	 * Top-level behaviour from 0 to 14 that update dispatches on. It is assigned only through
	 * setState, which also clears substate, stateTicks and mode.
	 */
	public int state;
	public int substate;
	/**
	 * Ticks since the last setState. It grows at the end of each update that gets past the mode-14
	 * pause, so paused ticks are not counted.
	 */
	public int stateTicks;
	/**
	 * Player slot followed in states 2, 10 and 11, or -1 for none.
	 */
	public int targetSlot;
	/**
	 * Countdown during which chooseTarget and the chase states only follow targetSlot. It is also
	 * the delay before substate 7 of state 3 drops into state 8.
	 */
	public int waitTicks;
	public int targetX;
	public int targetY;
	/**
	 * Squared-distance thresholds. Within arrivalRadius the unit counts as atTarget, and within
	 * slowRadius update resends the current heading instead of steering again. Most states use
	 * 10670 and 6593, so the slowing zone lies inside the arrival zone.
	 */
	public int arrivalRadius;
	public int slowRadius;
	public boolean atTarget;
	public int lockedIndex;
	public boolean targetLocked;
	/**
	 * Cleared at the start of each update; chooseTarget or idleOrGuard set it so that input 65792
	 * is sent instead of a direction.
	 */
	public boolean fireRequested;
	/**
	 * Static scratch values shared by every unit; they are filled and read within one call chain,
	 * so their contents carry no meaning from one unit to the next.
	 */
	public static Vector2 scratchDir = new Vector2();
	public static Vector2 scratchDest = new Vector2();
	public static int[] scratchCount = new int[1];
	private static Vector2 scratchBounds = new Vector2();
	/**
	 * Filled by findDeepestReceivers for chaseFixedTarget: offsetX gets the deepest blocker slot
	 * and offsetY an uncovered one.
	 */
	public static Vector2 searchResult = new Vector2();
	/**
	 * Working arrays for selectNearestUnit's four-entry sort by distance to the box center.
	 */
	public static int[] sortDistances = new int[4];
	public static int[] sortIndices = new int[4];
	/**
	 * center is the box midpoint; nearest.offsetX receives the slot picked by selectNearestUnit,
	 * or -1.
	 */
	public static Vector2 center = new Vector2();
	public static Vector2 nearest = new Vector2();
	/**
	 * Zone box for states 10 and 11: x runs from boundLeft to boundRight, and z from boundTop (the
	 * smaller value) up to boundBottom. Other states reuse these four fields as tick counters,
	 * slots and one-shot flags.
	 */
	public int boundLeft;
	public int boundRight;
	public int boundBottom;
	public int boundTop;
	/**
	 * Script array loaded by planMove; runPathScript reads opcodes from pathIndex onward.
	 */
	public int[] path;
	public int pathIndex;
	/**
	 * Sub-behaviour tag that other units read through behavior.mode. For example, it is 13 while
	 * avoidEdges runs, 3 or 4 for chasing or mirroring in chooseTarget, 9 while chaseUnit follows
	 * a unit, and 14 for the timed pause that update counts down.
	 */
	public int mode;
	public int modeParam;
	/**
	 * Ticks since update last sent a steering input. A new direction goes out only once it exceeds
	 * the idle threshold of 3, so the heading changes at most every fourth tick in most states.
	 */
	public int idleTicks;
	/**
	 * Depth added to a followed receiver's z by pathOffset, which clamps it to -1440..768.
	 * planMove kind 1 sets 384 and opcode 4107 sets it in steps of 96.
	 */
	public int pushOffset;
	public boolean ready;
	public boolean skipped;
	/**
	 * Set by planMove kind 2 when the followed unit is in mode 13. The chase states call
	 * planMove(8, 0) once that unit leaves mode 13, and planMove shortens the wait it starts by 3
	 * ticks.
	 */
	public boolean engaged;
	/**
	 * Row of GameMain.offsetTable used for the scripted position; planMove resets it to 0.
	 */
	public int offsetRow;
	/**
	 * True while the unit stands at the cycling position instead of running its states; planMove
	 * clears it.
	 */
	public boolean scripted;
	// Methods only run while these match SplashCanvas.keyTable entries 14 to 17.
	public static int checkA = 23948;
	public static int checkB = 14939;
	public static int checkC = 11552;
	public static int checkD = 9529;

	/**
	 * Every field starts cleared and the target sits on the unit, so with zero radii the unit
	 * counts as already at its target. path stays null until planMove assigns one, and update's
	 * script step reads path, so planMove must run before the first update.
	 */
	public UnitAi(PlayerUnit unit) {
		lockedIndex = 0;
		pushOffset = 0;
		idleTicks = 0;
		slowRadius = 0;
		arrivalRadius = 0;
		waitTicks = 0;
		targetSlot = 0;
		boundTop = 0;
		boundBottom = 0;
		boundRight = 0;
		boundLeft = 0;
		stateTicks = 0;
		path = null;
		fireRequested = false;
		engaged = false;
		targetLocked = false;
		skipped = false;
		ready = false;
		atTarget = false;
		pathIndex = 0;
		state = 0;
		substate = 0;
		mode = 0;
		modeParam = 0;
		this.unit = unit;
		targetX = this.unit.position.x;
		targetY = this.unit.position.z;
		offsetRow = 0;
		scripted = false;
	}

	/**
	 * Each tick refreshes atTarget, may fall back to state 1 when the play is dead, runs the
	 * script, and loops the state handlers until one finishes. It may then replace the target with
	 * the scripted position, and finally turns the target into at most one input.
	 */
	public final void update() {
		if (checkA != SplashCanvas.keyTable[14]) {
			return;
		}
		int iterations = 0;
		targetLocked = false;
		fireRequested = false;
		// atTarget is computed here for the script opcodes that test it, and computed again
		// further down after the handlers have moved the target.
		atTarget = GameMain.distanceSq(unit.position.x, unit.position.z, targetX, targetY) <= arrivalRadius;
		// While the play is not live, a unit not already in state 1 drops to it when
		// randomRange(0, 6) rolls 0, or at once when KickController.mode is 256.
		if (state != 1) {
			if (!GameController.isPlayLive()) {
				if (GameController.randomRange(0, 6) == 0 || KickController.mode == 256) {
					setState(1);
				}
			}
		}
		// The first tick with cycling enabled moves the unit into scripted mode, then leaves state
		// dispatch to the scripted target below. cycleIndex wraps at 11, so offsetRow always
		// picks one of 11 offsetTable rows per team.
		if (GameMain.cyclingEnabled && !GameController.isPlayLive() && !scripted) {
			// playMode 2 skips the scripted takeover.
			if (GameController.playMode == 2) {
			} else {
				// Each unit taken over gets the next row for its side, so successive units on one
				// team spread over different offsets.
				offsetRow = GameMain.cycleIndex[unit.teamSide];
				GameMain.cycleIndex[unit.teamSide] = (GameMain.cycleIndex[unit.teamSide] + 1) % 11;
				scripted = true;
				unit.playerType = 6;
				// A user-controlled unit is handed to the AI before its run script is set.
				if (!unit.aiControlled) {
					unit.releaseToAi();
				}
				unit.animator.setScript(GameController.runScripts[unit.animator.facing]);
			}
		}
		// Mode 14, set by opcode 4108, pauses the whole AI. modeParam drops by 63 each tick, so
		// 630 lasts ten ticks, and neither the script nor the handlers run meanwhile.
		if (mode == 14) {
			modeParam -= 63;
			if (modeParam <= 0) {
				mode = 0;
				modeParam = 0;
			}
			return;
		}
		// The script runs before dispatch, so a state set by opcode 4101 is handled in this same
		// tick's loop.
		runPathScript();
		// A scripted unit skips the loop entirely; its target is written further down.
		boolean done = scripted;
		// A handler returns false after switching state so the loop runs again with the new state;
		// most handlers return true.
		while (!done) {
			switch (state) {
			case 0: {
				// State 0 only moves to state 1 and ends the tick.
				setState(1);
				done = true;
				break;
			}
			case 1: {
				// State 1 holds position: the target is on the unit and both radii are 0, so
				// atTarget holds.
				targetX = unit.position.x;
				targetY = unit.position.z;
				arrivalRadius = 0;
				slowRadius = 0;
				done = true;
				break;
			}
			case 2: {
				done = chooseTarget();
				break;
			}
			case 3: {
				done = stepState();
				break;
			}
			case 4: {
				done = moveToUnit();
				break;
			}
			case 5: {
				done = avoidEdges();
				break;
			}
			case 6: {
				// State 6 captures the kick target once on entry and keeps it afterwards.
				if (stateTicks == 0) {
					targetX = KickController.targetX;
					targetY = KickController.targetY;
					arrivalRadius = 10670;
					slowRadius = 6593;
				}
				done = true;
				break;
			}
			case 7: {
				done = stepMovement();
				break;
			}
			case 8: {
				done = idleOrGuard();
				break;
			}
			case 9: {
				// State 9 tracks the x of this unit's matched receiver while that receiver has a
				// pending direction. This happens only on the side not on offense, and z stays on
				// the unit.
				if (unit.teamSide != GameController.offenseSide && unit.receiverIndex != -2
						&& GameController.players[GameController.receiverSlots[unit.receiverIndex]].animator.pendingFrame != -1) {
					targetX = GameController.players[GameController.receiverSlots[unit.receiverIndex]].position.x;
					targetY = unit.position.z;
					arrivalRadius = 0;
					slowRadius = 0;
				}
				done = true;
				break;
			}
			case 10: {
				done = chaseMovingTarget();
				break;
			}
			case 11: {
				done = chaseFixedTarget();
				break;
			}
			case 12: {
				done = returnToBase();
				break;
			}
			case 13: {
				// State 13 lines up 288 toward negative x from the unit in its team's first slot
				// (teamSide * 11).
				final Vector3 pos = GameController.players[unit.teamSide * 11].position;
				targetX = pos.x - 288;
				targetY = pos.z;
				arrivalRadius = 10670;
				slowRadius = 6593;
				done = true;
				break;
			}
			case 14: {
				done = retreat();
				break;
			}
			}
			// After 100 passes without a finish, planMove(10, 0) reaches its default branch, which
			// loads formationData[0] and sets state 1, whose handler ends the loop on the next
			// pass.
			if (++iterations >= 100) {
				planMove(10, 0);
			}
		}
		if (scripted) {
			if (GameController.playMode != 2) {
				// 2016 is 21 steps of 96. The sign points the offset toward the unit's own side,
				// and targetY is mirrored when possessionChanges is odd or on the first touchdown.
				int offset = 2016;
				targetY = GameController.ballSpot;
				if (GameController.possessionChanges % 2 == 1 || GameController.playMode == 1) {
					targetY = -targetY;
				}
				if (unit.teamSide != GameController.offenseSide) {
					offset = -2016;
				}
				targetX = GameMain.offsetTable[offsetRow][0];
				// For example, a ballSpot of 4800 on the defending side with a row depth of 192
				// gives 4800 - 2016 + 192 = 2976.
				targetY += offset + GameMain.offsetTable[offsetRow][1];
				arrivalRadius = 0;
				slowRadius = 0;
			}
		}
		final int distToTarget = GameMain.distanceSq(unit.position.x, unit.position.z, targetX, targetY);
		// dirIndex is the direction toward the target, from 0 to 7, used to index bitMasks.
		final int dirIndex = GameMain.lookupDirection(targetX - unit.position.x, targetY - unit.position.z, false);
		atTarget = (distToTarget <= arrivalRadius);
		// State 3 in mode 9, following a unit, may steer again on every tick instead of every
		// fourth.
		int idleThreshold = 3;
		if (state == 3) {
			if (mode == 9) {
				idleThreshold = 0;
			}
		}
		// The priority is a locked target, then a fire request, then starting from standstill,
		// then steering. The first of these to match is the only input sent this tick. lockedIndex
		// indexes throwKeys.
		if (targetLocked) {
			unit.pendingInput = throwKeys[lockedIndex];
			unit.useDirectAction = true;
		} else if (fireRequested) {
			unit.pendingInput = 65792;
			unit.useDirectAction = true;
		} else if (unit.animator.pendingFrame == -1 && distToTarget > arrivalRadius && idleTicks > idleThreshold) {
			idleTicks = 0;
			unit.pendingInput = GameController.bitMasks[dirIndex];
			unit.useDirectAction = true;
		} else if (unit.animator.pendingFrame != -1) {
			// A possession-side unit other than slot 0 that reaches its state-9 mark gets one
			// extra push toward the target. boundRight becomes 1 so the push does not repeat while
			// it stays 1, and isSpecial reports that mark.
			if (state != 9 || !atTarget || boundRight == 1 || unit.teamSide != Config.possession
					|| unit.slotIndex == 0) {
				// Inside slowRadius the current heading is resent with useDirectAction false.
				// State-9 units of the possessing side skip this and keep steering.
				if (distToTarget <= slowRadius && (state != 9 || unit.teamSide != Config.possession)) {
					idleTicks = 0;
					unit.pendingInput = GameController.bitMasks[unit.animator.pendingFrame];
					unit.useDirectAction = false;
				} else if (unit.animator.pendingFrame != dirIndex && idleTicks > idleThreshold) {
					unit.pendingInput = GameController.bitMasks[dirIndex];
					unit.useDirectAction = true;
					idleTicks = 0;
				}
			} else {
				boundRight = 1;
				idleTicks = 0;
				unit.pendingInput = GameController.bitMasks[dirIndex];
				unit.useDirectAction = true;
			}
		}
		++idleTicks;
		++stateTicks;
	}

	/**
	 * Loads a script and state for an event kind. arg picks the script: below 5 a formationData
	 * entry, otherwise an offense or defense route depending on possession. Kinds that leave the
	 * switch through break (most kind-2 cases, 5 and 8) pick a formation by side and activity and
	 * may start a random wait.
	 */
	public final void planMove(final int kind, final int arg) {
		if (checkB != SplashCanvas.keyTable[15]) {
			return;
		}
		// Any replan leaves scripted mode.
		offsetRow = 0;
		scripted = false;
		// An active unit, or the kick's mode-8 target, that is in state 8 substate 1 is not
		// replanned.
		if (unit.isActive || (KickController.mode == 8 && KickController.target == unit.slotIndex)) {
			if (state == 8) {
				if (substate == 1) {
					return;
				}
			}
		}
		// pursuit marks a kind-2 replan from a chase state whose zone has no receiver, or whose
		// receiver is not in mode 13. It adds a random wait below.
		boolean pursuit = false;
		switch (kind) {
		case 1: {
			if (arg < 5) {
				path = GameController.formationData[arg];
			} else if (Config.possession == unit.teamSide) {
				path = GameController.offenseRoutes[arg];
			} else {
				path = GameController.defenseRoutes[arg];
			}
			// Kind 1 enters state 9 with a fresh script, a push offset of 384 (4 steps of 96) and
			// cleared flags.
			pathIndex = 0;
			targetX = unit.position.x;
			targetY = unit.position.z;
			pushOffset = 384;
			engaged = false;
			skipped = false;
			ready = false;
			arrivalRadius = 10670;
			slowRadius = 6593;
			setState(9);
			targetSlot = -1;
			waitTicks = 0;
			boundLeft = 0;
			return;
		}
		case 2: {
			// Kind 2 leaves state 3 alone.
			if (state == 3) {
				return;
			}
			// With KickController.mode 2 the 0x80000 flag is cleared and the unit is replanned.
			if (KickController.mode == 2) {
				if ((unit.stateFlags & 0x80000) != 0x0) {
					unit.clearFlag(524288);
				}
				break;
			}
			// In state 5 the same flag blocks the replan.
			if (state == 5) {
				if ((unit.stateFlags & 0x80000) != 0x0) {
					return;
				}
				mode = 0;
				break;
			} else {
				if (state == 10 || state == 11) {
					int found;
					// In states 10 and 11 the replan goes ahead with pursuit set, unless a
					// receiver in the zone is still in mode 13; in that case engaged is set and
					// the state kept.
					if ((found = findTargetInBounds()) == -1 || GameController.players[found].behavior.mode != 13) {
						pursuit = true;
						break;
					}
					engaged = true;
					return;
				} else if (state == 4) {
					// State 4 sets engaged and keeps its state while the unit it follows
					// (modeParam) is in mode 13.
					engaged = true;
					if (GameController.players[modeParam].behavior.mode == 13) {
						return;
					}
				}
				break;
			}
		}
		// Kinds 3, 6 and 7 load formations 2, 1 and 3 and hold in state 1.
		case 3: {
			path = GameController.formationData[2];
			pathIndex = 0;
			setState(1);
			return;
		}
		// Kind 4 loads the script and enters state 6, which aims at the kick target.
		case 4: {
			if (arg < 5) {
				path = GameController.formationData[arg];
			} else {
				path = GameController.offenseRoutes[arg];
			}
			pathIndex = 0;
			setState(6);
			return;
		}
		case 6: {
			path = GameController.formationData[1];
			pathIndex = 0;
			setState(1);
			return;
		}
		case 7: {
			// Kind 7 does nothing while a line set is pending.
			if (GameController.lineSetPending) {
				return;
			}
			path = GameController.formationData[3];
			pathIndex = 0;
			setState(1);
			return;
		}
		case 5:
		case 8: {
			break;
		}
		// Kind 9 aims at the kick target with zero radii and enters state 2; the current path is
		// kept.
		case 9: {
			targetX = KickController.targetX;
			targetY = KickController.targetY;
			arrivalRadius = 0;
			slowRadius = 0;
			setState(2);
			return;
		}
		default: {
			if (arg < 5) {
				path = GameController.formationData[arg];
			} else if (Config.possession == unit.teamSide) {
				path = GameController.offenseRoutes[arg];
			} else {
				path = GameController.defenseRoutes[arg];
			}
			pathIndex = 0;
			setState(1);
			return;
		}
		}
		// Defenders take formation 1, inactive offense players formation 2, and the active one
		// formation 3.
		if (unit.teamSide != Config.possession) {
			path = GameController.formationData[1];
		} else if (!unit.isActive) {
			path = GameController.formationData[2];
		} else {
			path = GameController.formationData[3];
		}
		targetSlot = -1;
		waitTicks = 0;
		pathIndex = 0;
		if (pursuit || engaged) {
			// For example, a roll of 10 gives 10 ticks, or 7 when engaged. The wait is spent by
			// whichever of chooseTarget or the chase states runs next.
			waitTicks = GameController.randomRange(8, 12);
			if (engaged) {
				waitTicks -= 3;
			}
		}
		setState(1);
	}

	/**
	 * Clearing mode here also ends any chase, zone or pause tag, so callers that need a mode set
	 * it after this call.
	 */
	private final void setState(final int newState) {
		if (checkB != SplashCanvas.keyTable[15]) {
			return;
		}
		state = newState;
		substate = 0;
		stateTicks = 0;
		mode = 0;
	}

	// Runs the unit's script opcodes until one of them ends this tick.
	private final void runPathScript() {
		if (checkD != SplashCanvas.keyTable[17]) {
			return;
		}
		boolean lastReached = false;
		while (!lastReached) {
			switch (path[pathIndex]) {
			default: {
				// For a value with no case here, values outside 4096..4141 are skipped up to the
				// next one inside that range. An unhandled value inside the range leaves the index
				// in place, so the tick ends on it again next time.
				while (path[pathIndex] < 4096 || path[pathIndex] > 4141) {
					++pathIndex;
				}
				lastReached = true;
				break;
			}
			case 4098: {
				// 4098 takes three operands, passed to attackAt in the order second, first, third
				// as kind, level and power.
				attackAt(path[pathIndex + 2], path[pathIndex + 1], path[pathIndex + 3]);
				pathIndex += 4;
				break;
			}
			case 4100: {
				// 4100 wanders in x: each time the unit reaches its target a new random x is
				// drawn. The opcode does not advance, so the wandering goes on until a replan.
				if (atTarget) {
					targetX = GameController.randomRange(-7296, 7296);
				}
				lastReached = true;
				break;
			}
			// These opcodes have no action here and are stepped over with their operands: the
			// first three take none, the next group two, and 4120, 4117 and 4141 one.
			case 4111:
			case 4113:
			case 4121: {
				++pathIndex;
				break;
			}
			case 4112:
			case 4114:
			case 4115:
			case 4116:
			case 4110: {
				pathIndex += 3;
				break;
			}
			case 4120:
			case 4117:
			case 4141: {
				pathIndex += 2;
				break;
			}
			case 4118: {
				// 4118 wanders in z between 1440 and 14400 past lineOfScrimmage, with the upper
				// end capped at 16416, and also does not advance.
				if (atTarget) {
					targetY = GameController.randomRange(Config.lineOfScrimmage + 1440,
							Math.min(Config.lineOfScrimmage + 14400, 16416));
				}
				lastReached = true;
				break;
			}
			case 4103: {
				// 4103 to 4105 set push direction 1, 2 or 3 and take the push timer from the next
				// value.
				unit.pushDirection = 1;
				unit.pushTimer = path[++pathIndex];
				++pathIndex;
				break;
			}
			case 4104: {
				unit.pushDirection = 2;
				unit.pushTimer = path[++pathIndex];
				++pathIndex;
				break;
			}
			case 4105: {
				unit.pushDirection = 3;
				unit.pushTimer = path[++pathIndex];
				++pathIndex;
				break;
			}
			case 4099: {
				// 4099 waits until the unit is at its target, then continues in the same tick.
				if (atTarget) {
					++pathIndex;
					break;
				}
				lastReached = true;
				break;
			}
			case 4097: {
				// 4097 moves the target relative to the unit in steps of 96: the first operand
				// forward toward negative z, the second sideways. Operands 5 and -2 give z - 480
				// and x - 192. Clearing atTarget makes a following 4099 wait for arrival.
				targetY = unit.position.z - path[++pathIndex] * 96;
				targetX = unit.position.x + path[++pathIndex] * 96;
				++pathIndex;
				arrivalRadius = 10670;
				slowRadius = 6593;
				lastReached = false;
				atTarget = false;
				break;
			}
			case 4096: {
				// 4096 waits for playState 4. In playState 3, a unit with positive x or z velocity
				// is switched to its standing script while it waits.
				if (GameController.playState == 4) {
					++pathIndex;
					break;
				}
				if (GameController.playState == 3 && (unit.velocity.x > 0 || unit.velocity.z > 0)) {
					unit.animator.setScript(GameController.standScripts[unit.animator.facing]);
				}
				lastReached = true;
				break;
			}
			case 4139: {
				// 4133 to 4140 set fixed distant coordinates (±9600, ±19200 or 15360 in x, ±19200
				// in z) and end the tick.
				targetX = -9600;
				++pathIndex;
				lastReached = true;
				break;
			}
			case 4138: {
				targetY = 19200;
				targetX = -19200;
				++pathIndex;
				lastReached = true;
				break;
			}
			case 4137: {
				targetY = 19200;
				++pathIndex;
				lastReached = true;
				break;
			}
			case 4136: {
				targetY = 19200;
				targetX = 19200;
				++pathIndex;
				lastReached = true;
				break;
			}
			case 4135: {
				targetX = 9600;
				++pathIndex;
				lastReached = true;
				break;
			}
			case 4134: {
				targetY = -19200;
				targetX = 15360;
				++pathIndex;
				lastReached = true;
				break;
			}
			case 4133: {
				targetY = -19200;
				++pathIndex;
				lastReached = true;
				break;
			}
			case 4140: {
				targetY = -19200;
				targetX = -19200;
				++pathIndex;
				lastReached = true;
				break;
			}
			case 4125: {
				// 4125 continues only while state equals its operand.
				if (state == path[pathIndex + 1]) {
					pathIndex += 2;
					break;
				}
				lastReached = true;
				break;
			}
			case 4101: {
				// 4101 goes through setState, which also clears substate and mode, so a later 4102
				// is needed to set a substate.
				setState(path[++pathIndex]);
				++pathIndex;
				break;
			}
			case 4102: {
				substate = path[++pathIndex];
				++pathIndex;
				break;
			}
			case 4126: {
				// 4126 aims at the scrimmage-line column that setLookTarget picks.
				setLookTarget(path[++pathIndex]);
				++pathIndex;
				break;
			}
			case 4106: {
				// The box is relative to ballX and lineOfScrimmage, mirrored in x when
				// directionSign is not 1, then clamped to ±7680 in x and to 17280 in depth.
				boundLeft = Config.ballX + path[++pathIndex] * 96;
				boundRight = Config.ballX + path[++pathIndex] * 96;
				if (GameController.formationDirection != 1) {
					boundLeft *= -1;
					boundRight *= -1;
				}
				// Depth operands are subtracted from the line. For example, operands 0 and 30 put
				// boundBottom on the line and boundTop 2880 toward negative z.
				boundBottom = Config.lineOfScrimmage - path[++pathIndex] * 96;
				boundTop = Config.lineOfScrimmage - path[++pathIndex] * 96;
				if (boundLeft < -7680) {
					boundLeft = -7680;
				}
				if (boundRight > 7680) {
					boundRight = 7680;
				}
				if (boundBottom > 17280) {
					boundBottom = 17280;
				}
				if (boundTop < -17280) {
					boundTop = -17280;
				}
				++pathIndex;
				break;
			}
			case 4107: {
				pushOffset = path[++pathIndex] * 96;
				++pathIndex;
				break;
			}
			case 4129: {
				unit.clearFlag(path[++pathIndex]);
				++pathIndex;
				break;
			}
			case 4128: {
				unit.setFlag(path[++pathIndex]);
				++pathIndex;
				break;
			}
			case 4119: {
				// 4119 requests throwKeys[0] this tick.
				targetLocked = true;
				lockedIndex = 0;
				++pathIndex;
				break;
			}
			case 4131: {
				GameController.assignBlocker(unit);
				++pathIndex;
				break;
			}
			case 4132: {
				// 4132 continues only while this unit is the active player.
				if (GameController.activePlayerIndex == unit.slotIndex) {
					++pathIndex;
					break;
				}
				lastReached = true;
				break;
			}
			case 4108: {
				// 4108 starts the mode-14 pause with its operand as the amount that update counts
				// down.
				mode = 14;
				modeParam = path[++pathIndex];
				lastReached = true;
				++pathIndex;
				break;
			}
			case 4124: {
				// 4124 writes one unscaled value into a field chosen by its first operand: 0 to 3
				// the box edges, 4 targetSlot, 5 waitTicks. Any other selector just steps over the
				// value.
				switch (path[++pathIndex]) {
				case 0: {
					boundLeft = path[++pathIndex];
					break;
				}
				case 1: {
					boundRight = path[++pathIndex];
					break;
				}
				case 2: {
					boundBottom = path[++pathIndex];
					break;
				}
				case 3: {
					boundTop = path[++pathIndex];
					break;
				}
				case 4: {
					targetSlot = path[++pathIndex];
					break;
				}
				case 5: {
					waitTicks = path[++pathIndex];
					break;
				}
				default: {
					++pathIndex;
					break;
				}
				}
				++pathIndex;
				break;
			}
			case 4127: {
				++pathIndex;
				// 4127 sets the aim point for chooseTarget's substate 1. boundBottom gets the
				// column's x, using the operand plus 10 as index, and boundTop gets a z 288 past
				// the line; mode 3 and tighter radii go with it.
				final int rIndex = path[pathIndex++] + 10;
				boundBottom = GameController.lineOfScrimmageX[rIndex];
				boundTop = Config.lineOfScrimmage + 288;
				slowRadius = 3296;
				arrivalRadius = 5335;
				mode = 3;
				substate = 1;
				break;
			}
			case 4109: {
				// 4109 stops without advancing, so the script stays here.
				lastReached = true;
				break;
			}
			case 4122: {
				// 4122 waits while another unit is active and this one is grounded. It then reads
				// a teammate index relative to the offense side into boundLeft, and boundRight 0
				// makes finishMove give the ball to that teammate.
				if (GameController.activePlayerIndex != unit.slotIndex && unit.animator.isGrounded) {
					lastReached = true;
					break;
				}
				++pathIndex;
				boundLeft = path[pathIndex++] + 11 * GameController.offenseSide;
				final int dirToPlayer = unit.directionToPlayer(boundLeft);
				final int targetFacing = GameController.players[boundLeft].animator.facing;
				int animIndex;
				// The second handoff script is chosen when the receiver faces 5, 6 or 7 and this
				// unit's direction to it is not 1, 2 or 3.
				if (dirToPlayer != 1 && dirToPlayer != 2 && dirToPlayer != 3
						&& (targetFacing == 7 || targetFacing == 6 || targetFacing == 5)) {
					animIndex = 1;
				} else {
					animIndex = 0;
				}
				unit.animator.setScript(GameController.handoffScripts[animIndex]);
				boundRight = 0;
				break;
			}
			case 4123: {
				// 4123 waits until the animator's waitTicks goes negative.
				if (unit.animator.waitTicks >= 0) {
					lastReached = true;
					break;
				}
				++pathIndex;
				break;
			}
			}
		}
	}

	/**
	 * For units other than type 4, this offers the defender matched to this unit's receiverIndex a
	 * chance to engage at an offset point. Type 4 with kind 0 instead picks the first offense
	 * player whose zone lies in the level's range.
	 */
	private final void attackAt(final int kind, final int level, final int power) {
		if (checkA != SplashCanvas.keyTable[14]) {
			return;
		}
		if (unit.playerType != 4) {
			int defenderIndex;
			if ((defenderIndex = GameController.defenderSlots[unit.receiverIndex]) == -1) {
				return;
			}
			// Indices of 22 or more lie past the two 11-slot teams.
			if (defenderIndex >= 22) {
				return;
			}
			final PlayerUnit defender = GameController.players[defenderIndex];
			// The product is scaled back by 65536. For example, power 128 with both rating scales at 256
			// gives 128, and that is halved when possession is 0.
			int strength = power * unit.getRatingScale(6, false) * defender.getRatingScale(7, true) >> 16;
			if (Config.possession == 0) {
				strength /= 2;
			}
			// The engage point lies kind * 96 sideways and level * 96 toward negative z from this
			// unit.
			defender.behavior.tryEngage(unit.position.x + kind * 96, unit.position.z + -level * 96, strength);
		} else {
			if (kind == 0) {
				// Level 1 looks for roles 3 to 5 and level 2 for roles 6 and 7, scanning the 11
				// offense slots in order. The first match goes into boundLeft, and boundRight 1
				// makes finishMove open the ball to claims instead of handing it over.
				int idx = GameController.offenseSide * 11;
				final int end = idx + 11;
				int lo;
				int hi;
				switch (level) {
				case 1: {
					lo = 3;
					hi = 6;
					break;
				}
				case 2: {
					lo = 6;
					hi = 8;
					break;
				}
				default: {
					return;
				}
				}
				for (; idx != end; ++idx) {
					final PlayerUnit candidate = GameController.players[idx];
					if (candidate.controller.role >= lo && candidate.controller.role < hi) {
						break;
					}
				}
				if (idx == end) {
					return;
				}
				boundLeft = idx;
				boundRight = 1;
				final int dirToPlayer = unit.directionToPlayer(boundLeft);
				final int targetFacing = GameController.players[boundLeft].animator.facing;
				int animIndex;
				if (dirToPlayer != 1 && dirToPlayer != 2 && dirToPlayer != 3
						&& (targetFacing == 7 || targetFacing == 6 || targetFacing == 5)) {
					animIndex = 1;
				} else {
					animIndex = 0;
				}
				unit.animator.setScript(GameController.handoffScripts[animIndex]);
			}
		}
	}

	/**
	 * Scans the four blocker slots. offsetX ends as the one with the smallest z, and offsetY as
	 * the last one that set a new smallest z while uncovered (its nearest mate is this unit or
	 * none, or no defender is matched to it). For example, z values 500, 200 (uncovered) and 100
	 * give offsetX the third and offsetY the second. Both stay -1 when no z is below 17280.
	 */
	private final void findDeepestReceivers(final Vector2 result) {
		if (checkA != SplashCanvas.keyTable[14]) {
			return;
		}
		result.offsetX = -1;
		result.offsetY = -1;
		int bestY = 17280;
		for (int receiver = 0; receiver != 4; ++receiver) {
			int slot;
			if ((slot = GameController.blockerSlots[receiver]) == -1) {
				continue;
			}
			final int yPos = GameController.players[slot].position.z;
			final short mate = GameController.nearestMate[slot];
			if (yPos < bestY) {
				if (mate == unit.slotIndex || mate == -1
						|| GameController.defenderSlots[GameController.players[slot].receiverIndex] == -1) {
					result.offsetY = slot;
				}
			}
			if (yPos < bestY) {
				result.offsetX = slot;
				bestY = yPos;
			}
		}
	}

	/**
	 * Returns the receiver slot inside the box with the smallest z, or -1. A deeper receiver
	 * replaces the current choice only if no other teammate lists it in nearestMate. A shallower
	 * one replaces it only when another teammate lists the current choice. Each match also writes
	 * that teammate into the receiver's own nearestMate entry. For example, free receivers at z
	 * 800 and 300 give the one at 300.
	 */
	private final int findTargetInBounds() {
		if (checkB != SplashCanvas.keyTable[15]) {
			return 0;
		}
		final int left = boundLeft;
		final int right = boundRight;
		final int bottom = boundBottom;
		final int top = boundTop;
		int best = -1;
		Vector3 pos = null;
		int bestYPos = 0;
		for (int receiver = 0; receiver < 4; ++receiver) {
			int slot;
			if ((slot = GameController.receiverSlots[receiver]) == -1) {
				continue;
			}
			pos = GameController.players[slot].position;
			final int px = pos.x;
			final int yPos = pos.z;
			if (px <= right && px >= left && yPos <= bottom && yPos >= top) {
				if (best != -1) {
					if (bestYPos >= yPos) {
						int mateSlot = unit.teamSide * 11;
						final int end = mateSlot + 11;
						while (mateSlot != end) {
							if (mateSlot != unit.slotIndex) {
								if (GameController.nearestMate[mateSlot] == slot) {
									GameController.nearestMate[slot] = (short) mateSlot;
									break;
								}
							}
							++mateSlot;
						}
						if (mateSlot != end) {
							continue;
						}
					} else {
						int mateSlot = unit.teamSide * 11;
						final int end = mateSlot + 11;
						while (mateSlot != end) {
							if (mateSlot != unit.slotIndex) {
								if (GameController.nearestMate[mateSlot] == best) {
									GameController.nearestMate[best] = (short) mateSlot;
									break;
								}
							}
							++mateSlot;
						}
						if (mateSlot == end) {
							continue;
						}
					}
				} else {
					int mateSlot = unit.teamSide * 11;
					final int end = mateSlot + 11;
					while (mateSlot != end) {
						if (mateSlot != unit.slotIndex) {
							if (GameController.nearestMate[mateSlot] == slot) {
								GameController.nearestMate[slot] = (short) mateSlot;
								break;
							}
						}
						++mateSlot;
					}
				}
				best = slot;
				bestYPos = yPos;
			}
		}
		return best;
	}

	/**
	 * Only a unit in state 4 that can press its button accepts, and a randomByte roll above chance
	 * refuses. boundLeft 1 then makes moveToUnit head for the given point, counting ticks, until
	 * it arrives.
	 */
	private final void tryEngage(final int tx, final int ty, final int chance) {
		if (checkD != SplashCanvas.keyTable[17]) {
			return;
		}
		if (!unit.canPressButton(true)) {
			return;
		}
		if (state != 4) {
			return;
		}
		if (GameController.randomByte() > chance) {
			return;
		}
		boundLeft = 1;
		targetX = tx;
		targetY = ty;
		atTarget = false;
	}

	/**
	 * Both rolls must pass in mode 5, so a high strength helps the first roll and hurts the
	 * second. finishMove halves claimStrengths before calling this for every defender, which makes
	 * later claims less likely.
	 */
	private final void claimTarget(final int target) {
		if (checkB != SplashCanvas.keyTable[15]) {
			return;
		}
		if (unit.engaged || ready) {
			return;
		}
		// Each rating scale shifts out 8 bits. For example, a claim value of 128 with both scales
		// at 256 gives 128.
		final int strength = GameController.claimStrengths[Config.possession]
				* GameController.players[GameController.offenseSide * 11].getRatingScale(6, false)
				* unit.getRatingScale(7, true) >> 16;
		if (GameController.randomByte() > strength) {
			return;
		}
		if (mode == 5 && GameController.randomByte() < strength) {
			return;
		}
		// A successful claim follows the target slot for randomRange(6, 15) ticks before the chase
		// logic resumes.
		waitTicks = GameController.randomRange(6, 15);
		targetSlot = target;
		final Vector3 pos = GameController.players[target].position;
		targetX = pos.x;
		targetY = pos.z;
	}

	/**
	 * State 2: pursue the ball or its carrier. With no carrier it heads for the kick target while
	 * the ball is off the ground in kick modes 64 or 128, and for the ball otherwise. With a
	 * carrier it picks mode 2, 3 or 4 and may arm fireRequested for the next tick.
	 */
	private final boolean chooseTarget() {
		if (checkC != SplashCanvas.keyTable[16]) {
			return false;
		}
		arrivalRadius = 10670;
		slowRadius = 6593;
		if (waitTicks != 0) {
			--waitTicks;
			// Substate 1 aims at the point stored in boundBottom/boundTop until the unit passes
			// lineOfScrimmage, then resumes normal aiming.
			if (substate != 1) {
				if (targetSlot != -1) {
					final Vector3 pos = GameController.players[targetSlot].position;
					targetX = pos.x;
					targetY = pos.z;
				}
			}
			return true;
		}
		if (!GameController.hasTarget) {
			if (KickController.mode == 128 || KickController.mode == 64) {
				if (KickController.ballPos.y != 0) {
					targetX = KickController.targetX;
					targetY = KickController.targetY;
					arrivalRadius = 10670;
					slowRadius = 6593;
					return true;
				}
			}
			targetX = KickController.ballPos.x;
			targetY = KickController.ballPos.z;
			arrivalRadius = 10670;
			slowRadius = 6593;
			return true;
		}
		final PlayerUnit carrier = GameController.getBallCarrier();
		// yDiff is the z gap to the carrier signed by getOffenseStatus. Mode 2 is taken when it is
		// positive and the unit is more than 1440 from the active player (2073600 is 1440
		// squared).
		final int yDiff = (unit.position.z - carrier.position.z) * GameController.getOffenseStatus();
		final int distSq = unit.distanceSqToPlayer(GameController.activePlayerIndex);
		final Vector2 aim = new Vector2();
		if (substate == 1) {
			aim.offsetX = boundBottom;
			aim.offsetY = boundTop;
			if (unit.position.z >= Config.lineOfScrimmage) {
				substate = 0;
			}
		}
		if (substate != 1) {
			aim.addVector(carrier.predictPosition(unit), true);
		}
		int lockedFlag = 0;
		// lockedFlag blocks a switch to mirroring while the play clock is under 20 ticks or while
		// aiming at a column.
		if (GameController.playClockTicks < 20 || substate == 1) {
			lockedFlag = 1;
		}
		if (unit.engaged) {
			mode = 2;
		} else if (distSq > 2073600 && yDiff > 0) {
			mode = 2;
		} else if (distSq < 2073600) {
			mode = 3;
			if (substate != 2) {
				if (substate != 1) {
					substate = 0;
				}
			}
		} else {
			// Beyond 1440 and not ahead, the unit counts teammates chasing (mode 3) and mirroring
			// (mode 4). It also notes whether any chaser has a ballDistances entry above this
			// unit's distSq, or any mirror one below it.
			int firstSlot = unit.teamSide * 11;
			final int endSlot = firstSlot + 11;
			int mirrorCount = 0;
			int chaserCount = 0;
			boolean fartherChaser = false;
			boolean nearerMirror = false;
			while (firstSlot < endSlot) {
				final PlayerUnit mate;
				switch ((mate = GameController.players[firstSlot]).behavior.mode) {
				case 3: {
					if (!fartherChaser) {
						if (GameController.ballDistances[firstSlot] > distSq) {
							fartherChaser = true;
						}
					}
					++chaserCount;
					break;
				}
				case 4: {
					if (!nearerMirror) {
						if (GameController.ballDistances[firstSlot] < distSq) {
							nearerMirror = true;
						}
					}
					++mirrorCount;
					break;
				}
				}
				++firstSlot;
			}
			Play menu;
			// When neither of the play's two low flag bits is set, the unit chases.
			if (((menu = GameController.currentPlay).flags & 0x1) == 0x0 && (menu.flags & 0x2) == 0x0) {
				mode = 3;
				substate = 0;
			} else {
				// The unit switches to chasing when nobody chases or mirrors outnumber chasers by
				// two or more, unless it already mirrors and a nearer mirror exists. It switches
				// to mirroring when chasers outnumber mirrors by two or more, unless it already
				// chases and a farther chaser exists. A leftover mode other than 3 or 4 becomes 3.
				if (mode != 3 && (chaserCount == 0 || mirrorCount > chaserCount + 1)) {
					if (!nearerMirror || mode != 4) {
						mode = 3;
						substate = 0;
					}
				} else if (lockedFlag == 0 && mode != 4 && chaserCount > mirrorCount + 1) {
					if (!fartherChaser || mode != 3) {
						mode = 4;
						substate = 0;
					}
				}
				if (mode != 3) {
					if (mode != 4) {
						mode = 3;
						substate = 0;
					}
				}
			}
		}
		switch (mode) {
		case 2:
		case 3: {
			if (substate == 0) {
				// contested is true while the play is live and either no one is active or the
				// carrier lacks animator flags 0xc00, or when the unit is 1536 or more away
				// (2359296 is 1536 squared).
				final boolean contested = GameController.isPlayLive()
						&& (GameController.activePlayerIndex == -1
								|| (GameController.getBallCarrier().animator.flags & 0xc00) == 0)
						|| distSq >= 2359296;
				// Substate 2 is armed when uncontested within 576 (331776 is 576 squared), or on
				// random rolls: above 191 within 288 (82944) or above 249 within 576. On a dead
				// ball the aim jitters up to two steps of 96 around the ball. The next tick in
				// substate 2 sends fireRequested.
				if (!contested && distSq < 331776 || distSq < 82944 && GameController.randomByte() > 191
						|| distSq < 331776 && GameController.randomByte() > 249) {
					aim.offsetX = carrier.position.x;
					aim.offsetY = carrier.position.z;
					if (!GameController.isPlayLive()) {
						aim.offsetX = KickController.ballPos.x + GameController.randomRange(-2, 2) * 96;
						aim.offsetY = KickController.ballPos.z + GameController.randomRange(-2, 2) * 96;
					}
					substate = 2;
				}
			} else if (substate == 2) {
				fireRequested = true;
				substate = 0;
			}
			targetX = aim.offsetX;
			targetY = aim.offsetY;
			// Beyond 1440, a chasing teammate within 1152 (1327104 is 1152 squared) that is itself
			// over 1152 from the active player pushes the target away by twice their gap. A
			// teammate 300 to the left shifts the target 600 to the right.
			if (distSq > 2073600) {
				int mateSlot = unit.teamSide * 11;
				final int endSlot = mateSlot + 11;
				while (mateSlot < endSlot) {
					final PlayerUnit mate;
					if ((mate = GameController.players[mateSlot]).behavior.mode == 3) {
						if (unit.distanceSqToPlayer(mateSlot) <= 1327104) {
							if (mate.distanceSqToPlayer(GameController.activePlayerIndex) > 1327104) {
								final int dx = unit.position.x - mate.position.x;
								final int dy = unit.position.z - mate.position.z;
								targetX += dx * 2;
								targetY += dy * 2;
								break;
							}
						}
					}
					++mateSlot;
				}
			}
			break;
		}
		case 4: {
			targetX = carrier.position.x;
			int dxAbs;
			if ((dxAbs = carrier.position.x - unit.position.x) < 0) {
				dxAbs = -dxAbs;
			}
			// Mode 4 copies the carrier's x and only closes in z when within 576 in x.
			if (dxAbs < 576) {
				targetY = carrier.position.z;
				break;
			}
			targetY = unit.position.z;
			break;
		}
		}
		arrivalRadius = 10670;
		slowRadius = 6593;
		return true;
	}

	/**
	 * State 3 does nothing until playState 4. Substates 0 and 7 follow the paired opponent, 1 to 3
	 * scan three directions in a set order, 4 picks by facing, 5 is the fallback, and 6 follows
	 * but keeps targetY at or beyond lineOfScrimmage. Unknown substates become 5.
	 */
	private final boolean stepState() {
		if (checkA != SplashCanvas.keyTable[14]) {
			return false;
		}
		if (GameController.playState != 4) {
			return true;
		}
		switch (substate) {
		case 0:
		case 7: {
			followPlan();
			break;
		}
		case 1: {
			scanLeftFirst();
			break;
		}
		case 2: {
			scanUpFirst();
			break;
		}
		case 3: {
			scanRightFirst();
			break;
		}
		case 4: {
			aimByFacing();
			break;
		}
		case 5: {
			fallbackMove();
			break;
		}
		case 6: {
			followPlan();
			if (targetY < Config.lineOfScrimmage) {
				targetY = Config.lineOfScrimmage;
				break;
			}
			break;
		}
		default: {
			substate = 5;
			break;
		}
		}
		return true;
	}

	private final void followPlan() {
		if (checkA != SplashCanvas.keyTable[14]) {
			return;
		}
		// Substate 7 counts waitTicks down, then moves to state 8 substate 2, returns an engaged
		// unit to its position and clears flag 2.
		if (substate == 7) {
			--waitTicks;
			if (waitTicks < 0) {
				waitTicks = 0;
			}
			if (waitTicks == 0) {
				setState(8);
				substate = 2;
				if (unit.engaged) {
					unit.returnToPosition();
				}
				unit.clearFlag(2);
				return;
			}
		}
		// An engaged unit only records its target in mode 8.
		if (unit.engaged) {
			mode = 8;
			modeParam = unit.targetIndex;
			return;
		}
		final int candidate = GameController.pairedOpponents[unit.slotIndex % 11];
		arrivalRadius = 10670;
		slowRadius = 6593;
		int target;
		// Without an active player, the kick target stands in during kick modes 2, 4, 8, 64 and
		// 128.
		if (!GameMain.isValidPlayerIndex(target = GameController.activePlayerIndex)) {
			switch (KickController.mode) {
			case 2:
			case 4:
			case 8:
			case 64:
			case 128: {
				target = KickController.target;
				break;
			}
			}
		}
		// With a valid paired opponent the unit chases it relative to that player. With none but a
		// valid player it drops a stale mode 9, and with neither it heads for the ball in mode 7.
		if (GameMain.isValidPlayerIndex(candidate)) {
			chaseUnit(GameController.players[candidate], target);
		} else if (GameMain.isValidPlayerIndex(target)) {
			if (mode == 9) {
				mode = 0;
				return;
			}
		} else {
			if (!GameMain.isValidPlayerIndex(target)) {
				targetX = KickController.ballPos.x;
				targetY = KickController.ballPos.z;
				mode = 7;
			}
		}
	}

	/**
	 * Records other in mode 9, then aims at it or at a point between it and target.
	 */
	private final void chaseUnit(final PlayerUnit other, final int target) {
		if (checkB != SplashCanvas.keyTable[15]) {
			return;
		}
		// Mode 10 from setTarget holds a value in modeParam, which is released before being
		// overwritten.
		if (mode == 10) {
			PlayScreen.releaseSubstitute(modeParam);
		}
		mode = 9;
		modeParam = other.slotIndex;
		if (!GameMain.isValidPlayerIndex(target)) {
			targetX = other.position.x;
			targetY = other.position.z;
			return;
		}
		final PlayerUnit targetUnit = GameController.players[target];
		// Head between the two units unless they are on opposite sides or the first is close.
		if (unit.directionToPlayer(modeParam) != (unit.directionToPlayer(target) + 4 & 0x7)
				&& unit.distanceSqToPlayer(modeParam) >= 331776) {
			// directionToPlayer is 8-way, so + 4 & 7 is the opposite direction. For example, other
			// at (0, 0) and target at (1000, 400) give a midpoint of (500, 200).
			targetX = (other.position.x + targetUnit.position.x >> 1);
			targetY = (other.position.z + targetUnit.position.z >> 1);
			return;
		}
		targetX = other.position.x;
		targetY = other.position.z;
	}

	/**
	 * Looks for a free unit to pick up, with a shorter range for each later direction. The
	 * negative-x diagonal is checked within 1149 (1320201) at once, straight ahead within 766
	 * (586756) from tick 5, and the positive-x diagonal within 574 (329476) from tick 8. After 50
	 * ticks substate 5 takes over. The components 181 make 256-long diagonals.
	 */
	private final void scanLeftFirst() {
		if (checkB != SplashCanvas.keyTable[15]) {
			return;
		}
		if (unit.engaged) {
			return;
		}
		if (stateTicks >= 50) {
			substate = 5;
		}
		scratchDir.offsetX = -181;
		scratchDir.offsetY = -181;
		PlayerUnit found;
		if ((found = searchUnit(scratchDir, 1320201)) == null) {
			if (stateTicks >= 5) {
				scratchDir.offsetX = 0;
				scratchDir.offsetY = -256;
				found = searchUnit(scratchDir, 586756);
			}
		}
		if (found == null) {
			if (stateTicks >= 8) {
				scratchDir.offsetX = 181;
				scratchDir.offsetY = -181;
				found = searchUnit(scratchDir, 329476);
			}
		}
		if (found == null) {
			return;
		}
		chaseUnit(found, -1);
	}

	/**
	 * Checks straight ahead within 1149 first, then both diagonals, negative x before positive.
	 * From tick 8 the diagonals reach 766; before that they reach 574.
	 */
	private final void scanUpFirst() {
		if (checkC != SplashCanvas.keyTable[16]) {
			return;
		}
		if (unit.engaged) {
			return;
		}
		if (stateTicks >= 50) {
			substate = 5;
		}
		scratchDir.offsetX = 0;
		scratchDir.offsetY = -256;
		PlayerUnit found;
		if ((found = searchUnit(scratchDir, 1320201)) == null) {
			scratchDir.offsetX = -181;
			scratchDir.offsetY = -181;
			if (stateTicks >= 8) {
				if ((found = searchUnit(scratchDir, 586756)) == null) {
					scratchDir.offsetX = 181;
					found = searchUnit(scratchDir, 586756);
				}
			} else if ((found = searchUnit(scratchDir, 329476)) == null) {
				scratchDir.offsetX = 181;
				found = searchUnit(scratchDir, 329476);
			}
		}
		if (found == null) {
			return;
		}
		chaseUnit(found, -1);
	}

	/**
	 * Mirror of scanLeftFirst: the positive-x diagonal first, then straight ahead, then the
	 * negative-x diagonal.
	 */
	private final void scanRightFirst() {
		if (checkD != SplashCanvas.keyTable[17]) {
			return;
		}
		if (unit.engaged) {
			return;
		}
		if (stateTicks >= 50) {
			substate = 5;
		}
		scratchDir.offsetX = 181;
		scratchDir.offsetY = -181;
		PlayerUnit found;
		if ((found = searchUnit(scratchDir, 1320201)) == null) {
			if (stateTicks >= 5) {
				scratchDir.offsetX = 0;
				scratchDir.offsetY = -256;
				found = searchUnit(scratchDir, 586756);
			}
		}
		if (found == null) {
			if (stateTicks >= 8) {
				scratchDir.offsetX = -181;
				scratchDir.offsetY = -181;
				found = searchUnit(scratchDir, 329476);
			}
		}
		if (found == null) {
			return;
		}
		chaseUnit(found, -1);
	}

	/**
	 * On entry sets mode 11 with no pick. While nothing is picked and the unit moves, it gathers
	 * units within 1152 along its heading and chases one of them. Once chaseUnit has stored a slot
	 * in modeParam, later ticks keep chasing that slot.
	 */
	private final void aimByFacing() {
		if (checkB != SplashCanvas.keyTable[15]) {
			return;
		}
		if (stateTicks == 0) {
			mode = 11;
			modeParam = -1;
		}
		if (modeParam == -1) {
			if (unit.velocity.x == 0) {
				if (unit.velocity.z == 0) {
					return;
				}
			}
			// pendingFrame 0 to 7 run clockwise from negative z: 0 is (0, -256), 2 is (256, 0), 4
			// is (0, 256).
			switch (unit.animator.pendingFrame) {
			case -1: {
				return;
			}
			case 0: {
				scratchDir.offsetX = 0;
				scratchDir.offsetY = -256;
				break;
			}
			case 1: {
				scratchDir.offsetX = 181;
				scratchDir.offsetY = -181;
				break;
			}
			case 2: {
				scratchDir.offsetX = 256;
				scratchDir.offsetY = 0;
				break;
			}
			case 3: {
				scratchDir.offsetX = 181;
				scratchDir.offsetY = 181;
				break;
			}
			case 4: {
				scratchDir.offsetX = 0;
				scratchDir.offsetY = 256;
				break;
			}
			case 5: {
				scratchDir.offsetX = -181;
				scratchDir.offsetY = 181;
				break;
			}
			case 6: {
				scratchDir.offsetX = -256;
				scratchDir.offsetY = 0;
				break;
			}
			case 7: {
				scratchDir.offsetX = -181;
				scratchDir.offsetY = -181;
				break;
			}
			}
			scratchDest.offsetX = unit.position.x;
			scratchDest.offsetY = unit.position.z;
			int count;
			if ((count = unit.collectNearby(scratchDir, scratchDest, 1327104)) == 0) {
				return;
			}
			// blocked counts the gathered units that are engaged or in AI mode 3, and the entry at
			// that index is chased. Nothing is chased when all of them count.
			final PlayerUnit[] sorted = PlayerUnit.sortedPlayers;
			int blocked = 0;
			for (int idx = 0; idx < count; ++idx) {
				if (sorted[idx].engaged || sorted[idx].aiMode == 3) {
					++blocked;
				}
			}
			if (blocked == count) {
				return;
			}
			chaseUnit(sorted[blocked], -1);
		} else {
			chaseUnit(GameController.players[modeParam], -1);
		}
	}

	/**
	 * With a paired opponent the unit goes back to substate 0 and follows the plan; otherwise it
	 * heads for the slot that findClosest returns, when valid.
	 */
	private final void fallbackMove() {
		if (checkC != SplashCanvas.keyTable[16]) {
			return;
		}
		int candidate;
		if (GameMain.isValidPlayerIndex(candidate = GameController.pairedOpponents[unit.slotIndex % 11])) {
			substate = 0;
			followPlan();
		} else {
			int nearestIdx;
			if (GameMain.isValidPlayerIndex(nearestIdx = unit.findClosest(scratchCount, true, false))) {
				final Vector3 pos = GameController.players[nearestIdx].position;
				targetX = pos.x;
				targetY = pos.z;
			}
		}
	}

	// Returns the first nearby unit in the given direction that is neither engaged nor in AI mode 3.
	private final PlayerUnit searchUnit(final Vector2 dir, final int range) {
		if (checkB != SplashCanvas.keyTable[15]) {
			return null;
		}
		scratchBounds.offsetX = unit.position.x;
		scratchBounds.offsetY = unit.position.z;
		int count;
		// collectNearby fills PlayerUnit.sortedPlayers and returns how many entries it wrote.
		if ((count = unit.collectNearby(dir, scratchBounds, range)) == 0) {
			return null;
		}
		final PlayerUnit[] sorted = PlayerUnit.sortedPlayers;
		int foundIdx = -1;
		PlayerUnit found = null;
		for (int idx = 0; idx < count; ++idx) {
			if (!(found = sorted[idx]).engaged && found.aiMode != 3) {
				foundIdx = idx;
				break;
			}
		}
		if (foundIdx == -1) {
			return null;
		}
		return found;
	}

	/**
	 * On the first tick this locks onto the receiver matched to receiverIndex, falling back to
	 * receiver slot 0. If there is none, it hands over to state 2 in the same tick.
	 */
	private final boolean moveToUnit() {
		if (checkB != SplashCanvas.keyTable[15]) {
			return false;
		}
		if (stateTicks == 0) {
			boundLeft = 0;
			if (unit.receiverIndex == -2) {
				setState(2);
				return false;
			}
			int slot;
			if ((slot = GameController.receiverSlots[unit.receiverIndex]) == -1) {
				slot = GameController.receiverSlots[0];
			}
			if (slot == -1) {
				setState(2);
				return false;
			}
			mode = 5;
			modeParam = slot;
		}
		// A nonzero boundLeft, set by tryEngage, keeps the unit on the engage point and counts
		// ticks until atTarget.
		if (boundLeft != 0) {
			if (!atTarget) {
				++boundLeft;
				return true;
			}
			boundLeft = 0;
		}
		// Once the receiver leaves mode 13, an unit flagged engaged replans.
		if (GameController.players[modeParam].behavior.mode != 13) {
			if (engaged) {
				planMove(8, 0);
				return true;
			}
		}
		final Vector3 pos = GameController.players[modeParam].position;
		targetX = pos.x;
		// skipped holds back the depth offset until the receiver is more than 1440 beyond the line
		// toward negative z. With pushOffset 384 the target then sits 384 past the receiver in z.
		if (skipped) {
			if (pos.z < Config.lineOfScrimmage - 1440) {
				skipped = false;
				targetY = pos.z + pathOffset(modeParam);
			} else {
				targetY = pos.z;
			}
		} else {
			targetY = pos.z + pathOffset(modeParam);
		}
		arrivalRadius = 10670;
		slowRadius = 6593;
		return true;
	}

	/**
	 * Sets mode 13 on entry and steers back from the field edges while the unit has a heading.
	 * Past |x| 7200, heading straight outward it aims 9600 across, and angled outward it aims far
	 * down the field at x ±7104. More than 2016 past the line facing 4, or 4320 past it at all, it
	 * aims at z -19200. Below z -17184 it returns to 4320 past the line.
	 */
	private final boolean avoidEdges() {
		if (checkC != SplashCanvas.keyTable[16]) {
			return false;
		}
		if (stateTicks == 0) {
			mode = 13;
		}
		if (unit.animator.pendingFrame == -1) {
			return true;
		}
		final int px = unit.position.x;
		final int py = unit.position.z;
		final int facing = unit.animator.pendingFrame;
		if (px > 7200) {
			if (facing == 2) {
				targetX = -9600;
			} else if (facing == 1 || facing == 3) {
				targetX = 7104;
				targetY = -19200;
			}
		} else if (px < -7200) {
			if (facing == 6) {
				targetX = 9600;
			} else if (facing == 7 || facing == 5) {
				targetX = -7104;
				targetY = -19200;
			}
		} else if ((py > Config.lineOfScrimmage + 2016 && facing == 4) || py > Config.lineOfScrimmage + 4320) {
			targetY = -19200;
		} else if (py < -17184) {
			targetY = Config.lineOfScrimmage + 4320;
		}
		return true;
	}

	/**
	 * State 7: substate 0 derives a delay and moves on, 1 only tries to lock a throwKeys entry,
	 * and 2 to 5 steer with avoidance.
	 */
	private final boolean stepMovement() {
		if (checkC != SplashCanvas.keyTable[16]) {
			return false;
		}
		switch (substate) {
		case 0: {
			return initFromStatus();
		}
		case 1: {
			final int target = findNearestEnemy(false);
			int dist = -1;
			if (GameMain.isValidPlayerIndex(target)) {
				dist = unit.distanceSqToPlayer(target);
			}
			return tryRetarget(dist);
		}
		case 2:
		case 3:
		case 4:
		case 5: {
			return moveWithAvoidance();
		}
		default: {
			return initFromStatus();
		}
		}
	}

	/**
	 * The top five stateFlags bits set the tick delay before tryRetarget may lock: bit 31 gives
	 * 96, then 64, 32, 16 and 8. Only a single bit matches, so bits 31 and 30 together give 0.
	 * Substate 4 follows when randomByte is below 256, else 5.
	 */
	private final boolean initFromStatus() {
		if (checkD != SplashCanvas.keyTable[17]) {
			return false;
		}
		switch (unit.stateFlags & 0xf8000000) {
		case Integer.MIN_VALUE: {
			boundLeft = 96;
			break;
		}
		case 1073741824: {
			boundLeft = 64;
			break;
		}
		case 536870912: {
			boundLeft = 32;
			break;
		}
		case 268435456: {
			boundLeft = 16;
			break;
		}
		case 134217728: {
			boundLeft = 8;
			break;
		}
		default: {
			boundLeft = 0;
			break;
		}
		}
		if (GameController.randomByte() < 256) {
			substate = 4;
		} else {
			substate = 5;
		}
		return true;
	}

	/**
	 * Finds the nearest opponent and lets tryRetarget lock first. Otherwise, by substate: 2 steps
	 * toward direction 2 while within 2688 (7225344), 3 toward direction 6, 4 stands and sidesteps
	 * away from an opponent within 1920 (3686400), and 5 may lock a random uncovered slot within
	 * 960 (921600).
	 */
	private final boolean moveWithAvoidance() {
		if (checkB != SplashCanvas.keyTable[15]) {
			return false;
		}
		final int target = findNearestEnemy(false);
		PlayerUnit targetUnit = null;
		int dist = -1;
		if (GameMain.isValidPlayerIndex(target)) {
			dist = unit.distanceSqToPlayer(target);
			targetUnit = GameController.players[target];
		}
		arrivalRadius = 10670;
		slowRadius = 6593;
		tryRetarget(dist);
		if (targetLocked) {
			return true;
		}
		int dir = -1;
		switch (substate) {
		case 2: {
			// With no opponent, dist stays -1 and passes these range tests.
			if (dist < 7225344) {
				dir = 2;
				break;
			}
			break;
		}
		case 3: {
			if (dist < 7225344) {
				dir = 6;
				break;
			}
			break;
		}
		case 4: {
			targetX = unit.position.x;
			targetY = unit.position.z;
			if (dist != -1 && dist < 3686400) {
				if (GameController.players[target].position.x < unit.position.x) {
					dir = 2;
					break;
				}
				dir = 6;
				break;
			}
			break;
		}
		case 5: {
			int slot;
			if (dist < 921600 && GameController.randomRange(0, 2) < 2 && (slot = pickRandomUncoveredSlot()) != -2) {
				targetLocked = true;
				lockedIndex = slot;
				break;
			}
			break;
		}
		}
		if (dir != -1) {
			if (dist != -1) {
				// Against a sliding opponent the unit keeps a different current heading. Otherwise
				// the direction turns two steps clockwise, and it is reversed when it would run
				// toward the opponent's side in z. Both changes apply only while the opponent
				// heads neither 0 nor 4.
				if (targetUnit.isSliding()) {
					if (unit.animator.pendingFrame != dir && unit.animator.pendingFrame != -1) {
						dir = unit.animator.pendingFrame;
					} else {
						int targetFacing;
						if ((targetFacing = targetUnit.animator.pendingFrame) != 0) {
							if (targetFacing != 4) {
								if ((dir = (dir + 1 & 7) + 1 & 7) == 7 || dir == 0 || dir == 1) {
									if (unit.position.z >= targetUnit.position.z) {
										dir = (dir + 4 & 7);
									}
								} else if (dir == 5 || dir == 4 || dir == 3) {
									if (unit.position.z <= targetUnit.position.z) {
										dir = (dir + 4 & 7);
									}
								}
							}
						}
					}
				} else if (unit.animator.pendingFrame != -1
						&& (unit.animator.pendingFrame == 2 || unit.animator.pendingFrame == 6)
						&& dir == (unit.animator.pendingFrame + 4 & 7)) {
					// A unit moving in direction 2 or 6 that is told to reverse turns one step
					// instead: from 2 it goes to 3, and from 6 to 5.
					int opposite;
					if ((opposite = dir + 4 & 7) != 7 && opposite != 6 && opposite != 5) {
						dir = opposite + 1 & 7;
					} else {
						dir = opposite + 7 & 7;
					}
				} else if (unit.animator.pendingFrame != 2 && unit.animator.pendingFrame != 6 && unit.animator.pendingFrame != -1
						&& unit.animator.pendingFrame != 4) {
					// A unit moving in any heading other than 2, 4 or 6 keeps it.
					dir = unit.animator.pendingFrame;
				}
			}
			// The target is one direction-table step, scaled by 64, from the unit.
			targetX = unit.position.x + 64 * GameMain.dirX[dir];
			targetY = unit.position.z + 64 * GameMain.dirY[dir];
		}
		return true;
	}

	/**
	 * Locks nothing without blockers or before stateTicks reaches the delay in boundLeft. The
	 * deepest open slot locks first. Within 1536, a roll of 0 from randomRange(0, 4) may swap in a
	 * random uncovered slot, or within 768 (589824) any blocker index. After 220 ticks with
	 * nothing locked, any index is chosen.
	 */
	private final boolean tryRetarget(final int distSq) {
		if (checkC != SplashCanvas.keyTable[16]) {
			return false;
		}
		if (GameController.blockerCount == 0) {
			return true;
		}
		if (stateTicks < boundLeft) {
			return true;
		}
		int freeSlot;
		if ((freeSlot = findDeepestOpenSlot()) != -2) {
			targetLocked = true;
			lockedIndex = freeSlot;
		}
		if (distSq < 2359296 && GameController.randomRange(0, 4) == 0) {
			if ((freeSlot = pickRandomUncoveredSlot()) != -2) {
				targetLocked = true;
				lockedIndex = freeSlot;
			}
			if (!targetLocked && distSq < 589824) {
				targetLocked = true;
				lockedIndex = GameController.randomRange(0, GameController.blockerCount - 1);
			}
		}
		if (!targetLocked && stateTicks > 220) {
			targetLocked = true;
			lockedIndex = GameController.randomRange(0, GameController.blockerCount - 1);
		}
		return true;
	}

	/**
	 * State 8: substate 0 steps one table step forward, direction 0 for the offense side and 4 for
	 * the other, veering from the nearest opponent ahead. Substate 1 waits for arrival, and with
	 * mode 12 it returns false so the loop reruns substate 0.
	 */
	private final boolean idleOrGuard() {
		if (checkD != SplashCanvas.keyTable[17]) {
			return false;
		}
		switch (substate) {
		default: {
			break;
		}
		case 0: {
			final boolean awayFlag = unit.teamSide != GameController.offenseSide;
			int absY;
			if ((absY = unit.position.z) < 0) {
				absY = -absY;
			}
			// During a play, a unit more than 14400 from midfield in z aims at double its z with
			// zero radii.
			if (GameController.playInProgress) {
				if (absY > 14400) {
					targetX = unit.position.x;
					targetY = unit.position.z * 2;
					arrivalRadius = 0;
					slowRadius = 0;
					return true;
				}
			}
			final int target = findNearestEnemy(true);
			int dirIdx = awayFlag ? 4 : 0;
			if (target != -1) {
				final int dirToTarget = unit.directionToPlayer(target);
				final int distSq;
				// Within 576 the fire chance depends on speed: with speedScale 256 the roll must
				// be below 500, with 512 below 250.
				if ((distSq = unit.distanceSqToPlayer(target)) < 331776
						&& GameController.randomRange(0, 1000) * PlayerUnit.speedScale[unit.attributes.speed] >> 8
								< 500) {
					fireRequested = true;
				}
				// The defending side veers to 3 from an opponent in direction 5 or 6 and to 5 from
				// one in 2 or 3. The offense veers to 1 from 6 or 7 and to 7 from 1 or 2.
				if (awayFlag) {
					if (dirToTarget == 6 || dirToTarget == 5) {
						dirIdx = 3;
					} else if (dirToTarget == 3 || dirToTarget == 2) {
						dirIdx = 5;
					}
				} else if (dirToTarget == 6 || dirToTarget == 7) {
					dirIdx = 1;
				} else if (dirToTarget == 1 || dirToTarget == 2) {
					dirIdx = 7;
				}
			}
			// A veer toward a sideline is cancelled when the unit is already past x ±7104 on that
			// side.
			if (dirIdx > 0 && dirIdx < 4 && unit.position.x > 7104) {
				dirIdx = (awayFlag ? 4 : 0);
			}
			if (dirIdx > 4 && unit.position.x < -7104) {
				dirIdx = (awayFlag ? 4 : 0);
			}
			targetX = unit.position.x + 64 * GameMain.dirX[dirIdx];
			targetY = unit.position.z + 64 * GameMain.dirY[dirIdx];
			arrivalRadius = 0;
			slowRadius = 0;
			break;
		}
		case 1: {
			if (atTarget) {
				if (mode == 12) {
					substate = 0;
					return false;
				}
				return true;
			} else {
				return true;
			}
		}
		}
		return true;
	}

	/**
	 * State 10 covers a zone box. A claim wait first follows targetSlot. Substate 0 resets, 1
	 * picks a receiver or a point, and 2 follows the chosen receiver at the pathOffset depth.
	 */
	private final boolean chaseMovingTarget() {
		if (checkA != SplashCanvas.keyTable[14]) {
			return false;
		}
		final int left = boundLeft;
		final int right = boundRight;
		final int bottom = boundBottom;
		final int top = boundTop;
		if (waitTicks != 0) {
			--waitTicks;
			final Vector3 pos = GameController.players[targetSlot].position;
			targetX = pos.x;
			targetY = pos.z;
			return true;
		}
		mode = 6;
		boolean done = false;
		// A continue with done still true ends the loop; only branches that clear done run another
		// pass.
		while (!done) {
			done = true;
			switch (substate) {
			case 0: {
				targetSlot = -1;
				substate = 1;
				modeParam = -1;
				done = false;
				continue;
			}
			case 1: {
				// A free or own receiver in the box leads to substate 2. Otherwise the unit aims
				// at the selectNearestUnit pick, or at the box center when there is none, clamped
				// to the box.
				targetSlot = findTargetInBounds();
				final boolean foundInBounds = selectNearestUnit();
				final int nearestSlot = nearest.offsetX;
				if (foundInBounds) {
					if (targetSlot != -1) {
						if (GameController.nearestMate[targetSlot] == unit.slotIndex
								|| GameController.nearestMate[targetSlot] == -1) {
							substate = 2;
							done = false;
							continue;
						}
						final Vector3 pos = GameController.players[nearestSlot].position;
						targetX = pos.x;
						targetY = pos.z;
					} else {
						final Vector3 pos = GameController.players[nearestSlot].position;
						targetX = pos.x;
						targetY = pos.z;
					}
				} else {
					if (targetSlot != -1) {
						substate = 2;
						done = false;
						continue;
					}
					if (nearestSlot != -1) {
						final Vector3 pos = GameController.players[nearestSlot].position;
						targetX = pos.x;
						targetY = pos.z;
					} else {
						targetX = (left + right) / 2;
						targetY = (top + bottom) / 2;
					}
				}
				if (targetX < left) {
					targetX = left;
				} else if (targetX > right) {
					targetX = right;
				}
				if (targetY > bottom) {
					targetY = bottom;
				} else if (targetY < top) {
					targetY = top;
				}
				arrivalRadius = 10670;
				slowRadius = 6593;
				modeParam = -1;
				continue;
			}
			case 2: {
				if (KickController.mode != 2) {
					boolean inBounds = false;
					if (GameMain.isValidPlayerIndex(targetSlot)) {
						final Vector3 pos = GameController.players[targetSlot].position;
						final int px = pos.x;
						final int yPos = pos.z;
						if (px <= right && px >= left && yPos <= bottom && yPos >= top) {
							inBounds = true;
						}
					}
					if (inBounds) {
						if (GameController.players[targetSlot].behavior.mode != 13) {
							if (engaged) {
								planMove(8, 0);
								return true;
							}
						}
						// This recheck runs when bit 3 of stateTicks changes on the next tick,
						// once every 8 ticks (7, 15, 23 and so on). A receiver taken by another
						// teammate sends the unit back to substate 1.
						if ((stateTicks & 0x8) != ((stateTicks + 1) & 0x8)) {
							if (GameController.nearestMate[targetSlot] != unit.slotIndex) {
								if (GameController.nearestMate[targetSlot] != -1) {
									targetSlot = findTargetInBounds();
									if (selectNearestUnit()) {
										if (GameController.nearestMate[targetSlot] != -1) {
											if (GameController.nearestMate[targetSlot] != unit.slotIndex) {
												substate = 1;
												continue;
											}
										}
									}
								}
							}
						}
					} else {
						if (engaged) {
							planMove(8, 0);
							return true;
						}
						substate = 1;
						continue;
					}
				}
				final Vector3 pos = GameController.players[targetSlot].position;
				targetX = pos.x;
				targetY = pos.z + pathOffset(targetSlot);
				modeParam = targetSlot;
				continue;
			}
			}
		}
		return true;
	}

	/**
	 * State 11 covers a box like state 10, but also treats a receiver with no matched defender as
	 * free and otherwise aims at the deepest uncovered blocker from findDeepestReceivers.
	 */
	private final boolean chaseFixedTarget() {
		if (checkB != SplashCanvas.keyTable[15]) {
			return false;
		}
		final int left = boundLeft;
		final int right = boundRight;
		final int bottom = boundBottom;
		final int top = boundTop;
		if (waitTicks != 0) {
			--waitTicks;
			final Vector3 pos = GameController.players[targetSlot].position;
			targetX = pos.x;
			targetY = pos.z;
			return true;
		}
		boolean done = false;
		mode = 6;
		while (!done) {
			done = true;
			switch (substate) {
			case 0: {
				targetSlot = -1;
				substate = 1;
				modeParam = -1;
				done = false;
				continue;
			}
			case 1: {
				targetSlot = findTargetInBounds();
				if (targetSlot != -1) {
					if ((GameController.nearestMate[targetSlot] == unit.slotIndex
							|| GameController.nearestMate[targetSlot] == -1)
							|| GameController.defenderSlots[GameController.players[targetSlot].receiverIndex] == -1) {
						substate = 2;
						done = false;
						continue;
					}
				}
				findDeepestReceivers(searchResult);
				final int deepestUncovered = searchResult.offsetY;
				final int deepest = searchResult.offsetX;
				if (deepestUncovered == -1) {
					if (targetSlot != -1) {
						substate = 2;
						done = false;
						continue;
					}
					if (deepest != -1) {
						targetX = GameController.players[deepest].position.x;
						targetY = GameController.players[deepest].position.z;
						// When that receiver is past boundBottom and outside the box in x, a
						// blocker reported by selectNearestUnit replaces it.
						if (targetY > bottom) {
							if (targetX < left || targetX > right) {
								if (selectNearestUnit()) {
									final Vector3 pos = GameController.players[nearest.offsetX].position;
									targetX = pos.x;
									targetY = pos.z;
								}
							}
						}
					} else {
						targetX = (left + right) / 2;
						targetY = bottom;
					}
				} else {
					targetX = GameController.players[deepestUncovered].position.x;
					targetY = GameController.players[deepestUncovered].position.z;
					if (targetY > bottom) {
						if (targetX < left || targetX > right) {
							if (selectNearestUnit()) {
								final Vector3 pos = GameController.players[nearest.offsetX].position;
								targetX = pos.x;
								targetY = pos.z;
							}
						}
					}
				}
				if (targetX < left) {
					targetX = left;
				} else if (targetX > right) {
					targetX = right;
				}
				if (targetY < top) {
					targetY = top;
				} else if (targetY > bottom) {
					targetY = bottom;
				}
				arrivalRadius = 10670;
				slowRadius = 6593;
				modeParam = -1;
				continue;
			}
			case 2: {
				if (KickController.mode != 2) {
					// Every 8 ticks, if no teammate lists the receiver in nearestMate, the pass
					// ends without refreshing the target this tick.
					if (stateTicks % 8 == 0) {
						int mateSlot = unit.teamSide * 11;
						final int end = mateSlot + 11;
						while (mateSlot != end) {
							if (GameController.nearestMate[mateSlot] == targetSlot) {
								break;
							}
							++mateSlot;
						}
						if (mateSlot == end) {
							continue;
						}
						targetSlot = findTargetInBounds();
						if (targetSlot == -1) {
							if (engaged) {
								planMove(8, 0);
								return true;
							}
							substate = 1;
							continue;
						}
						if (GameController.players[targetSlot].behavior.mode != 13) {
							if (engaged) {
								planMove(8, 0);
								return true;
							}
						}
					}
				}
				final Vector3 pos = GameController.players[targetSlot].position;
				targetX = pos.x;
				// pathOffset negates in state 11 and this subtraction negates again, so the shift
				// has the same sign as in state 10.
				targetY = pos.z - pathOffset(targetSlot);
				modeParam = targetSlot;
				continue;
			}
			}
		}
		return true;
	}

	/**
	 * State 12 on kicks. The side without possession sends its slot 0 to the ball in kick mode 32.
	 * Its others then keep x and take the smaller of their own z and slot 0's z, go to the kick
	 * target in mode 64, and otherwise head for the ball.
	 */
	private final boolean returnToBase() {
		if (checkC != SplashCanvas.keyTable[16]) {
			return false;
		}
		if (unit.teamSide != Config.possession) {
			if (unit.slotIndex % 11 == 0) {
				if (stateTicks >= 0 && KickController.mode == 32) {
					targetX = KickController.ballPos.x;
					targetY = KickController.ballPos.z;
				} else {
					targetX = unit.position.x;
					targetY = unit.position.z;
				}
			} else if (KickController.mode == 32) {
				final Vector3 pos = GameController.players[unit.teamSide * 11].position;
				targetX = unit.position.x;
				if (pos.z < unit.position.z) {
					targetY = pos.z;
				} else {
					targetY = unit.position.z;
				}
			} else if (KickController.mode == 64) {
				targetX = KickController.targetX;
				targetY = KickController.targetY;
			} else {
				targetX = KickController.ballPos.x;
				targetY = KickController.ballPos.z;
			}
		} else {
			// On the possessing side, slot 0 and all units in mode 32 hold unless the kick is
			// onside: then mode 32 waits 2880 past the line, otherwise they go to the kick target.
			// Others move to state 3 and rerun the loop.
			if (unit.slotIndex % 11 == 0 || KickController.mode == 32) {
				if (!GameController.isOnsideKick()) {
					targetX = unit.position.x;
					targetY = unit.position.z;
				} else if (KickController.mode == 32) {
					targetX = unit.position.x;
					targetY = Config.lineOfScrimmage + 2880;
					arrivalRadius = 0;
					slowRadius = 0;
				} else {
					targetX = KickController.targetX;
					targetY = KickController.targetY;
				}
			} else {
				setState(3);
				return false;
			}
		}
		return true;
	}

	/**
	 * Hands back to state 2 when the target is within 288 of lineOfScrimmage, or within 1440 of it and
	 * 288 of this unit in x while off-center.
	 */
	private final boolean retreat() {
		if (checkB != SplashCanvas.keyTable[15]) {
			return false;
		}
		int target = -1;
		// The reference is the active player while someone holds the ball, otherwise the kick
		// target.
		target = (GameController.hasTarget ? GameController.activePlayerIndex : KickController.target);
		if (!GameMain.isValidPlayerIndex(target)) {
			setState(2);
			return false;
		}
		final Vector3 pos = GameController.players[target].position;
		final int px;
		int dx;
		if ((dx = (px = pos.x) - Config.ballX) < 0) {
			dx = -dx;
		}
		// nearFlag is true within 1440 in x of ballX.
		final boolean nearFlag = dx < 1440;
		int dy;
		if ((dy = pos.z - Config.lineOfScrimmage) < 288) {
			setState(2);
			return false;
		}
		int dxFromMe;
		if ((dxFromMe = unit.position.x - px) < 0) {
			dxFromMe = -dxFromMe;
		}
		if (!nearFlag) {
			if (dy < 1440 && dxFromMe < 288) {
				setState(2);
				return false;
			}
		}
		targetX = KickController.ballPos.x;
		// The gap is clamped between 288 (192 when off-center) and 1440. For example, dy 5000 puts
		// the target at lineOfScrimmage - 1440.
		int span = dy;
		if (nearFlag && span < 288) {
			span = 288;
		}
		if (!nearFlag && span < 192) {
			span = 192;
		}
		if (span > 1440) {
			span = 1440;
		}
		targetY = Config.lineOfScrimmage - span;
		return true;
	}

	/**
	 * Scans the 11 opposing slots, skipping unavailable ones, and returns the nearest or -1. With
	 * onlyAhead, z is multiplied by +1 for the offense side and -1 otherwise, and only smaller
	 * signed z counts, so ahead is negative z for the offense. Ties keep the lower slot.
	 */
	private final int findNearestEnemy(final boolean onlyAhead) {
		if (checkC != SplashCanvas.keyTable[16]) {
			return 0;
		}
		final int sign = (unit.teamSide == GameController.offenseSide) ? 1 : -1;
		int best = -1;
		int bestDist = 0;
		int first;
		final int last = (first = (unit.teamSide ^ 0x1) * 11) + 11 - 1;
		for (int slot = first; slot <= last; ++slot) {
			if (!GameController.players[slot].available) {
				continue;
			}
			if (onlyAhead && GameController.players[slot].position.z * sign >= unit.position.z * sign) {
				continue;
			}
			final int dist = unit.distanceSqToPlayer(slot);
			if (best == -1 || dist < bestDist) {
				best = slot;
				bestDist = dist;
			}
		}
		return best;
	}

	/**
	 * Returns a blocker index from 0 to 3, not a player slot, or -2 when none qualifies. A single
	 * flag bit sets the minimum depth past lineOfScrimmage a candidate must have reached.
	 */
	private static final int findDeepestOpenSlot() {
		if (checkB != SplashCanvas.keyTable[15]) {
			return 0;
		}
		int best = -2;
		int bestY = 0;
		for (int receiver = 0; receiver < 4; ++receiver) {
			PlayerUnit candidate;
			// Blockers with any pressureLevel other than 0 are skipped.
			if (GameController.blockerSlots[receiver] == -1
					|| (candidate = GameController.players[GameController.blockerSlots[receiver]]).pressureLevel() != 0) {
				continue;
			}
			// Bit 26 needs 5760 beyond the line toward negative z, bit 25 4320, bit 24 2880, bit
			// 23 1152, and bit 22 only not past the line. A bit-24 blocker at lineOfScrimmage -
			// 3000 qualifies; at - 2000 it does not.
			switch (candidate.stateFlags & 0x7c00000) {
			case 67108864: {
				if (Config.lineOfScrimmage - candidate.position.z < 5760) {
					continue;
				}
				break;
			}
			case 33554432: {
				if (Config.lineOfScrimmage - candidate.position.z < 4320) {
					continue;
				}
				break;
			}
			case 16777216: {
				if (Config.lineOfScrimmage - candidate.position.z < 2880) {
					continue;
				}
				break;
			}
			case 8388608: {
				if (Config.lineOfScrimmage - candidate.position.z < 1152) {
					continue;
				}
				break;
			}
			case 4194304: {
				if (candidate.position.z > Config.lineOfScrimmage) {
					continue;
				}
				break;
			}
			}
			// Among qualifiers the smallest z wins, and ties keep the earlier index.
			if (best == -2 || candidate.position.z < bestY) {
				bestY = candidate.position.z;
				best = receiver;
			}
		}
		return best;
	}

	/**
	 * Each blocker whose pressureLevel is not 2 may replace the pick: the first needs a roll below
	 * 256, the second below 128, the third below 85. Returns a blocker index, or -2.
	 */
	private final int pickRandomUncoveredSlot() {
		if (checkC != SplashCanvas.keyTable[16]) {
			return 0;
		}
		int best = -2;
		int count = 0;
		for (int receiver = 0; receiver < 4; ++receiver) {
			int slot;
			if ((slot = GameController.blockerSlots[receiver]) == -1) {
				continue;
			}
			if (GameController.players[slot].pressureLevel() != 2) {
				final short roll = GameController.randomByte();
				++count;
				if (roll < 256 / count) {
					best = receiver;
				}
			}
		}
		return best;
	}

	/**
	 * Ordering hint against another unit. In state 4 against its matched receiver, or in states 10
	 * and 11 against targetSlot, it returns -1 when this unit has the larger z and 1 otherwise;
	 * for anyone else 0. PlayerUnit.foundPlayer records whether the state-4 match applied.
	 */
	public final int priorityAgainst(final PlayerUnit other) {
		if (checkA != SplashCanvas.keyTable[14]) {
			return 0;
		}
		if (state == 4) {
			if (other.slotIndex == GameController.receiverSlots[unit.receiverIndex]) {
				PlayerUnit.foundPlayer = true;
				if (unit.position.z > other.position.z) {
					return -1;
				}
				return 1;
			}
		}
		PlayerUnit.foundPlayer = false;
		if (state == 10 || state == 11) {
			if (other.slotIndex == targetSlot) {
				if (unit.position.z > other.position.z) {
					return -1;
				}
				return 1;
			}
		}
		return 0;
	}

	/**
	 * When pos would leave the field (|x| beyond 7680 or z below -17280), or re-cross
	 * lineOfScrimmage - 480 from beyond it, this redirects the target and pulls that coordinate of
	 * pos back to the unit's own. Nothing happens without a receiver index or a heading.
	 */
	public final void clampTarget(final Vector3 pos) {
		if (checkA != SplashCanvas.keyTable[14]) {
			return;
		}
		if (unit.receiverIndex == -2) {
			return;
		}
		int facing;
		if ((facing = unit.animator.pendingFrame) == -1) {
			return;
		}
		if (pos.x < -7680) {
			if (facing != 5) {
				if (facing != 7) {
					targetY = unit.position.z;
					targetX = 9600;
					pos.x = unit.position.x;
					return;
				}
			}
			targetX = -7104;
			targetY = -19200;
			pos.x = unit.position.x;
			return;
		}
		if (pos.x > 7680) {
			if (facing != 3) {
				if (facing != 1) {
					targetY = unit.position.z;
					targetX = -9600;
					pos.x = unit.position.x;
					return;
				}
			}
			targetX = 7104;
			targetY = -19200;
			pos.x = unit.position.x;
			return;
		}
		// Past the far end the unit turns back to a random depth 3 to 15 steps of 96 inside -17280
		// and heads for a sideline, picking one at random when facing straight at 0.
		if (pos.z < -17280) {
			targetY = -17280 + GameController.randomRange(3, 15) * 96;
			if (facing == 0) {
				facing = (GameController.randomBoolean() ? 1 : 7);
			}
			if (facing == 1) {
				targetX = 9600;
			} else {
				targetX = -9600;
			}
			pos.z = unit.position.z;
			return;
		}
		// playState 6 allows the re-crossing.
		if (unit.position.z < Config.lineOfScrimmage - 480) {
			if (pos.z > Config.lineOfScrimmage - 480) {
				if (GameController.playState == 6) {
					return;
				}
				targetX = unit.position.x;
				targetY = -19200;
				pos.z = unit.position.z;
			}
		}
	}

	/**
	 * True for an offense-side unit that has reached its state-9 mark after update's one-time
	 * push.
	 */
	public final boolean isSpecial() {
		if (checkC != SplashCanvas.keyTable[16]) {
			return false;
		}
		if (state == 9 && boundRight == 1 && unit.teamSide == GameController.offenseSide && atTarget) {
			return true;
		}
		return false;
	}

	/**
	 * Turns the unit's heading around and completes the exchange that opcode 4122 or attackAt set
	 * up. With boundRight 0 the teammate in boundLeft takes the ball directly within 576,
	 * otherwise it is pitched to it. With boundRight 1 every player of the side without possession
	 * may claim that slot.
	 */
	public final void finishMove() {
		if (checkC != SplashCanvas.keyTable[16]) {
			return;
		}
		unit.animator.pendingFrame = unit.animator.facing + 4 & 7;
		final int targetSlot = boundLeft;
		if (boundRight == 0) {
			final PlayerUnit target = GameController.players[targetSlot];
			final int dist = unit.distanceSqToPlayer(targetSlot);
			unit.playerType = 1;
			if (dist < 331776) {
				GameController.selectPlayer(targetSlot);
				target.catchBall();
				GameController.applyPlayToSide(2);
				return;
			}
			KickController.pitchBall(unit.slotIndex, targetSlot);
			if ((unit.stateFlags & 0x200) != 0x0) {
				unit.clearFlag(512);
			}
		} else {
			int first;
			final int end = (first = (Config.possession ^ 0x1) * 11) + 11;
			for (int slot = first; slot < end; ++slot) {
				GameController.players[slot].behavior.claimTarget(targetSlot);
			}
			// The side's claim value is then halved and capped at 128: 400 becomes 200 and then
			// 128, and 200 becomes 100.
			GameController.claimStrengths[Config.possession ^ 0x1] /= 2;
			if (GameController.claimStrengths[Config.possession ^ 0x1] > 128) {
				GameController.claimStrengths[Config.possession ^ 0x1] = 128;
			}
		}
	}

	/**
	 * Clamps pushOffset to -1440..768 and negates it in state 11. For example, 2000 gives 768, or
	 * -768 in state 11.
	 */
	private final int pathOffset(final int index) {
		if (checkC != SplashCanvas.keyTable[16]) {
			return 0;
		}
		int offset;
		if ((offset = pushOffset) < -1440) {
			offset = -1440;
		} else if (offset > 768) {
			offset = 768;
		}
		return offset * ((state == 11) ? -1 : 1);
	}

	/**
	 * Chooses a lineOfScrimmageX column, with the operand plus 10 as index, and aims at it on the
	 * line in mode 12 and substate 1. In state 1 it changes nothing.
	 */
	private final void setLookTarget(int index) {
		if (checkA != SplashCanvas.keyTable[14]) {
			return;
		}
		index += 10;
		if (state == 1) {
			return;
		}
		int leftDist = 0;
		int rightDist = 0;
		int centerDist;
		// Only when this team's nearest cover of the column is within 574 (329476) are the columns
		// two to each side measured; the center then gets a 36481 (191 squared) penalty.
		if ((centerDist = GameController.getMinDistanceToCover(unit.teamSide, GameController.lineOfScrimmageX[index],
				Config.lineOfScrimmage)) < 329476) {
			leftDist = GameController.getMinDistanceToCover(unit.teamSide, GameController.lineOfScrimmageX[index - 2],
					Config.lineOfScrimmage);
			rightDist = GameController.getMinDistanceToCover(unit.teamSide, GameController.lineOfScrimmageX[index + 2],
					Config.lineOfScrimmage);
			centerDist += 36481;
		}
		// A shift of two moves toward the more open neighbour: right when the left distance is
		// smaller and the index is below 19, otherwise left when the center is closer than the
		// left and the index is above 1.
		if (centerDist < leftDist || centerDist < rightDist) {
			if (leftDist < rightDist && index < 19) {
				index += 2;
			} else if (centerDist < leftDist && index > 1) {
				index -= 2;
			}
		}
		targetX = GameController.lineOfScrimmageX[index];
		targetY = Config.lineOfScrimmage;
		substate = 1;
		mode = 12;
		atTarget = false;
		slowRadius = 6593;
		arrivalRadius = 10670;
	}

	/**
	 * Filters an input direction. 4 becomes 0 for a type-4 unit within 720 of ballX and under 4320
	 * past the line, and for type 1 in substate 6. Type 1 in substate 6 turns 3 and 5 into 7 and
	 * 1. In playState 3 a defender's 0 becomes 4.
	 */
	public final int adjustedDirection(final int dir) {
		if (checkD != SplashCanvas.keyTable[17]) {
			return 0;
		}
		if (dir == 4) {
			if (unit.playerType == 4) {
				if (Math.abs(unit.position.x - Config.ballX) < 720) {
					if (unit.position.z - Config.lineOfScrimmage < 4320) {
						return 0;
					}
				}
			}
			if (unit.playerType == 1) {
				if (substate == 6) {
					return 0;
				}
			}
		}
		if (dir == 5 || dir == 3) {
			if (unit.playerType == 1) {
				if (substate == 6) {
					return dir + 4 & 7;
				}
			}
		}
		if (GameController.playState == 3) {
			if (dir == 0) {
				if (unit.teamSide != GameController.offenseSide) {
					return 4;
				}
			}
		}
		return dir;
	}

	/**
	 * Returns true only when a blocker lies strictly inside the box in x and past boundBottom in
	 * z, storing its slot. Otherwise it stores the blocker nearest the box center whose z lies
	 * strictly between top and bottom, or -1, and returns false.
	 */
	public final boolean selectNearestUnit() {
		if (checkD != SplashCanvas.keyTable[17]) {
			return false;
		}
		// sortIndices starts as the blocker slots and is sorted together with sortDistances.
		System.arraycopy(GameController.blockerSlots, 0, sortIndices, 0, 4);
		final int left = boundLeft;
		final int right = boundRight;
		final int bottom = boundBottom;
		final int top = boundTop;
		center.offsetX = (left + right) / 2;
		center.offsetY = (top + bottom) / 2;
		for (int slot = 0; slot != 4; ++slot) {
			if (GameController.blockerSlots[slot] == -1) {
				continue;
			}
			final Vector3 pos;
			if ((pos = GameController.players[GameController.blockerSlots[slot]].position).x <= left
					|| pos.x >= right || pos.z <= bottom) {
				continue;
			}
			nearest.offsetX = GameController.blockerSlots[slot];
			return true;
		}
		// Empty slots get distance -1, sort to the front, and are skipped below.
		for (int slot = 0; slot != 4; ++slot) {
			if (GameController.blockerSlots[slot] != -1) {
				sortDistances[slot] = GameController.players[GameController.blockerSlots[slot]]
						.distanceSqToPoint(center);
			} else {
				sortDistances[slot] = -1;
			}
		}
		for (int slot = 0; slot != 4; ++slot) {
			for (int other = slot + 1; other != 4; ++other) {
				if (sortDistances[slot] > sortDistances[other]) {
					final int tempDist = sortDistances[slot];
					sortDistances[slot] = sortDistances[other];
					sortDistances[other] = tempDist;
					final int tempIndex = sortIndices[slot];
					sortIndices[slot] = sortIndices[other];
					sortIndices[other] = tempIndex;
				}
			}
		}
		for (int slot = 0; slot != 4; ++slot) {
			int yPos;
			if (sortIndices[slot] == -1 || (yPos = GameController.players[sortIndices[slot]].position.z) <= top
					|| yPos >= bottom) {
				continue;
			}
			nearest.offsetX = sortIndices[slot];
			return false;
		}
		nearest.offsetX = -1;
		return false;
	}

	/**
	 * True in state 3 substate 6, the substate that keeps the target at or past the line.
	 */
	public final boolean isWaitingAtTarget() {
		if (checkA != SplashCanvas.keyTable[14]) {
			return false;
		}
		if (state == 3) {
			if (substate == 6) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ignored for an engaged unit. modeParam holds the third argument, which chaseUnit passes to
	 * PlayScreen.releaseSubstitute while mode is still 10.
	 */
	public final void setTarget(final int tx, final int ty, final int timer) {
		if (checkD != SplashCanvas.keyTable[17]) {
			return;
		}
		if (unit.engaged) {
			return;
		}
		targetX = tx;
		targetY = ty;
		mode = 10;
		modeParam = timer;
	}

	/**
	 * In state 3 substate 4 returns modeParam: -1 until aimByFacing picks a unit, then that unit's
	 * slot. Otherwise -1.
	 */
	public final int pendingValue() {
		if (checkD != SplashCanvas.keyTable[17]) {
			return 0;
		}
		if (state == 3) {
			if (substate == 4) {
				return modeParam;
			}
		}
		return -1;
	}

	/**
	 * True only for a unit that is not engaged, in state 3 substate 0, and not following a unit in
	 * mode 9.
	 */
	public final boolean isReady() {
		if (checkB != SplashCanvas.keyTable[15]) {
			return false;
		}
		if (!unit.engaged) {
			if (state == 3) {
				if (substate == 0) {
					if (mode != 9) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
