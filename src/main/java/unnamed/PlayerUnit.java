/*
 * Models one of the 22 on-field players. Slots 0–10 are team 0 and 11–21 are team 1, and all of
 * them are held in GameController.players. Each frame updatePlayer sends queued or held input to
 * handleInput (press) or pressButton (release), advances engagement timers in updateDecision, runs
 * the animator script, and then calls updateMovement. updateMovement clamps the step to the field
 * and to a behaviour target, and uses checkPathBlocked to find contacts. resolveInteraction,
 * resolveDuel, resolveBallContest or resolveCollision settle those contacts with weighted random
 * rolls. Engaged players point at each other through targetIndex, and the static Vector and int[]
 * fields are shared scratch buffers that each call overwrites.
 */
package unnamed;

public final class PlayerUnit {
   /**
    * Role code that picks the handleInput branch (1, 3, 4, 6) and the contact rules in
    * updateMovement and checkPathBlocked. catchBall sets 3 or 4, startSlide sets 6, and switchTo
    * sets 1.
    */
   public int playerType = 0;
   /**
    * Engagement mode, set within this class through setAiMode: 0 is free, 1 and 2 are engaged with
    * the player at targetIndex, and 3 is a recovery countdown run by updateDecision.
    */
   public int aiMode = 0;
   /**
    * Bit 1 marks the member of an engaged pair that drives the contest in updateDecision.
    * setAiMode clears it, so the pairing code sets it on the attacker only after changing modes.
    */
   public int actionFlags = 0;
   /**
    * Slot of the engaged partner, or -1. setAiMode resets it, so pairing code must assign it after
    * calling setAiMode, and code that needs the partner must read it before.
    */
   public int targetIndex = -1;
   /**
    * Counts frames until the next contest in modes 1 and 2. In mode 3 it is the recovery
    * countdown.
    */
   public int modeTimer;
   /**
    * Catch level fixed at the throw, or -1 to compute it live. computeCatchChance returns it
    * unchanged while it is set, and updatePlayer clears it once GameController.hasTarget is true.
    */
   public int catchChanceAtThrow = -1;
   /**
    * Index into GameController.players. It stays -1 until activate assigns it.
    */
   public int slotIndex;
   /**
    * setReceiverIndex stores only values below 4 and writes -2 for anything else.
    */
   public int receiverIndex = -2;
   /**
    * Frames left before a released direction makes the player stand. pressButton starts it and
    * updatePlayer counts it down.
    */
   public int waitTimer = 0;
   /**
    * Push code 1, 2 or 3, read by setupPosition and setFacing to choose directions. updatePlayer
    * clears it when pushTimer counts down to 0.
    */
   public int pushDirection;
   public int pushTimer;
   /**
    * Direction that setFacing chooses for an engaged attacker, or -1 when it chooses none.
    */
   public int nextDirection = -1;
   /**
    * 0 for slots below 11 and 1 otherwise. Opponents are always the 11 slots starting at (teamSide
    * ^ 1) * 11.
    */
   public int teamSide;
   /**
    * Consecutive frames spent engaged. It is reset to 0 on any frame that is not engaged, and 15
    * or more changes contest outcomes in resolveInteraction and updateDecision.
    */
   public short engagedFrames;
   /**
    * Bit set changed through setFlag and clearFlag. Bits 4 and 2097152 limit computeCatchChance
    * near the line, bit 2 allows resolveDuel, and bit 512 toggles the highlight.
    */
   public int stateFlags;
   /**
    * Derived from aiMode by setAiMode: true only in modes 1 and 2. available is true only in mode
    * 0.
    */
   public boolean engaged = false;
   public boolean available = true;
   public boolean aiControlled;
   /**
    * activate sets it false. The progressSpot, play-end and movement bonuses in updatePlayer and
    * computeVelocity apply only while it is true.
    */
   public boolean isActive;
   /**
    * Set by a close, well-aimed dive in handleInput case 6. resolveInteraction clears it on any
    * outcome other than evade.
    */
   public boolean speedBoost;
   /**
    * Input queued for an AI-controlled player. updatePlayer dispatches it once to handleInput if
    * useDirectAction is true, or to pressButton otherwise, then zeroes it.
    */
   public int pendingInput;
   public boolean useDirectAction;
   public Vector3 position;
   public Vector3 velocity;
   public SpriteAnimator animator;
   public UnitAi behavior;
   public PlayEvent controller;
   public PlayerRatings attributes;
   /**
    * Result of findBestInterceptor, stored when this player catches the ball for the offense.
    */
   public int combatRating;
   public int blockTotal;
   /**
    * Set on the first frame an active player goes past the line of scrimmage, so the side change
    * in updatePlayer runs once until reset clears it.
    */
   public boolean crossedScrimmage;
   /**
    * Outcome flag written by resolveDuel and read by setupPosition and setFacing.
    */
   public boolean hasAdvantage;
   /**
    * Rating lookup tables: walkFrames by awareness in getStanceFrame, speedScale and runFrames by
    * passRating in resolveCollision, normalScale and boostScale by rating in getRatingScale, and
    * staminaRates by speed in getSpeedFactor.
    */
   public static int[] walkFrames;
   public static int[] runFrames;
   public static int[] speedScale;
   public static int[] normalScale;
   public static int[] boostScale;
   public static int[] dodgeFrames;
   public static int[] tackleFrames;
   public static int[] diveFrames;
   public static int[] staminaRates;
   /**
    * Shared scratch objects from here on. Methods write results into them and read them at once,
    * so a caller must copy a value before calling another method that uses the same buffer.
    */
   public static Vector2 targetPoint = new Vector2();
   /**
    * One-element out-parameters for findClosest's best squared distance. updatePlayer, handleInput
    * and pressureLevel each use a separate array, so their results do not overwrite each other.
    */
   public static int[] distanceOut = new int[1];
   public static int[] distanceOut2 = new int[1];
   public static int[] distanceOut3 = new int[1];
   public static Vector2 relativePoint = new Vector2();
   public static Vector2 velocityPoint = new Vector2();
   public static Vector2 nearestPoint = new Vector2();
   /**
    * The two nearest opponent slots from findTwoClosest, copied here so computeCatchChance can
    * loop over them.
    */
   public static int[] targetIds = new int[2];
   public static int[] targetDistance = new int[1];
   /**
    * clampedPos is the proposed next position in updateMovement. The slide, contact, stop and
    * bounce vectors receive the stop and slide points that checkPathBlocked writes.
    */
   public static Vector3 clampedPos = new Vector3();
   public static Vector3 slideStart = new Vector3();
   public static Vector3 slideEnd = new Vector3();
   public static Vector3 otherPos = new Vector3();
   public static Vector3 otherTarget = new Vector3();
   public static Vector2 pairIndex = new Vector2();
   public static Vector3 contactStart = new Vector3();
   public static Vector3 stopReached = new Vector3();
   public static Vector3 bouncePos = new Vector3();
   public static Vector2 collisionHit = new Vector2();
   /**
    * pushOffsetX/Z are added to a carrier's step by the partner's facing. dirOffsetX/Y place
    * paired players around a midpoint by direction.
    */
   public static int[] pushOffsetX;
   public static int[] pushOffsetZ;
   public static int[] dirOffsetX;
   public static int[] dirOffsetY;
   /**
    * Holds the 21 slots other than the player being checked in checkPathBlocked.
    */
   public static int[] otherIds;
   public static Vector2 intersectPoint = new Vector2();
   /**
    * Sized for one team of 11, the most collectNearby can gather. Entries past the returned count
    * are stale.
    */
   public static PlayerUnit[] sortedPlayers = new PlayerUnit[11];
   public static int[] sortDistances = new int[11];
   public static Vector2 offsetPoint = new Vector2();
   /**
    * findBestInterceptor clears it before each priorityAgainst call and reads it afterwards to
    * stop the search early.
    */
   public static boolean foundPlayer;
   // Integrity values; each method only runs while its value matches SplashCanvas.keyTable.
   public static int checkTokenA = 30399;
   public static int checkTokenB = 62567;
   public static int checkTokenC = 50526;
   public static int checkTokenD = 2982;
   public static int checkTokenE = 26980;
   public static int checkTokenF = 14939;

   static {
      otherIds = new int[21];
   }

   /**
    * Leaves slotIndex at -1 and animator, behavior and attributes unset. activate must run before
    * updatePlayer, which dereferences animator and behavior.
    */
   public PlayerUnit() {
      this.actionFlags = 0;
      this.targetIndex = -1;
      this.catchChanceAtThrow = -1;
      this.slotIndex = -1;
      this.receiverIndex = -2;
      this.waitTimer = 0;
      this.pushDirection = 0;
      this.pushTimer = 0;
      this.nextDirection = -1;
      this.engagedFrames = 0;
      this.speedBoost = false;
      this.pendingInput = 0;
      this.useDirectAction = false;
      this.position = new Vector3();
      this.velocity = new Vector3();
   }

   /**
    * Places the player at its kickoff spot for slot and creates the animator and AI on first use.
    * Later calls reuse them, so re-activating only resets position, velocity and control flags.
    * Returns false without changes when the token check fails.
    */
   public final boolean activate(short slot) {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
         return false;
      } else {
         this.slotIndex = slot;
         this.teamSide = this.slotIndex < 11 ? 0 : 1;
         this.aiControlled = true;
         this.isActive = false;
         if (this.animator == null) {
            this.animator = new SpriteAnimator(this);
         }

         // Spreads each team across x by slot: slot 0 gives 1792 × -5 = -8960, slot 5 gives 0, and
         // slot 10 gives 8960.
         this.position.x = 1792 * (this.slotIndex % 11 - 5);
         this.position.y = 0;
         // Team 1 starts at z = 2560 and team 0 at z = -2560, facing each other across z = 0.
         this.position.z = 256 * (this.slotIndex >= 11 ? 10 : -10);
         this.velocity.x = 0;
         this.velocity.y = 0;
         this.velocity.z = 0;
         if (this.behavior == null) {
            this.behavior = new UnitAi(this);
         }

         return true;
      }
   }

   /**
    * Per-frame update. Queued input runs only under AI control; under user control it is polled from the held
    * buttons. The order is decision, script, then movement, and the play-state checks read the
    * position after moving.
    */
   public final void updatePlayer() {
      if (checkTokenD != SplashCanvas.keyTable[11]) {
      } else {
         // Only AI players take queued input. User players are polled from MainCanvas.held, and
         // only while they are not grounded.
         if (this.aiControlled) {
            if (this.pendingInput != 0) {
               if (this.useDirectAction) {
                  this.handleInput(this.pendingInput);
               } else {
                  this.pressButton(this.pendingInput);
               }

               // Cleared after dispatch so each queued input acts exactly once.
               this.pendingInput = 0;
            }
         } else if (!this.animator.isGrounded) {
            // If a direction or action bit is held, the last pressed action is re-sent only when
            // it maps to a direction other than the current pendingFrame, so holding a key does
            // not restart the run script every frame.
            if ((MainCanvas.held & 0xf0ff) != 0) {
               if ((MainCanvas.held & MainCanvas.prevLastPressedAction) != 0 && this.animator.pendingFrame != MainCanvas.keyDirection(MainCanvas.prevLastPressedAction)) {
                  this.handleInput(MainCanvas.prevLastPressedAction);
               }
            } else if (this.animator.pendingFrame != -1 && (this.waitTimer == 0 || !this.aiControlled && (KickController.mode & 448) != 0)) {
               this.pressButton(GameController.bitMasks[this.animator.pendingFrame]);
            }
         }

         // pushDirection lasts exactly pushTimer frames after it is set.
         if (this.pushDirection != 0 && --this.pushTimer == 0) {
            this.pushDirection = 0;
         }

         // Contest timers advance before the script runs, so a contest resolved here changes the
         // scripts that play this frame.
         this.updateDecision();
         // When waitTimer reaches 0 while grounded, it is set back to 1 so the stop is retried
         // every frame until the player is up.
         if (this.waitTimer != 0 && --this.waitTimer == 0) {
            if (this.animator.isGrounded) {
               this.waitTimer = 1;
            } else {
               this.animator.pendingFrame = -1;
               int facing = this.animator.facing;
               // In Config.mode 1 with no kicker chosen, every non-16 position stands facing 4
               // instead of its own facing.
               if (Config.mode == 1 && GameController.kickerIndex == -1 && this.attributes.position != 16) {
                  facing = 4;
               }

               this.animator.setScript(GameController.standScripts[facing]);
            }
         }

         // The script runs before updateMovement, and every play-state check below reads the
         // position after this frame's move.
         this.animator.runScript();
         this.updateMovement();
         // engagedFrames only grows while engaged. A single free frame resets the count that
         // resolveInteraction and updateDecision compare against 15.
         if (this.engaged) {
            ++this.engagedFrames;
         } else {
            this.engagedFrames = 0;
         }

         if (this.catchChanceAtThrow != -1 && GameController.hasTarget) {
            this.catchChanceAtThrow = -1;
         }

         // Everything below applies only while playState is 4.
         if (GameController.playState != 4) {
         } else {
            // An AI runner facing forward, with the nearest available opponent within 576²
            // (331776), dives when deep enough: the offense at z ≤ -13440 facing 7, 0 or 1, the
            // defense at z ≥ 13440 facing 3, 4 or 5.
            if (this.isActive && this.available && this.animator.facing != 2 && this.animator.facing != 6 && this.findClosest(distanceOut, true, false) != -1 && distanceOut[0] < 331776 && this.aiControlled) {
               if (this.teamSide == GameController.offenseSide) {
                  if ((this.animator.facing == 7 || this.animator.facing == 0 || this.animator.facing == 1) && this.position.z <= -13440 && !this.animator.isGrounded) {
                     this.animator.setScript(GameController.fallScripts[24 + this.animator.facing]);
                  }
               } else if ((this.animator.facing == 3 || this.animator.facing == 4 || this.animator.facing == 5) && this.position.z >= 13440 && !this.animator.isGrounded) {
                  this.animator.setScript(GameController.fallScripts[24 + this.animator.facing]);
               }
            }

            // progressSpot tracks the leading active player's depth plus animation progress. The
            // offense keeps the smallest value and the defense the largest.
            if (this.isActive) {
               if (!this.animator.hasFlags() && !this.engaged) {
                  GameController.progressSpot = this.position.z + this.animator.elapsed;
               } else if (this.teamSide == GameController.offenseSide) {
                  if (this.position.z < GameController.progressSpot) {
                     GameController.progressSpot = this.position.z + this.animator.elapsed;
                  }
               } else if (this.position.z > GameController.progressSpot) {
                  GameController.progressSpot = this.position.z + this.animator.elapsed;
               }
            }

            // playInProgress is cleared the first time an active player is inside |z| < 14400,
            // which later turns downState 5 into 9.
            if (this.isActive && GameController.playInProgress && Math.abs(this.position.z) < 14400) {
               GameController.playInProgress = false;
            }

            // Fires once per play because crossedScrimmage stays set, and only when the possession
            // play's kind is not 2.
            if (this.isActive && this.position.z < Config.lineOfScrimmage && GameController.getPossessionPlay().kind != 2 && !this.crossedScrimmage) {
               this.crossedScrimmage = true;
               GameController.finalizePlayerStates();
               GameController.applyPlayToSide(2);
               MatchOverlay.setMarkersEnabled(false);
            }

            // When a type-4 player first moves more than 960 from Config.ballX, carrierOutside is
            // set. Each teammate then gets onAnimationEnd(0, 0), which zeroes modeTimer for those
            // in mode 1 so their contests fire next frame.
            if (this.playerType == 4 && GameController.carrierOutside == 0 && !this.isNearCenter()) {
               GameController.carrierOutside = 1;
               int first = this.teamSide * 11;
               int last = first + 11;

               for(int slot = first; slot < last; ++slot) {
                  GameController.players[slot].onAnimationEnd(0, 0);
               }
            }

            // The same ±7680 / ±17280 box as isInsideField. Crossing it ends the down, except on
            // playEndType 6.
            if (this.isActive && (this.position.x < -7680 || this.position.x > 7680 || this.position.z < -17280 || this.position.z > 17280)) {
               int downState;
               // getOffenseStatus flips the sign so 14400 means the far end for either offense.
               // Example: z = -15000 with status -1 gives 15000 ≥ 14400, so downState is 5.
               if (this.position.z * GameController.getOffenseStatus() >= 14400) {
                  downState = 5;
               } else {
                  downState = 1;
               }

               if (downState == 5 && GameController.playInProgress) {
                  downState = 9;
               }

               if (GameController.playEndType != 6) {
                  GameController.setPlayEnd(downState, this.position.x, GameController.progressSpot);
               }
            }

            int relativeKick = GameController.progressSpot;
            // progressSpot is flipped to the user team's view so the ±14400 tests below mean the same
            // thing for either side.
            if (GameController.offenseSide != Config.possession) {
               relativeKick = -relativeKick;
            }

            // Animator flag 2 on an active player ends the down: 3 normally, or 5 (9 while
            // playInProgress) when the flipped spot is at 14400 or beyond.
            if (this.isActive && (this.animator.flags & 2) != 0) {
               int downState = 3;
               if (relativeKick >= 14400) {
                  downState = 5;
               }

               if (downState == 5 && GameController.playInProgress) {
                  downState = 9;
               }

               // For a plain downState 3 while messageType is 4, the message player is credited as
               // tackler.
               if (downState == 3 && GameController.messageType == 4) {
                  GameController.tackledByIndex = GameController.messagePlayer.slotIndex;
               }

               GameController.setPlayEnd(downState, this.position.x, GameController.progressSpot);
            }

            // A flipped spot at -14400 or below ends the play with type 4. The spot is clamped
            // first, and a standing offensive carrier gets script 130.
            if (this.isActive && relativeKick <= -14400) {
               MidiPlayer.playTrack(5111813);
               // progressSpot is clamped to ±14400 before it is passed on.
               if (GameController.progressSpot > 14400) {
                  GameController.progressSpot = 14400;
               }

               if (GameController.progressSpot < -14400) {
                  GameController.progressSpot = -14400;
               }

               GameController.setPlayEnd(4, this.position.x, GameController.progressSpot);
               GameController.rusherIndex = this.slotIndex;
               if (this.teamSide == GameController.offenseSide && !this.animator.isGrounded) {
                  this.animator.setScript(130);
               }
            }

            // An active player stops being the selected player.
            if (this.isActive && GameController.selectedPlayerIndex == this.slotIndex) {
               GameController.selectedPlayerIndex = -1;
            }

            // A type-5 player within 384² (147456) of the active player, while the carrier's
            // animator has flag 1024, becomes the kicker and triggers the field-goal kick.
            if (this.playerType == 5 && GameController.hasTarget) {
               int distance = this.distanceSqToPlayer(GameController.activePlayerIndex);
               if (distance < 147456 && (GameController.getBallCarrier().animator.flags & 1024) != 0) {
                  GameController.kickerIndex = this.slotIndex;
                  KickController.kickFieldGoal();
               }
            }

         }
      }
   }

   /**
    * Handles a key press. Direction bits (mask 0xf0ff) turn the player and start a run or shuffle.
    * Any other input, or any input in pass mode, goes to the playerType action branch. A grounded
    * player ignores input unless it holds the ball in aiMode 1.
    */
   public final void handleInput(int input) {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
         return;
      }

      if ((GameController.ballHolderIndex != this.slotIndex || this.aiMode != 1) && this.animator.isGrounded) {
         return;
      }

      int buttonCheck = 0;
      if ((input & 0xf0ff) != 0) {
         buttonCheck = 1;
      }

      // Pass mode sends even direction keys to the action branch, where the quarterback case maps
      // them to receivers.
      if (GameController.passMode) {
         buttonCheck = 0;
      }

      if (buttonCheck != 0) {
         int pendingFrame = MainCanvas.keyDirection(input);
         // Pre-snap (playState 3) unselectable players and a chosen play both swallow direction
         // input.
         if (GameController.playState == 3 && !this.isSelectable()) {
         } else if (PlayScreen.playChosen) {
         } else {
            this.waitTimer = 0;
            int prevFacing = this.animator.pendingFrame;
            int direction = pendingFrame;
            this.animator.pendingFrame = pendingFrame;
            // adjustedDirection may change the facing that the run script uses, while pendingFrame
            // keeps the raw key direction.
            this.animator.facing = this.behavior.adjustedDirection(direction);
            // A player waiting at its target shuffles sideways instead of running. Directions 5–7
            // map to 6 and 1–3 map to 2; for 0 or 4 it keeps 2 if the previous pendingFrame was 2,
            // otherwise 6. Example: direction 7 gives 6 and shuffleScripts[1].
            if (this.behavior.isWaitingAtTarget() && GameController.ballHolderIndex != this.slotIndex) {
               if (direction <= 7 && direction > 4) {
                  direction = 6;
               } else if (direction > 0 && direction < 4) {
                  direction = 2;
               } else if (prevFacing == 2) {
                  direction = 2;
               } else {
                  direction = 6;
               }

               this.animator.pendingFrame = direction;
               this.animator.facing = direction;
               this.animator.setScript(GameController.shuffleScripts[direction == 2 ? 0 : 1]);
            } else {
               // In mode 1 only directions within one step of the partner's facing start a run.
               // tryBreakOff treats those same directions as breaking away.
               if (this.aiMode != 1 || this.isAdjacentDirection(direction)) {
                  this.animator.setScript(GameController.runScripts[this.animator.facing]);
               }

            }
         }
      } else {
         // A type-4 player is demoted to runner (3) when the current play's purpose has none of
         // the bits 2, 4, 32 or 64.
         if (this.playerType == 4 && (PlayScreen.currentPlay.purpose & 6) == 0 && (PlayScreen.currentPlay.purpose & 32) == 0 && (PlayScreen.currentPlay.purpose & 64) == 0) {
            this.playerType = 3;
         }

         switch(this.playerType) {
         case 1:
            // Either bit of 65792 (256 or 65536) is the action that triggers dives, jukes and
            // passes below.
            if ((input & 65792) != 0) {
               this.animator.setScript(GameController.fallScripts[24 + this.animator.facing]);
            }
            break;
         case 3:
            if (this.animator.isGrounded) {
               return;
            }

            if ((input & 65792) == 0) {
               return;
            }

            if (!this.engaged) {
               // 147 marks no script chosen, and such a press leaves the animation unchanged.
               int useDefaultScript = 147;
               int dir = this.animator.facing;
               // Near the opponent's end (|z| past 13440) and facing toward it, the runner dives
               // instead of juking.
               if (this.teamSide == GameController.offenseSide && this.position.z < -13440 && (dir == 7 || dir == 0 || dir == 1) || this.teamSide != GameController.offenseSide && this.position.z > 13440 && (dir == 5 || dir == 4 || dir == 3)) {
                  useDefaultScript = GameController.fallScripts[dir + 24];
               } else {
                  switch(this.animator.facing) {
                  case 0:
                  case 1:
                  case 2:
                  case 6:
                  case 7:
                     // For a forward or side facing, the nearest opponent within 768² (589824)
                     // directly to side 2 or 6 of a user-team offense picks the sidestep 127 or
                     // 126. Otherwise a random half of jukeScripts is used (facing or facing + 8).
                     int playerDir = this.directionToPlayer(this.findClosest(distanceOut2, false, false));
                     if (distanceOut2[0] < 589824 && GameController.offenseSide == Config.possession && (playerDir == 2 || playerDir == 6)) {
                        if (playerDir == 2) {
                           useDefaultScript = 127;
                        } else {
                           useDefaultScript = 126;
                        }
                     } else {
                        useDefaultScript = GameController.jukeScripts[this.animator.facing + (GameController.randomBoolean() ? 0 : 8)];
                     }
                     break;
                  case 3:
                  case 4:
                  case 5:
                     useDefaultScript = GameController.jukeScripts[this.animator.facing + (GameController.randomBoolean() ? 0 : 8)];
                     break;
                  default:
                     break;
                  }
               }

               if (useDefaultScript != 147) {
                  // A juke from a standstill keeps moving in the current facing.
                  if (this.animator.pendingFrame == -1) {
                     this.animator.pendingFrame = this.animator.facing;
                  }

                  this.animator.setScript(useDefaultScript);
               }
            }
            break;
         case 4:
            System.out.println("key down QB");
            if (this.animator.isGrounded) {
               return;
            }

            if (this.aiMode == 3) {
               return;
            }

            // Home-team (possession 0) passing is handled here only when isHumanControlled is
            // false.
            if (GameController.isHumanControlled && Config.possession == 0) {
               return;
            }

            boolean homeTeam = false;
            int target = -1;
            if (Config.possession == 0) {
               homeTeam = true;
            }

            if (homeTeam) {
               // The first action press on the home team only enters pass mode. Later presses in
               // pass mode map key groups to blockerSlots 0–3.
               if (!GameController.passMode && (MainCanvas.prevLastPressedKey == 65536 || MainCanvas.prevLastPressedKey == 256)) {
                  GameController.enterPassMode();
                  return;
               }

               if (GameController.passMode) {
                  if ((input & 65792) != 0) {
                     target = GameController.blockerSlots[0];
                  } else if ((input & 4097) != 0) {
                     target = GameController.blockerSlots[0];
                  } else if ((input & 0x8040) != 0) {
                     target = GameController.blockerSlots[1];
                  } else if ((input & 8196) != 0) {
                     target = GameController.blockerSlots[2];
                  } else if ((input & 16400) != 0) {
                     target = GameController.blockerSlots[3];
                  }
               }
            }

            // Away-team presses on any of the bits 256, 512, 1024 or 2048 all target
            // blockerSlots[0].
            if ((input & 256) != 0) {
               if (!homeTeam) {
                  target = GameController.blockerSlots[0];
               }
            } else if ((input & 512) != 0) {
               if (!homeTeam) {
                  target = GameController.blockerSlots[0];
               }
            } else if ((input & 1024) != 0) {
               if (!homeTeam) {
                  target = GameController.blockerSlots[0];
               }
            } else if ((input & 2048) != 0 && !homeTeam) {
               target = GameController.blockerSlots[0];
            }

            if (target != -1) {
               this.switchTo(target);
            }
            break;
         case 6:
            if (this.animator.isGrounded) {
               return;
            }

            if ((input & 65792) != 0) {
               // In KickController mode 2 within 1440² (2073600) of the ball, the action plays the
               // catch or swat animation instead of diving.
               if (KickController.mode == 2 && this.distanceSqToBall() <= 2073600) {
                  this.playCatchAnimation();
                  return;
               }

               int frame;
               if ((frame = this.animator.pendingFrame) == -1) {
                  frame = this.animator.facing;
               }

               if (GameMain.isValidPlayerIndex(GameController.activePlayerIndex)) {
                  int dirIndex = this.directionToPlayer(GameController.activePlayerIndex);
                  int dist = this.distanceSqToPlayer(GameController.activePlayerIndex);
                  // The dive snaps toward the active player if they are within 1440 and at most
                  // two direction steps from the current frame. Example: frame 1 and direction 7
                  // give (1 - 7 + 8) % 8 = 2, so it snaps.
                  if (dist < 2073600 && ((dirIndex - frame + 8) % 8 <= 2 || (frame - dirIndex + 8) % 8 <= 2)) {
                     this.animator.pendingFrame = dirIndex;
                     this.animator.facing = dirIndex;
                     // Within 864² (746496) and one step, the dive also sets speedBoost, which
                     // resolveInteraction reads on the next contact.
                     if (dist < 746496 && ((dirIndex - frame + 8) % 8 <= 1 || (frame - dirIndex + 8) % 8 <= 1)) {
                        this.speedBoost = true;
                     }

                     frame = dirIndex;
                  }
               }

               // Uses the dive set at offset 24 during a live play and the set at 32 otherwise.
               this.animator.setScript(GameController.fallScripts[frame + (GameController.isPlayLive() ? 24 : 32)]);
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Throws from this player to target. It does nothing unless target is on the same team. The
    * passer gets planMove(3) and the receiver planMove(4), the passer becomes type 1, and an
    * engaged passer is released from its partner.
    */
   public final void switchTo(int target) {
      if (checkTokenC != SplashCanvas.keyTable[10]) {
      } else {
         if (GameController.passMode) {
            GameController.leavePassMode();
         }

         if (this.teamSide != GameController.players[target].teamSide) {
         } else {
            GameController.setActivePlayer(-1);
            if (GameController.ballHolderIndex == this.slotIndex) {
               GameController.setHighlightedPlayer(-1);
            }

            this.behavior.planMove(3, 0);
            GameController.players[target].behavior.planMove(4, 0);
            KickController.passBall(this.slotIndex, target);
            MatchOverlay.setMarkersEnabled(false);
            this.playerType = 1;
            MatchOverlay.showPlayerName(target);
            if (this.engaged) {
               this.animator.setScript(GameController.grappleScripts[this.animator.facing]);
               // The partner is reset before this player, because setAiMode on this player clears
               // targetIndex.
               GameController.players[this.targetIndex].setAiMode(0);
               this.setAiMode(0);
            }
         }
      }
   }

   /**
    * Releasing the current direction starts the stop timer: 1 frame in KickController modes 448,
    * otherwise 4. Under AI control, or for the quarterback, the player instead stands facing their own goal
    * direction.
    */
   public final void pressButton(int input) {
      // Only a release whose direction equals the current pendingFrame acts, so releasing a stale
      // key does nothing. A grounded player ignores releases.
      if (checkTokenF != SplashCanvas.keyTable[13]) {
      } else if (this.animator.isGrounded) {
      } else {
         int slot;
         if ((input & 0xf0ff) != 0 && (slot = MainCanvas.keyDirection(input)) == this.animator.pendingFrame) {
            if (!this.aiControlled && this.playerType != 4 && GameController.playState != 3) {
               if (!this.aiControlled && (KickController.mode & 448) != 0) {
                  this.waitTimer = 1;
               } else {
                  this.waitTimer = 4;
               }
            } else {
               // The standing facing is 0 for the user's team (Config.possession) and 4 for the
               // other, and AI players pre-snap get script 18.
               int dir = this.teamSide == Config.possession ? 0 : 4;
               this.animator.pendingFrame = -1;
               this.animator.facing = dir;
               if (this.aiControlled && GameController.playState == 3) {
                  this.animator.setScript(18);
               } else {
                  this.animator.setScript(GameController.standScripts[dir]);
               }
            }
         }

      }
   }

   /**
    * Sets the mode and derives engaged and available from it. It always clears actionFlags,
    * modeTimer and targetIndex, so callers pairing two players set targetIndex afterwards.
    */
   public final void setAiMode(int mode) {
      if (checkTokenF != SplashCanvas.keyTable[13]) {
      } else {
         this.actionFlags = 0;
         this.modeTimer = 0;
         this.aiMode = mode;
         if (this.aiMode == 0) {
            this.available = true;
            this.engaged = false;
         } else if (this.aiMode == 1 || this.aiMode == 2) {
            this.available = false;
            this.engaged = true;
         } else {
            this.available = false;
            this.engaged = false;
         }

         this.targetIndex = -1;
      }
   }

   public final void setReceiverIndex(int index) {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
      } else {
         if (index < 4) {
            this.receiverIndex = index;
         } else {
            this.receiverIndex = -2;
         }

      }
   }

   /**
    * Clears per-play state before the next down and hands field to the behaviour as planMove(1,
    * field). setAiMode(0) also frees any engagement.
    */
   public final void reset(int field) {
      if (checkTokenD != SplashCanvas.keyTable[11]) {
      } else {
         this.crossedScrimmage = false;
         this.pushDirection = 0;
         this.targetIndex = -1;
         this.setAiMode(0);
         this.waitTimer = 0;
         this.catchChanceAtThrow = -1;
         this.engagedFrames = 0;
         this.pendingInput = 0;
         this.useDirectAction = false;
         this.speedBoost = false;
         this.behavior.planMove(1, field);
      }
   }

   /**
    * While the last pressed action is still held, the player is taken under user control and the
    * action is dispatched. Otherwise only GameController.isHumanControlled is set true.
    */
   public final void handleBallControl() {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
      } else {
         if ((MainCanvas.held & MainCanvas.prevLastPressedAction) != 0) {
            this.handleInput(MainCanvas.prevLastPressedAction);
            this.aiControlled = false;
            this.behavior.mode = 1;
            GameController.isHumanControlled = false;
            return;
         }

         GameController.isHumanControlled = true;
      }

   }

   /**
    * Sends a release through pressButton for each held bit in 0xf0ff before handing control to the
    * AI. aiControlled is still false during those calls, so the user-release timing applies.
    */
   public final void releaseToAi() {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
      } else {
         int heldButtons = MainCanvas.held & 0xf0ff;

         // The loop visits all 32 bits: bit becomes 0 after shifting past bit 31.
         for(int bit = 1; bit != 0; bit <<= 1) {
            if ((heldButtons & bit) != 0) {
               this.pressButton(bit);
            }
         }

         this.aiControlled = true;
         this.behavior.mode = 0;
      }
   }

   /**
    * Needs a pendingFrame and does nothing without one. Near a sideline target (|targetX| ≥ 6816),
    * moving toward it within 672 of the target replaces the swat script with 135 on the right
    * (frame 2) or 136 on the left (frame 6).
    */
   public final void playCatchAnimation() {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
      } else {
         int frame;
         if ((frame = this.animator.pendingFrame) == -1) {
         } else {
            int script = GameController.swatScripts[frame];
            int clampX;
            if ((clampX = this.behavior.targetX) >= 6816) {
               if (this.position.x > clampX - 672 && frame == 2) {
                  script = 135;
               }
            } else if (clampX <= -6816 && this.position.x < clampX + 672 && frame == 6) {
               script = 136;
            }

            this.animator.setScript(script);
         }
      }
   }

   /**
    * Records the catch spot as progressSpot and makes the catcher a carrier: type 4 in
    * KickController mode 4, otherwise a runner (3). An offensive runner also ranks defenders
    * through findBestInterceptor.
    */
   public final void catchBall() {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
      } else {
         GameController.progressSpot = this.position.z;
         if (KickController.mode == 4) {
            this.playerType = 4;
         } else {
            this.playerType = 3;
            if (this.teamSide == GameController.offenseSide) {
               this.findBestInterceptor();
            }
         }

         System.out.println("in CatchBall() playerType: " + this.playerType);
      }
   }

   /**
    * Passes this slot to KickController.fumble, ends player states, marks this player type 6 as
    * rusher with fumbleSpot at its z, shows a text resource, plays a track and applies play 6.
    */
   public final void startSlide() {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
      } else {
         KickController.fumble(this.slotIndex);
         GameController.finalizePlayerStates();
         MatchOverlay.setMarkersEnabled(false);
         this.playerType = 6;
         GameController.rusherIndex = this.slotIndex;
         GameController.fumbleSpot = this.position.z;
         MatchOverlay.pendingText = ResourceLoader.readString(192938178);
         MatchOverlay.showText(30);
         MidiPlayer.playTrack(5111819);
         GameController.applyPlayToSide(6);
      }
   }

   /**
    * The second argument is stored as z, and y is always 0. planMove(9, 0) lets the behaviour
    * react to the teleport.
    */
   public final void setPosition(int x, int y) {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
      } else {
         this.position.x = x;
         this.position.y = 0;
         this.position.z = y;
         this.behavior.planMove(9, 0);
      }
   }

   /**
    * The in-bounds box is inclusive: |x| ≤ 7680 and |z| ≤ 17280. updatePlayer ends the down on the
    * same box.
    */
   public final boolean isInsideField() {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
         return false;
      } else if (this.position.x < -7680) {
         return false;
      } else if (this.position.x > 7680) {
         return false;
      } else if (this.position.z < -17280) {
         return false;
      } else {
         return this.position.z <= 17280;
      }
   }

   /**
    * Squared distance on the x–z plane, ignoring height. It is compared against squared thresholds
    * such as 1440² = 2073600.
    */
   public final int distanceSqToBall() {
      if (checkTokenF != SplashCanvas.keyTable[13]) {
         return 0;
      } else {
         int dx = this.position.x - KickController.ballPos.x;
         int dz = this.position.z - KickController.ballPos.z;
         return dx * dx + dz * dz;
      }
   }

   /**
    * Each squared axis is capped at 32767² = 1073676289, so the sum never passes 2147352578. That
    * sum is also the value returned for indices 22 and above, which callers treat as no player.
    */
   public final int distanceSqToPlayer(int index) {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
         return 0;
      } else if (index >= 22) {
         return 2147352578;
      } else {
         Vector3 otherPos = GameController.players[index].position;
         int dx = this.position.x - otherPos.x;
         int dy = this.position.z - otherPos.z;
         int distSq = dx * dx;
         int distSqY = dy * dy;
         if (distSq > 1073676289) {
            distSq = 1073676289;
         }

         if (distSqY > 1073676289) {
            distSqY = 1073676289;
         }

         return distSq + distSqY;
      }
   }

   /**
    * Same capped squared distance, with the point's offsetX as x and offsetY as z.
    */
   public final int distanceSqToPoint(Vector2 point) {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
         return 0;
      } else {
         int dx = this.position.x - point.offsetX;
         int dy = this.position.z - point.offsetY;
         int distSq = dx * dx;
         int distSqY = dy * dy;
         if (distSq > 1073676289) {
            distSq = 1073676289;
         }

         if (distSqY > 1073676289) {
            distSqY = 1073676289;
         }

         return distSq + distSqY;
      }
   }

   /**
    * Returns lookupDirection's code (0–7) for the vector from this player to other on the x–z
    * plane.
    */
   public final int directionTo(PlayerUnit other) {
      if (checkTokenD != SplashCanvas.keyTable[11]) {
         return 0;
      } else {
         return GameMain.lookupDirection(other.position.x - this.position.x, other.position.z - this.position.z, false);
      }
   }

   public final int directionToPlayer(int index) {
      if (checkTokenE != SplashCanvas.keyTable[12]) {
         return 0;
      } else {
         return this.directionTo(GameController.players[index]);
      }
   }

   /**
    * Angular distance in steps, 0–4, between this player's facing and the direction to other.
    * Example: direction 6 and facing 1 give (6 + 8 - 1) & 7 = 5, folded to 8 - 5 = 3.
    */
   public final int facingOffset(PlayerUnit other) {
      if (checkTokenD != SplashCanvas.keyTable[11]) {
         return 0;
      } else {
         int offset = this.directionTo(other) + 8 - this.animator.facing & 7;
         return offset > 4 ? 8 - offset : offset;
      }
   }

   public final int directionToBall() {
      if (checkTokenF != SplashCanvas.keyTable[13]) {
         return 0;
      } else {
         int dir = GameMain.lookupDirection(KickController.ballPos.x - this.position.x, KickController.ballPos.z - this.position.z, false);
         int offset = dir + 8 - this.animator.facing & 7;
         return offset > 4 ? 8 - offset : offset;
      }
   }

   /**
    * Scans only the opposing team. availableOnly skips engaged players except the current partner.
    * aheadOnly keeps players at or ahead of this one along z, with the sign set by whether the
    * offense is the user team. With no match it returns -1 and writes 2147352578.
    */
   public final int findClosest(int[] result, boolean availableOnly, boolean aheadOnly) {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
         return 0;
      } else {
         int first = (this.teamSide ^ 1) * 11;
         int last = first + 11;
         int bestDistance = 2147352578;
         int bestIndex = -1;

         for(int slot = first; slot < last; ++slot) {
            PlayerUnit other = GameController.players[slot];
            if ((!availableOnly || other.available || this.targetIndex == slot) && (!aheadOnly || (GameController.offenseSide == Config.possession ? other.position.z <= this.position.z : other.position.z >= this.position.z))) {
               int distance = this.distanceSqToPlayer(slot);
               if (distance < bestDistance) {
                  bestDistance = distance;
                  bestIndex = slot;
               }
            }
         }

         result[0] = bestDistance;
         return bestIndex;
      }
   }

   /**
    * Keeps the two nearest opponents that are free and pass canPressButton(true), writing their
    * slots (or -1) into offsetX and offsetY. On a tie with the best, the later player goes to
    * second place.
    */
   public final void findTwoClosest(Vector2 result) {
      if (checkTokenC != SplashCanvas.keyTable[10]) {
      } else {
         int first = (this.teamSide ^ 1) * 11;
         int last = first + 11;
         int bestDistance = 2147352578;
         int secondDistance = 2147352578;
         int bestIndex = -1;
         int secondIndex = -1;

         for(int slot = first; slot < last; ++slot) {
            int distance = this.distanceSqToPlayer(slot);
            PlayerUnit other;
            if (!(other = GameController.players[slot]).engaged && other.canPressButton(true)) {
               if (distance < bestDistance) {
                  secondDistance = bestDistance;
                  bestDistance = distance;
                  secondIndex = bestIndex;
                  bestIndex = slot;
               } else if (distance < secondDistance) {
                  secondDistance = distance;
                  secondIndex = slot;
               }
            }
         }

         result.offsetX = bestIndex;
         result.offsetY = secondIndex;
      }
   }

   /**
    * Animator flag 128 is the sliding state that checkPathBlocked and the contests test.
    */
   public final boolean isSliding() {
      if (checkTokenF != SplashCanvas.keyTable[13]) {
         return false;
      } else if ((this.animator.flags & 128) != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns 0, 1 or 2, with 2 the most pressured. Unavailable players with animator flags are
    * always 2. Otherwise the level comes from the catch chance, the defense score, or the closest
    * opponent at 576² and 1152².
    */
   public final int pressureLevel() {
      if (checkTokenE != SplashCanvas.keyTable[12]) {
         return 0;
      } else if (!this.available && this.animator.hasFlags()) {
         return 2;
      } else if (this.playerType == 2 || this.catchChanceAtThrow != -1) {
         int catchChance = this.computeCatchChance();
         if (catchChance >= 206) {
            return 0;
         } else {
            return catchChance >= 77 ? 1 : 2;
         }
      } else if (this.playerType == 4) {
         int defenseScore = this.computeDefenseScore();
         if (defenseScore >= 205) {
            return 0;
         } else {
            return defenseScore >= 78 ? 1 : 2;
         }
      } else {
         // Fallback for other roles: no opponent or farther than 1152² gives 0, within 576² gives
         // 2, and anything between gives 1.
         if (this.findClosest(distanceOut3, false, false) == -1) {
            return 0;
         } else if (distanceOut3[0] > 1327104) {
            return 0;
         } else {
            return distanceOut3[0] > 331776 ? 1 : 2;
         }
      }
   }

   /**
    * The result is the shared static targetPoint, so a caller must read it before the next call.
    * isOffScreen also writes targetPoint. The prediction is made only when velocity is nonzero
    * on both the plays and points axes; movement along a single axis returns the current position.
    */
   public final Vector2 predictPosition(PlayerUnit other) {
      // With d the vector to other and v this player's velocity, it returns p + v·|d|²/(2 v·d),
      // the point on this player's path that is equally far from this player and other. Example: p
      // = (0,0), v = (1,1), other at (100,0) gives dot 100, steps 111·10000/200 = 5550, and the
      // point (50,50). The factor 111 keeps the fraction in integer steps.
      if (checkTokenB != SplashCanvas.keyTable[9]) {
         return null;
      } else if (this.velocity.x != 0 && this.velocity.z != 0) {
         relativePoint.offsetX = other.position.x - this.position.x;
         relativePoint.offsetY = other.position.z - this.position.z;
         velocityPoint.offsetX = this.velocity.x;
         velocityPoint.offsetY = this.velocity.z;
         int dot;
         // When other is beside or behind the motion (dot ≤ 0), the point is 20 steps ahead
         // instead.
         if ((dot = velocityPoint.dot(relativePoint)) <= 0) {
            targetPoint.offsetX = this.position.x + 20 * this.velocity.x;
            targetPoint.offsetY = this.position.z + 20 * this.velocity.z;
            return targetPoint;
         } else {
            long steps = 111L * this.distanceSqToPlayer(other.slotIndex) / (dot << 1);
            targetPoint.offsetX = this.position.x + (int) (this.velocity.x * steps / 111);
            targetPoint.offsetY = this.position.z + (int) (this.velocity.z * steps / 111);
            return targetPoint;
         }
      } else {
         targetPoint.offsetX = this.position.x;
         targetPoint.offsetY = this.position.z;
         return targetPoint;
      }
   }

   /**
    * Only a type-1 player whose behaviour is in state 3 can pass. In substate 4 only the
    * behaviour's modeParam target is allowed, and -1 never is.
    */
   public final boolean canPass(int target) {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
         return false;
      } else if (this.playerType != 1) {
         return false;
      } else if (this.behavior.state != 3) {
         return false;
      } else {
         return this.behavior.substate != 4 || target == this.behavior.modeParam && target != -1;
      }
   }

   /**
    * Only the team's last slot (teamSide * 11 + 10) can be unselectable, when the current play has
    * flag 2 and the defence's play is a pass play.
    */
   public final boolean isSelectable() {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
         return false;
      } else if (this.slotIndex == this.teamSide * 11 + 11 - 1 && (GameController.currentPlay.flags & 2) != 0 && GameController.isPassPlay(GameController.teamPlays[GameController.offenseSide ^ 1])) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Projects the player to the screen through the shared targetPoint, then shrinks the camera
    * rectangle by margin on every side. Example: margin 10 needs 10 ≤ x ≤ width - 10.
    */
   public final boolean isOffScreen(int margin) {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
         return false;
      } else {
         MatchView.projectPosition(this.position, targetPoint);
         int screenX = targetPoint.offsetX;
         int screenY = targetPoint.offsetY;
         if (screenX - margin >= 0 && screenX + margin <= MatchView.camera.width && screenY - margin >= 0 && screenY + margin <= MatchView.camera.height) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Returns an 8.8 speed multiplier used in computeVelocity (256 keeps the step unchanged). It is
    * indexed by awareness, or by 3 in Config.mode 1 during KickController mode 32.
    */
   public final int getStanceFrame() {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
         return 0;
      } else {
         int slot = this.attributes.awareness;
         if (Config.mode == 1 && KickController.mode == 32) {
            slot = 3;
         }

         return walkFrames[slot];
      }
   }

   /**
    * Maps an action code and the player's position group to one rating, then returns that rating
    * through boostScale or normalScale. Any action or position outside the listed groups uses
    * table index 0, except action 2, which defaults to 1. For action 3, only behaviour modes 5
    * (blocking) and 6 (speed) give a rating.
    */
   public final int getRatingScale(int action, boolean boosted) {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
         return 0;
      } else {
         int rating = 0;
         int role = this.attributes.position;
         switch(action) {
         case 0:
            if (role >= 0 && role <= 4) {
               rating = this.attributes.catching;
            }
            break;
         case 1:
         case 2:
         case 3:
            if (action == 2) {
               rating = 1;
            }

            if (role >= 8 && role <= 15) {
               if (action == 1) {
                  rating = this.attributes.catching;
               } else if (action == 2) {
                  rating = this.attributes.passRating;
               } else {
                  int mode;
                  if ((mode = this.behavior.mode) == 5) {
                     rating = this.attributes.blocking;
                  } else if (mode == 6) {
                     rating = this.attributes.speed;
                  }
               }
            }
            break;
         case 4:
         case 5:
            if (role >= 0 && role <= 7) {
               if (action == 4) {
                  rating = this.attributes.passRating;
               } else {
                  rating = this.attributes.tackling;
               }
            }
            break;
         case 6:
            rating = this.attributes.blocking;
            break;
         case 7:
            rating = this.attributes.tackling;
            break;
         default:
            break;
         }

         if (boosted) {
            return boostScale[rating];
         } else {
            return normalScale[rating];
         }
      }
   }

   /**
    * Returns a three-level value: 255, 128 or 0. A chance fixed at the throw is returned as is. Inside
    * the line zone with status flag 4 or 2097152, it returns 0 near the line.
    */
   public final int computeCatchChance() {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
         return 0;
      } else if (this.catchChanceAtThrow != -1) {
         return this.catchChanceAtThrow;
      } else {
         // The near-line cut-offs apply only at z > -14400.
         if (this.position.z > -14400) {
            if ((this.stateFlags & 4) != 0) {
               if (this.position.z > Config.lineOfScrimmage - 576) {
                  return 0;
               }
            } else if ((this.stateFlags & 2097152) != 0 && this.position.z > Config.lineOfScrimmage - 1440) {
               return 0;
            }
         }

         // Fixed-point product: rating scale × power × 256 / 65536. The two nearest eligible opponents
         // then each scale it down.
         int power = 256 * this.getRatingScale(5, false) * KickController.getPower() >> 16;
         if (this.aiMode == 3) {
            // A recovering player (mode 3) starts at half power.
            power /= 2;
         }

         this.findTwoClosest(nearestPoint);
         targetIds[0] = nearestPoint.offsetX;
         targetIds[1] = nearestPoint.offsetY;

         for(int n = 0; n < 2; ++n) {
            if (targetIds[n] != -1) {
               int distance = this.distanceSqToPlayer(targetIds[n]);
               int pressure;
               // Each nearby opponent scales power by a pressure factor: 90 within 384², 125 or
               // 140 within 768² (team 0 or 1), 180 or 200 within 1152². Farther opponents are
               // skipped. Example: power 256, an opponent at 500² for team 0 with scale 256 gives
               // 256·125·256 >> 16 = 125.
               if (distance < 147456) {
                  pressure = this.teamSide == 0 ? 90 : 90;
               } else if (distance < 589824) {
                  pressure = this.teamSide == 0 ? 125 : 140;
               } else {
                  if (distance >= 1327104) {
                     continue;
                  }

                  pressure = this.teamSide == 0 ? 180 : 200;
               }

               power = power * pressure * GameController.players[targetIds[n]].getRatingScale(3, true) >> 16;
               PlayerUnit defender = GameController.players[targetIds[n]];
               // A user-controlled defender cuts power to about 90% (230/256), and an engaged one
               // to about 80% (205/256).
               if (!defender.aiControlled) {
                  power = power * 230 >> 8;
               }

               if (defender.behavior.engaged) {
                  power = power * 205 >> 8;
               }
            }
         }

         if (GameController.activePlayerIndex != -1) {
            int speed = GameController.players[GameController.activePlayerIndex].getSpeedFactor();
            int speedSq = speed * speed;
            // A player farther from the active player than that player's speed factor gets no
            // chance at all.
            if (this.distanceSqToPlayer(GameController.activePlayerIndex) > speedSq) {
               power = 0;
            }
         }

         int level;
         // Snaps to three levels that pressureLevel reads back: 206 and above gives 255, below 77
         // gives 0, and anything between gives 128.
         if (power >= 206) {
            level = 255;
         } else if (power < 77) {
            level = 0;
         } else {
            level = 128;
         }

         return level;
      }
   }

   /**
    * Weight by squared distance to the kick target: 256 under 288², 179 under 576², 77 under 864²,
    * and 0 beyond. Under user control it gets ×282/256, about 1.10.
    */
   public final int computePassPower() {
      if (checkTokenD != SplashCanvas.keyTable[11]) {
         return 0;
      } else if (KickController.getActivePlayer() == null) {
         return 0;
      } else {
         int weight;
         int distance;
         // Example: at 400² (160000) the weight is 179, and with scale and speed limit 256 power
         // is 256·179·256 >> 16 = 179. Under user control that becomes 179·282 >> 8 = 197.
         if ((distance = this.distanceSqToPlayer(KickController.target)) < 82944) {
            weight = 256;
         } else if (distance < 331776) {
            weight = 179;
         } else {
            if (distance >= 746496) {
               return 0;
            }

            weight = 77;
         }

         int power = this.getRatingScale(3, true) * weight * KickController.getSpeedLimit() >> 16;
         if (!this.aiControlled) {
            power = power * 282 >> 8;
         }

         return power;
      }
   }

   /**
    * Scales the catching rating by how far the closest available opponent is, then snaps the score:
    * 205 or more becomes 256, and 77 or less becomes 0.
    */
   public final int computeDefenseScore() {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
         return 0;
      } else {
         // With no available opponent, the sentinel distance pushes the scale to its 256 cap.
         this.findClosest(targetDistance, true, false);
         // The scale is linear from 76 at 288 to 256 at 1152 (180 over 864). Example: 720 gives 76
         // + 432·180/864 = 166, so a 200 rating scores 200·166 >> 8 = 129.
         int scale = 76 + (GameMain.lookupSqrt(targetDistance[0]) - 288) * 180 / 864;
         if (scale < 76) {
            scale = 76;
         }

         if (scale > 256) {
            scale = 256;
         }

         int score;
         if ((score = this.getRatingScale(0, false) * scale >> 8) >= 205) {
            score = 256;
         }

         if (score <= 77) {
            score = 0;
         }

         return score;
      }
   }

   /**
    * Always false while lineSetPending is clear and for the user team. Under user control it is true;
    * under AI control only behaviour modes 5 and 6 count.
    */
   public final boolean canPressButton(boolean ignoreLine) {
      if (checkTokenC != SplashCanvas.keyTable[10]) {
         return false;
      } else if (!GameController.lineSetPending) {
         return false;
      } else {
         // Unless ignoreLine is set, AI players past the line of scrimmage and user players past
         // line - 576 are also excluded.
         if (!ignoreLine) {
            if (this.aiControlled) {
               if (this.position.z > Config.lineOfScrimmage) {
                  return false;
               }
            } else if (this.position.z > Config.lineOfScrimmage - 576) {
               return false;
            }
         }

         if (this.teamSide == Config.possession) {
            return false;
         } else if (!this.aiControlled) {
            return true;
         } else {
            switch(this.behavior.mode) {
            case 5:
            case 6:
               return true;
            default:
               return false;
            }
         }
      }
   }

   /**
    * Turns the raw velocity into this frame's step, written as x, y and z into velocityOut. Each
    * modifier is applied in order, so reordering them changes the integer truncation. Height is
    * scaled only by stance and boost.
    */
   public final void computeVelocity(int[] velocityOut) {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
      } else {
         int vx = this.velocity.x;
         int vy = this.velocity.y;
         int vz = this.velocity.z;
         int stance = this.getStanceFrame();
         // Stance is 8.8 fixed point: 256 keeps the step, and 128 halves it.
         vx = vx * stance >> 8;
         vy = vy * stance >> 8;
         vz = vz * stance >> 8;
         if (GameController.boostActive) {
            // boostLevel is a percentage: 120 makes a step of 10 into 12.
            vx = vx * GameController.boostLevel / 100;
            vy = vy * GameController.boostLevel / 100;
            vz = vz * GameController.boostLevel / 100;
         }

         // A scripted behaviour and recovery mode 3 each halve the horizontal step, so both
         // together give a quarter.
         if (this.behavior.scripted) {
            vx >>= 1;
            vz >>= 1;
         }

         if (this.aiMode == 3) {
            vx >>= 1;
            vz >>= 1;
         }

         // An active standing player locked in mode 2 moves at a quarter.
         if (this.isActive && !this.animator.isGrounded && this.aiMode == 2) {
            vx >>= 2;
            vz >>= 2;
         }

         // An engaged carrier is pushed by an offset chosen from the partner's facing.
         if (this.isActive && this.engaged && !this.animator.isGrounded && this.playerType == 4) {
            int facing = GameController.players[this.targetIndex].animator.facing;
            vx += pushOffsetX[facing];
            vz += pushOffsetZ[facing];
         }

         // For the non-user team in KickController mode 64 the step is ×4/3. On an onside kick
         // it is then ×3/4, which roughly cancels (with integer truncation).
         if (KickController.mode == 64 && this.teamSide != Config.possession) {
            vx = (vx << 2) / 3;
            vz = (vz << 2) / 3;
         }

         if (KickController.mode == 64 && this.teamSide != Config.possession && GameController.isOnsideKick()) {
            vx = vx * 3 >> 2;
            vz = vz * 3 >> 2;
         }

         // When the user team is nonzero, a free player under user control moves at ×1.2 past the line
         // while lineSetPending, otherwise at ×1.4. Example: 50 becomes 70.
         if (!this.aiControlled && Config.possession != 0 && !this.engaged) {
            if (GameController.lineSetPending && this.position.z >= Config.lineOfScrimmage) {
               vx *= 12;
               vz *= 12;
            } else {
               vx *= 14;
               vz *= 14;
            }

            vx /= 10;
            vz /= 10;
         } else if (this.teamSide != Config.possession && (!GameController.lineSetPending || GameController.players[GameController.offenseSide * 11].isNearCenter() || GameController.players[GameController.offenseSide * 11].position.z > Config.lineOfScrimmage + 2016)) {
            if (GameController.players[GameController.offenseSide * 11].position.z > Config.lineOfScrimmage + 2016) {
               vx *= 333;
               vz *= 333;
               vx >>= 8;
               vz >>= 8;
            } else {
               vx *= 307;
               vz *= 307;
               vx >>= 8;
               vz >>= 8;
            }
         } else if (this.teamSide == Config.possession && this.position.z > Config.lineOfScrimmage && GameController.playState == 4 && this.attributes.position == 3) {
            vx *= 307;
            vz *= 307;
            vx >>= 8;
            vz >>= 8;
         }

         velocityOut[0] = vx;
         velocityOut[1] = vy;
         velocityOut[2] = vz;
      }
   }

   /**
    * Moves the player by one step from computeVelocity. The step is clamped to the field and
    * behaviour target, resolved against a paired partner, or stopped or slid at another player's
    * box, which can start a contest. It returns false only when there is no step on the ground or
    * when a paired move is refused.
    */
   public final boolean updateMovement() {
      if (checkTokenD != SplashCanvas.keyTable[11]) {
         return false;
      } else {
         int minPoints = -17376;
         int maxPoints = 17376;
         // Pre-snap, the user team cannot go below the line, and the other team stays at least 576
         // short of it unless Config flag 8192 is set.
         if (GameController.playState == 3) {
            if (this.teamSide == Config.possession) {
               minPoints = Config.lineOfScrimmage;
            } else if (!Config.hasFlag(8192)) {
               maxPoints = Config.lineOfScrimmage - 576;
            }
         }

         int[] step = new int[3];
         this.computeVelocity(step);
         int dx = step[0];
         int dy = step[1];
         int dz = step[2];
         if (dx == 0 && dy == 0 && dz == 0 && this.position.y == 0) {
            return false;
         } else {
            int nextPlays = this.position.x + dx;
            // Height falls by 9 each step on top of the velocity, and airborne players also lose
            // 18 of vertical velocity per frame. Landing zeroes both.
            int nextYards = this.position.y + dy - 9;
            int nextPoints = this.position.z + dz;
            // A player already beyond x = ±8256 is only kept from moving further out. One inside
            // is clamped at the edge. The z limits below work the same way.
            if (this.position.x < -8256) {
               if (this.position.x > nextPlays) {
                  nextPlays = this.position.x;
               }
            } else if (-8256 > nextPlays) {
               nextPlays = -8256;
            }

            if (this.position.x > 8256) {
               if (this.position.x < nextPlays) {
                  nextPlays = this.position.x;
               }
            } else if (8256 < nextPlays) {
               nextPlays = 8256;
            }

            if (nextYards <= 0) {
               nextYards = 0;
               this.velocity.y = 0;
            }

            if (nextYards > 0 && this.position.y > 0) {
               this.velocity.y -= 18;
            }

            if (this.position.z < minPoints) {
               if (this.position.z > nextPoints) {
                  nextPoints = this.position.z;
               }
            } else if (minPoints > nextPoints) {
               nextPoints = minPoints;
            }

            if (this.position.z > maxPoints) {
               if (this.position.z < nextPoints) {
                  nextPoints = this.position.z;
               }
            } else if (maxPoints < nextPoints) {
               nextPoints = maxPoints;
            }

            Vector3 slideStart;
            (slideStart = PlayerUnit.slideStart).x = slideStart.y = slideStart.z = 0;
            Vector3 slideEnd;
            (slideEnd = PlayerUnit.slideEnd).x = slideEnd.y = slideEnd.z = 0;
            clampedPos.x = nextPlays;
            clampedPos.y = nextYards;
            clampedPos.z = nextPoints;
            // An AI player stops exactly on its behaviour target when the step would pass it. The
            // product test (next - target)·(target - current) ≥ 0 holds when the target lies
            // between current and next. Example: current 100, target 150, next 200 gives 50·50 ≥
            // 0, so the step snaps to 150.
            if (this.aiControlled && (GameController.playState != 4 || this.attributes.position == 0 && this.isNearCenter() && this.isActive)) {
               int clampX = this.behavior.targetX;
               int clampY = this.behavior.targetY;
               if ((clampedPos.x - clampX) * (clampX - this.position.x) >= 0) {
                  clampedPos.x = clampX;
               }

               if ((clampedPos.z - clampY) * (clampY - this.position.z) >= 0) {
                  clampedPos.z = clampY;
               }

               this.behavior.clampTarget(clampedPos);
            }

            // A paired player moves only if both its own path and its partner's same step are
            // clear (a scripted behaviour skips this). The partner moves by the raw step, without
            // the field or target clamps.
            if (this.targetIndex != -1) {
               PlayerUnit partner = GameController.players[this.targetIndex];
               otherPos.x = partner.position.x;
               otherPos.y = 0;
               otherPos.z = partner.position.z;
               otherTarget.x = otherPos.x + dx;
               otherTarget.y = 0;
               otherTarget.z = otherPos.z + dz;
               boolean selfFree = !checkPathBlocked(this, this.position, clampedPos, slideStart, slideEnd, pairIndex, true);
               boolean partnerFree = !checkPathBlocked(partner, otherPos, otherTarget, slideStart, slideEnd, pairIndex, true);
               if (selfFree && partnerFree || this.behavior.scripted) {
                  this.position.x = clampedPos.x;
                  this.position.y = clampedPos.y;
                  this.position.z = clampedPos.z;
                  partner.position.x += dx;
                  partner.position.z += dz;
                  return true;
               }

               return false;
            } else {
               boolean blocked = checkPathBlocked(this, this.position, clampedPos, slideStart, slideEnd, pairIndex, false);
               // When blocked, it first checks whether the stop point is reachable. If not, the
               // player stays put. Otherwise it goes to the stop point, or on to the slide point
               // if that path is clear.
               if (blocked && !this.behavior.scripted) {
                  if (checkPathBlocked(this, this.position, slideStart, contactStart, contactStart, collisionHit, true)) {
                     stopReached.x = this.position.x;
                     bouncePos.x = this.position.x;
                     stopReached.y = this.position.y;
                     bouncePos.y = this.position.y;
                     stopReached.z = this.position.z;
                     bouncePos.z = this.position.z;
                  } else {
                     stopReached.x = slideStart.x;
                     stopReached.y = slideStart.y;
                     stopReached.z = slideStart.z;
                     boolean endFree = !checkPathBlocked(this, slideStart, slideEnd, contactStart, contactStart, collisionHit, true);
                     if (endFree) {
                        bouncePos.x = slideEnd.x;
                        bouncePos.y = slideEnd.y;
                        bouncePos.z = slideEnd.z;
                     } else {
                        bouncePos.x = slideStart.x;
                        bouncePos.y = slideStart.y;
                        bouncePos.z = slideStart.z;
                     }
                  }

                  // The user's team always acts as the defender in a contact.
                  int attackerIndex = pairIndex.offsetX;
                  int defenderIndex = this.slotIndex;
                  if (this.teamSide == Config.possession) {
                     defenderIndex = pairIndex.offsetX;
                     attackerIndex = this.slotIndex;
                  }

                  PlayerUnit hitPlayer = GameController.players[pairIndex.offsetX];
                  PlayerUnit attacker = GameController.players[attackerIndex];
                  PlayerUnit defender = GameController.players[defenderIndex];
                  // Contacts are resolved only outside playState 3 and 6 and KickController modes
                  // 256 and 16. Otherwise the player just takes the bounce position.
                  if (GameController.playState != 3 && GameController.playState != 6 && KickController.mode != 256 && KickController.mode != 16) {
                     if (attacker.teamSide == defender.teamSide) {
                        this.position.x = bouncePos.x;
                        this.position.y = bouncePos.y;
                        this.position.z = bouncePos.z;
                        return true;
                     }

                     // In each branch below that starts a contest, this player's own position is
                     // left to the resolving method rather than set to the bounce position.
                     if (attacker.isActive) {
                        resolveInteraction(attacker, defender, true);
                     } else if (hitPlayer.engaged) {
                        this.position.x = bouncePos.x;
                        this.position.y = bouncePos.y;
                        this.position.z = bouncePos.z;
                     } else if (attacker.playerType == 1) {
                        if (this.isNearPlayer(attacker, defender)) {
                           // A type-1 attacker facing the defender gets a duel when its stateFlags
                           // bit 2 is set, it is not sliding, and the active player (if any) is at
                           // least 288 past the line. Otherwise it gets a ball contest.
                           if ((attacker.stateFlags & 2) != 0 && (GameController.activePlayerIndex == -1 || GameController.players[GameController.activePlayerIndex].position.z >= Config.lineOfScrimmage + 288) && !attacker.isSliding()) {
                              this.resolveDuel(attacker, defender);
                           } else {
                              this.resolveBallContest(attacker, defender);
                           }
                        } else {
                           this.position.x = bouncePos.x;
                           this.position.y = bouncePos.y;
                           this.position.z = bouncePos.z;
                        }
                     } else if (attacker.playerType == 2 && defender.isSliding()) {
                        // During KickController mode 2, a type-2 attacker meeting a sliding
                        // defender grapples, and if it is the intended receiver a play event 4
                        // starts for the defender.
                        if (KickController.mode == 2 && GameController.messageType != 4) {
                           if (!attacker.animator.isGrounded) {
                              attacker.animator.setScript(GameController.grappleScripts[defender.animator.facing]);
                           }

                           if (GameController.intendedReceiverIndex == attacker.slotIndex) {
                              GameController.startPlayEventForPlayer((byte)4, defender);
                           }
                        }
                     } else if (attacker.playerType == 2 && defender.canPressButton(true) && defender.behavior.skipped) {
                        resolveCollision(attacker, defender);
                     } else {
                        this.position.x = bouncePos.x;
                        this.position.y = bouncePos.y;
                        this.position.z = bouncePos.z;
                     }

                     return true;
                  }

                  this.position.x = bouncePos.x;
                  this.position.y = bouncePos.y;
                  this.position.z = bouncePos.z;
               } else {
                  this.position.x = clampedPos.x;
                  this.position.y = clampedPos.y;
                  this.position.z = clampedPos.z;
               }
            }

            return true;
         }
      }
   }

   /**
    * An AI attacker counts only if canPass allows the defender as target. The defender must then
    * face within two steps of the attacker.
    */
   public final boolean isNearPlayer(PlayerUnit attacker, PlayerUnit defender) {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
         return false;
      } else if (attacker.aiControlled && !attacker.canPass(defender.slotIndex)) {
         return false;
      } else {
         return defender.facingOffset(attacker) < 3;
      }
   }

   /**
    * Clears the defender's skipped flag and rolls the collision. Base 76 (179 for a team-0
    * attacker) is scaled by two 8.8 table values and compared with a random byte. Example: both
    * tables 256 keep 179, so a team-0 attacker succeeds on random bytes below 179.
    */
   private static final void resolveCollision(PlayerUnit attacker, PlayerUnit defender) {
      if (checkTokenF != SplashCanvas.keyTable[13]) {
      } else {
         defender.behavior.skipped = false;
         int base = 76;
         if (attacker.teamSide == 0) {
            base = 179;
         }

         int chance = base * speedScale[attacker.attributes.passRating] * runFrames[defender.attributes.passRating] >> 16;
         // On success both players are placed on either side of their midpoint, facing each other
         // with collision scripts. On failure the attacker plays 125 or 117 and the defender 137.
         if (chance > GameController.randomByte()) {
            int dir = GameMain.lookupDirection(defender.position.x - attacker.position.x, defender.position.z - attacker.position.z, false);
            int opposite = dir + 4 & 7;
            int midX = attacker.position.x + defender.position.x >> 1;
            int midZ = attacker.position.z + defender.position.z >> 1;
            attacker.position.x = midX - dirOffsetX[dir];
            attacker.position.y = 0;
            attacker.position.z = midZ - dirOffsetY[dir];
            defender.position.x = midX - dirOffsetX[opposite];
            defender.position.y = 0;
            defender.position.z = midZ - dirOffsetY[opposite];
            attacker.animator.facing = dir;
            attacker.animator.pendingFrame = -1;
            attacker.animator.setScript(GameController.collisionScripts[attacker.animator.facing]);
            defender.animator.facing = opposite;
            defender.animator.pendingFrame = -1;
            defender.animator.setScript(GameController.collisionScripts[defender.animator.facing]);
         } else {
            attacker.animator.setScript(GameController.randomBoolean() ? 125 : 117);
            defender.animator.setScript(137);
         }

      }
   }

   /**
    * Settles a contact with computeTackleChance's outcome: 0 is grapple, 1 is shove and 2 is
    * evade. moving is true for a fresh contact from updateMovement and false for a contest
    * repeated by updateDecision on an existing pair.
    */
   private static final void resolveInteraction(PlayerUnit attacker, PlayerUnit defender, boolean moving) {
      if (checkTokenE != SplashCanvas.keyTable[12]) {
      } else {
         int outcome = GameController.computeTackleChance(attacker, defender);
         // A defender's dive boost is used up by any non-evade outcome. If the defender carries
         // the ball outside Config.mode 2, the attacker also fumbles when randomRange(0, 3) gives
         // 0.
         if (defender.speedBoost && outcome != 2) {
            if (defender.slotIndex == GameController.ballHolderIndex && Config.mode != 2 && GameController.randomRange(0, 3) == 0) {
               attacker.startSlide();
            }

            defender.speedBoost = false;
         }

         // An attacker with animator flags always gets outcome 0 (grapple).
         if (attacker.animator.hasFlags()) {
            outcome = 0;
         }

         // After 15 engaged frames a shove becomes a grapple, or an evade when randomRange(0, 3)
         // gives 0.
         if (attacker.engagedFrames >= 15 && outcome == 1) {
            outcome = GameController.randomRange(0, 3) != 0 ? 0 : 2;
         }

         boolean grapple = false;
         boolean evade = false;
         boolean shove = false;
         switch(outcome) {
         case 0:
            grapple = true;
            break;
         case 1:
            shove = true;
            break;
         case 2:
            evade = true;
            break;
         default:
            break;
         }

         if (evade) {
            // On an evade a sliding defender only loses its sliding flag. Otherwise it falls or
            // grapples depending on the attacker's flags and facing, and the repeated-contest form
            // ends the pair.
            if (defender.isSliding()) {
               defender.animator.flags &= ~0x80;
            } else if ((attacker.animator.flags & 112) != 0) {
               defender.animator.setScript(GameController.fallScripts[defender.animator.facing]);
               defender.setAiMode(3);
            } else if (attacker.facingOffset(defender) > 1) {
               defender.animator.setScript(GameController.grappleScripts[defender.animator.facing]);
            } else {
               defender.animator.setScript(GameController.grappleScripts[defender.animator.facing + 8]);
               defender.setAiMode(3);
            }

            if (!moving) {
               attacker.setAiMode(0);
               defender.setAiMode(3);
            }
         } else if (grapple) {
            // A flagged attacker ends the grapple at once: the defender falls unless sliding.
            if (attacker.animator.hasFlags()) {
               if (!defender.isSliding()) {
                  defender.animator.setScript(GameController.fallScripts[defender.animator.facing]);
               }

               return;
            }

            GameController.tackledByIndex = defender.slotIndex;
            // The faller is the attacker's current partner when the attacker is already paired,
            // and otherwise the defender.
            PlayerUnit reacting = attacker.engaged && GameMain.isValidPlayerIndex(attacker.targetIndex) ? GameController.players[attacker.targetIndex] : GameController.players[defender.slotIndex];
            reacting.animator.setScript(GameController.fallScripts[reacting.animator.facing]);
            if (shouldIntercept(attacker, defender)) {
               attacker.startSlide();
            }

            // Any previous pairing of the attacker is dissolved before a new one is formed.
            if (attacker.engaged && GameMain.isValidPlayerIndex(attacker.targetIndex)) {
               PlayerUnit partner = GameController.players[attacker.targetIndex];
               partner.setAiMode(0);
               attacker.setAiMode(0);
            }

            // On a fresh contact, half the time the attacker knocks the defender down and lands
            // two offsets behind in recovery. The pair is not locked.
            if (moving && GameController.randomBoolean() && !defender.isSliding()) {
               int dir = GameMain.lookupDirection(defender.position.x - attacker.position.x, defender.position.z - attacker.position.z, false);
               int opposite = dir + 4 & 7;
               attacker.position.x = defender.position.x - (dirOffsetX[dir] << 1);
               attacker.position.y = 0;
               attacker.position.z = defender.position.z - (dirOffsetY[dir] << 1);
               attacker.animator.facing = dir;
               attacker.animator.pendingFrame = -1;
               attacker.setAiMode(3);
               attacker.animator.setScript(GameController.grappleScripts[dir + 8]);
               defender.animator.facing = opposite;
               defender.animator.pendingFrame = -1;
               defender.animator.setScript(GameController.fallScripts[opposite + 16]);
               MidiPlayer.playTrack(5111810);
               GameController.vibrate(200);
               return;
            }

            // Otherwise the two lock together: mode 2 if the attacker is active, else mode 1. The
            // attacker gets actionFlags bit 1 so only it drives later contests. targetIndex is
            // assigned after setAiMode, which clears it.
            if (attacker.isActive) {
               attacker.setAiMode(2);
               defender.setAiMode(2);
            } else {
               attacker.setAiMode(1);
               defender.setAiMode(1);
            }

            attacker.targetIndex = defender.slotIndex;
            defender.targetIndex = attacker.slotIndex;
            attacker.actionFlags = 1;
            int dir = GameMain.lookupDirection(defender.position.x - attacker.position.x, defender.position.z - attacker.position.z, false);
            int opposite = dir + 4 & 7;
            int midX = attacker.position.x + defender.position.x >> 1;
            int midZ = attacker.position.z + defender.position.z >> 1;
            attacker.position.x = midX - dirOffsetX[dir];
            attacker.position.y = 0;
            attacker.position.z = midZ - dirOffsetY[dir];
            defender.position.x = midX - dirOffsetX[opposite];
            defender.position.y = 0;
            defender.position.z = midZ - dirOffsetY[opposite];
            attacker.animator.pendingFrame = -1;
            attacker.animator.setScript(GameController.grappleScripts[attacker.animator.facing]);
            if (!defender.isSliding()) {
               defender.animator.pendingFrame = -1;
               defender.animator.facing = opposite;
               if (attacker.facingOffset(defender) > 1) {
                  defender.animator.setScript(GameController.fallScripts[opposite]);
               } else {
                  defender.animator.setScript(GameController.fallScripts[opposite + 8]);
               }
            }

            MidiPlayer.playTrack(5111810);
            GameController.vibrate(200);
         } else if (shove) {
            // A shove locks both in mode 2 and moves only the defender, two offsets from the
            // attacker in the opposite direction.
            attacker.setAiMode(2);
            defender.setAiMode(2);
            attacker.targetIndex = defender.slotIndex;
            defender.targetIndex = attacker.slotIndex;
            attacker.actionFlags = 1;
            int dir = GameMain.lookupDirection(defender.position.x - attacker.position.x, defender.position.z - attacker.position.z, false);
            int opposite = dir + 4 & 7;
            int attackerX = attacker.position.x;
            int attackerZ = attacker.position.z;
            defender.position.x = attackerX - (dirOffsetX[opposite] << 1);
            defender.position.y = 0;
            defender.position.z = attackerZ - (dirOffsetY[opposite] << 1);
            defender.animator.facing = opposite;
            defender.animator.setScript(GameController.shoveScripts[opposite]);
         }

      }
   }

   /**
    * Decides whether an engaged player leaves the pair. A user player leaves by steering within
    * one step of the partner's facing. Otherwise a ball square to the side (offset 2) and farther
    * toward this player's sideline sends it to the ball, and a ball behind it (offset above 2)
    * releases it. A partner that cannot pass to this player always releases it.
    */
   public final boolean tryBreakOff() {
      if (checkTokenE != SplashCanvas.keyTable[12]) {
         return false;
      } else {
         boolean release = false;
         if (!this.aiControlled) {
            release = this.isAdjacentDirection(this.animator.pendingFrame);
         }

         if (!release) {
            int ballOffset;
            if ((ballOffset = this.directionToBall()) == 2) {
               if (this.position.x <= 0 && KickController.ballPos.x < this.position.x || this.position.x > 0 && KickController.ballPos.x > this.position.x) {
                  this.moveToBall();
                  return true;
               }
            } else if (ballOffset > 2) {
               release = true;
            }
         }

         if (!GameController.players[this.targetIndex].canPass(this.slotIndex)) {
            release = true;
         }

         if (release) {
            this.returnToPosition();
         }

         return release;
      }
   }

   /**
    * Ends the pairing: both players stand in mode 0, and this player's pendingFrame points at the
    * ball. The partner is fetched first because setAiMode clears targetIndex.
    */
   public final void returnToPosition() {
      if (checkTokenD != SplashCanvas.keyTable[11]) {
      } else {
         PlayerUnit partner = GameController.players[this.targetIndex];
         partner.animator.setScript(GameController.standScripts[partner.animator.facing]);
         partner.setAiMode(0);
         partner.animator.pendingFrame = -1;
         this.animator.setScript(GameController.standScripts[this.animator.facing]);
         this.setAiMode(0);
         this.animator.pendingFrame = GameMain.lookupDirection(KickController.ballPos.x - this.position.x, KickController.ballPos.z - this.position.z, false);
      }
   }

   // Checks the move from -> to against every other player's box; fills the stop and slide points and the hit player's index.
   private static final boolean checkPathBlocked(PlayerUnit checker, Vector3 from, Vector3 to, Vector3 stopPos, Vector3 slidePos, Vector2 hit, boolean testOnly) {
      // Recovering players and animator flag 8 never collide, and other players with either are
      // skipped too.
      if (checkTokenB != SplashCanvas.keyTable[9]) {
         return false;
      } else if (checker.aiMode == 3) {
         return false;
      } else if ((checker.animator.flags & 8) != 0) {
         return false;
      } else {
         int count = 0;

         for(int slot = 0; slot < 22; ++slot) {
            if (slot != checker.slotIndex) {
               otherIds[count++] = slot;
            }
         }

         for(int n = 0; n < 21; ++n) {
            PlayerUnit other = GameController.players[otherIds[n]];
            // Each other player is a box of ±383 around its position, tested against the
            // destination. The first overlapping player in slot order decides the result.
            if (to.x + 383 >= other.position.x && to.x - 383 <= other.position.x && to.z + 383 >= other.position.z && to.z - 383 <= other.position.z && other.aiMode != 3 && checker.targetIndex != other.slotIndex && (other.animator.flags & 8) == 0) {
               // The exclusions below let players pass through each other: idle teammates, an idle
               // player against an inactive mode-2 one, a grounded non-sliding player,
               // pass-related players, two idle type-6 players, and any kicker (type 5).
               boolean sameTeamIdle = checker.aiMode == 0 && other.aiMode == 0 && checker.teamSide == other.teamSide;
               boolean inactiveHold = checker.aiMode == 0 && other.aiMode == 2 && !other.isActive;
               boolean grounded = checker.teamSide == Config.possession ? other.animator.isGrounded && !other.isSliding() : checker.animator.isGrounded && !checker.isSliding();
               boolean passIgnored = checker.playerType == 2 ? !other.behavior.skipped && !other.isSliding() : (other.playerType == 2 ? !checker.behavior.skipped && !checker.isSliding() : checker.canPressButton(true) && other.canPressButton(true));
               boolean bothRushing = checker.playerType == 6 && other.playerType == 6 && checker.aiMode == 0 && other.aiMode == 0;
               boolean kickerInvolved = checker.playerType == 5 || other.playerType == 5;
               if (!sameTeamIdle && !inactiveHold && !grounded && !passIgnored && !bothRushing && !kickerInvolved) {
                  int left = other.position.x - 383;
                  int right = other.position.x + 383;
                  int top = other.position.z - 383;
                  int bottom = other.position.z + 383;
                  // Starting inside the box: moving away is not blocked in test mode and otherwise
                  // stops at the destination, while moving closer stops at the start.
                  if (from.x >= left && from.x <= right && from.z >= top && from.z <= bottom) {
                     int fromDx = from.x - other.position.x;
                     int fromDz = from.z - other.position.z;
                     int toDx = to.x - other.position.x;
                     int toDz = to.z - other.position.z;
                     if (toDx * toDx + toDz * toDz > fromDx * fromDx + fromDz * fromDz) {
                        if (testOnly) {
                           return false;
                        }

                        stopPos.x = to.x;
                        stopPos.y = to.y;
                        stopPos.z = to.z;
                        slidePos.x = to.x;
                        slidePos.y = to.y;
                        slidePos.z = to.z;
                     } else {
                        if (testOnly) {
                           return true;
                        }

                        stopPos.x = from.x;
                        stopPos.y = from.y;
                        stopPos.z = from.z;
                        slidePos.x = from.x;
                        slidePos.y = from.y;
                        slidePos.z = from.z;
                     }

                     hit.offsetX = other.slotIndex;
                     return true;
                  }

                  if (testOnly) {
                     return true;
                  }

                  // Entering from outside: the first crossed edge, checked top, right, bottom,
                  // then left, gives the stop point one unit outside that edge. The slide point
                  // keeps the destination's coordinate along the edge. If no edge is crossed, it
                  // returns false.
                  if (GameController.computeLineIntersect(from.x, from.z, to.x, to.z, left, top, right, top, intersectPoint)) {
                     stopPos.x = intersectPoint.offsetX;
                     stopPos.z = intersectPoint.offsetY;
                     --stopPos.z;
                     slidePos.x = to.x;
                     slidePos.z = stopPos.z;
                  } else if (GameController.computeLineIntersect(from.x, from.z, to.x, to.z, right, top, right, bottom, intersectPoint)) {
                     stopPos.x = intersectPoint.offsetX;
                     stopPos.z = intersectPoint.offsetY;
                     ++stopPos.x;
                     slidePos.x = stopPos.x;
                     slidePos.z = to.z;
                  } else if (GameController.computeLineIntersect(from.x, from.z, to.x, to.z, left, bottom, right, bottom, intersectPoint)) {
                     stopPos.x = intersectPoint.offsetX;
                     stopPos.z = intersectPoint.offsetY;
                     ++stopPos.z;
                     slidePos.x = to.x;
                     slidePos.z = stopPos.z;
                  } else {
                     if (!GameController.computeLineIntersect(from.x, from.z, to.x, to.z, left, top, left, bottom, intersectPoint)) {
                        return false;
                     }

                     stopPos.x = intersectPoint.offsetX;
                     stopPos.z = intersectPoint.offsetY;
                     --stopPos.x;
                     slidePos.x = stopPos.x;
                     slidePos.z = to.z;
                  }

                  stopPos.y = 0;
                  slidePos.y = 0;
                  hit.offsetX = other.slotIndex;
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * aiMode 3 is a recovery countdown in modeTimer: 25 or 40 frames under AI control depending on play flags,
    * and 8 under user control and inactive. When it runs out, a live play or overridden behaviour
    * returns the player to mode 0. Engaged modes run a contest each time modeTimer reaches 0.
    */
   public final void updateDecision() {
      // Modes 1 and 2 fall through to the contest logic after the switch, and mode 3 and any other
      // mode return from inside it.
      if (checkTokenA != SplashCanvas.keyTable[8]) {
      } else {
         switch(this.aiMode) {
         case 1:
            break;
         case 2:
            // A mode-2 pair is frozen outside a live play, and is released with a get-up script
            // only when the behaviour is scripted.
            if (!GameController.isPlayLive()) {
               if (this.behavior.scripted) {
                  this.animator.setScript(GameController.getUpScripts[this.animator.facing]);
                  this.setAiMode(0);
               }
               return;
            }
            break;
         case 3:
            if (this.modeTimer == 0) {
               if (this.aiControlled) {
                  if ((GameController.currentPlay.flags & 1) == 0 && (GameController.currentPlay.flags & 2) == 0) {
                     this.modeTimer = 25;
                     return;
                  }

                  this.modeTimer = 40;
                  return;
               }

               if (!this.isActive) {
                  this.modeTimer = 8;
                  return;
               }
            } else {
               if (this.modeTimer != 1) {
                  --this.modeTimer;
                  return;
               }

               // A finished countdown waits at 1 until the play is live or the behaviour is
               // scripted.
               if (GameController.isPlayLive() || this.behavior.scripted) {
                  this.animator.setScript(GameController.getUpScripts[this.animator.facing]);
                  this.setAiMode(0);
                  return;
               }
            }
            return;
         default:
            return;
         }

         // A non-user-team player in mode 1 checks tryBreakOff before any contest.
         if (this.teamSide != Config.possession && this.aiMode == 1 && this.tryBreakOff()) {
            return;
         }

         if ((this.actionFlags & 1) == 0) {
            return;
         }

         // An active non-carrier that has stood still for 15 engaged frames forces its contest
         // this frame.
         if (this.isActive && this.playerType != 4 && this.velocity.x == 0 && this.velocity.z == 0 && this.engagedFrames >= 15) {
            this.modeTimer = 0;
         }

         PlayerUnit opponent = GameController.players[this.targetIndex];
         if (this.modeTimer == 0) {
            if (this.aiMode == 1) {
               this.chooseContest(this, opponent);
            } else {
               resolveInteraction(this, opponent, false);
            }

            // The next contest comes after 1..6 frames once carrierOutside is set, otherwise after
            // 4..8.
            this.modeTimer = GameController.randomRange(GameController.carrierOutside != 0 ? 1 : 4, GameController.carrierOutside != 0 ? 6 : 8);
         } else {
            --this.modeTimer;
         }
      }
   }

   /**
    * Gathers free, non-recovering opponents closer than maxDistance whose offset from origin,
    * divided by the squared distance, has a dot product of at most 181 with direction. It sorts
    * them by distance into sortedPlayers and sortDistances and returns how many it found.
    */
   public final int collectNearby(Vector2 direction, Vector2 origin, int maxDistance) {
      if (checkTokenE != SplashCanvas.keyTable[12]) {
         return 0;
      } else {
         int first = (this.teamSide ^ 1) * 11;
         int last = first + 11;
         int count = 0;

         for(int slot = first; slot < last; ++slot) {
            int distance;
            PlayerUnit other;
            if ((distance = this.distanceSqToPlayer(slot)) < maxDistance && !(other = GameController.players[slot]).engaged && other.aiMode != 3) {
               // A zero distance is made 1 so the division below cannot fail.
               if (distance == 0) {
                  distance = 1;
               }

               offsetPoint.offsetX = (other.position.x - origin.offsetX) / distance;
               offsetPoint.offsetY = (other.position.z - origin.offsetY) / distance;
               if (direction.dot(offsetPoint) <= 181) {
                  sortedPlayers[count] = other;
                  sortDistances[count] = distance;
                  ++count;
               }
            }
         }

         // Selection-style exchange sort: after pass i, slot i holds the nearest remaining player.
         for(int i = 0; i != count; ++i) {
            for(int j = i + 1; j != count; ++j) {
               if (sortDistances[j] < sortDistances[i]) {
                  int distance = sortDistances[j];
                  sortDistances[j] = sortDistances[i];
                  sortDistances[i] = distance;
                  PlayerUnit other = sortedPlayers[j];
                  sortedPlayers[j] = sortedPlayers[i];
                  sortedPlayers[i] = other;
               }
            }
         }

         return count;
      }
   }

   public final void findBestInterceptor() {
      if (checkTokenC != SplashCanvas.keyTable[10]) {
      } else {
         int slot = (GameController.offenseSide ^ 1) * 11;
         int last = slot + 11;
         int best = 0;

         // Stops at the first defender whose priorityAgainst call sets foundPlayer and takes its
         // score. Otherwise it keeps the first nonzero score, and 0 if none.
         while(slot != last) {
            foundPlayer = false;
            int score = GameController.players[slot].behavior.priorityAgainst(this);
            if (foundPlayer) {
               best = score;
               break;
            }

            if (best == 0 && score != 0) {
               best = score;
            }

            ++slot;
         }

         this.combatRating = best;
      }
   }

   /**
    * Never fumbles in Config.mode 2. Otherwise it compares strength values: each disadvantage to
    * the attacker (flags or engaged, a sliding defender, attacker flags 112) takes 1 from the
    * attacker's value, or adds 1 to the defender's (up to 7) once the attacker's is 0.
    */
   private static final boolean shouldIntercept(PlayerUnit attacker, PlayerUnit defender) {
      if (checkTokenD != SplashCanvas.keyTable[11]) {
         return false;
      } else if (Config.mode == 2) {
         return false;
      } else {
         boolean result = false;
         int attackerFatigue = attacker.attributes.strength;
         int defenderFatigue = defender.attributes.strength;
         if (attacker.animator.hasFlags() || attacker.engaged) {
            if (attackerFatigue > 0) {
               --attackerFatigue;
            } else if (defenderFatigue < 7) {
               ++defenderFatigue;
            }

            if ((defender.animator.flags & 128) != 0) {
               if (attackerFatigue > 0) {
                  --attackerFatigue;
               } else if (defenderFatigue < 7) {
                  ++defenderFatigue;
               }
            }
         }

         if ((attacker.animator.flags & 112) != 0) {
            if (attackerFatigue > 0) {
               --attackerFatigue;
            } else if (defenderFatigue < 7) {
               ++defenderFatigue;
            }
         }

         int chance;
         int difference;
         // With difference = defender - attacker fatigue, a difference of -3 or less gives chance
         // 1; otherwise chance is 15 + 5·difference. Example: 4 - 2 = 2 gives 25, about 2.5%. An
         // onside-kick catch within the last 5 ticks adds 150.
         if ((difference = defenderFatigue - attackerFatigue) <= -3) {
            chance = 1;
         } else {
            chance = 15 + difference * 5;
         }

         // Compares against randomRange(0, 1000), so chance is in roughly thousandths.
         int roll = GameController.randomRange(0, 1000);
         if (GameController.isOnsideKick() && KickController.lastCatchTick > PlayScreen.tickCount - 5) {
            chance += 150;
         }

         if (roll < chance) {
            result = true;
         }

         return result;
      }
   }

   /**
    * Event 0 zeroes modeTimer for a player in mode 1, so its next updateDecision runs a contest at
    * once.
    */
   public final void onAnimationEnd(int event, int value) {
      if (checkTokenD != SplashCanvas.keyTable[11]) {
      } else {
         switch(event) {
         case 0:
            if (this.aiMode == 1) {
               this.modeTimer = 0;
            }
            break;
         default:
            break;
         }
      }
   }

   public final void clearFlag(int flag) {
      if (checkTokenC != SplashCanvas.keyTable[10]) {
      } else {
         this.stateFlags &= ~flag;
         // Clearing bit 512 on the active player while nobody holds the ball highlights that
         // player, and setFlag with 512 on the ball holder clears the highlight.
         if (flag == 512 && GameController.ballHolderIndex == -1 && GameController.activePlayerIndex == this.slotIndex) {
            GameController.setHighlightedPlayer(this.slotIndex);
         }

      }
   }

   public final void setFlag(int flag) {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
      } else {
         this.stateFlags |= flag;
         if (flag == 512 && GameController.ballHolderIndex == this.slotIndex) {
            GameController.setHighlightedPlayer(-1);
         }

      }
   }

   /**
    * True within 960 of Config.ballX along x, with the bound included.
    */
   public final boolean isNearCenter() {
      if (checkTokenF != SplashCanvas.keyTable[13]) {
         return false;
      } else if (Math.abs(this.position.x - Config.ballX) <= 960) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * True when direction equals the partner's facing or one step either side. Example: partner
    * facing 0 accepts 7, 0 and 1. It is false without a partner or with direction -1.
    */
   public final boolean isAdjacentDirection(int direction) {
      if (checkTokenF != SplashCanvas.keyTable[13]) {
         return false;
      } else {
         if (direction != -1 && this.targetIndex != -1) {
            int facing = GameController.players[this.targetIndex].animator.facing;
            if (direction == facing || direction == (facing + 1 & 7) || direction == (facing + 7 & 7)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Only positions 0–4 use their speed rating. Every other position reads staminaRates[0].
    */
   public final int getSpeedFactor() {
      if (checkTokenF != SplashCanvas.keyTable[13]) {
         return 0;
      } else {
         switch(this.attributes.position) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            return staminaRates[this.attributes.speed];
         default:
            return staminaRates[0];
         }
      }
   }

   /**
    * Both players are locked in mode 1 and one of three results is chosen by weight: defender
    * advantage, draw, or attacker advantage. Non-special attackers against an AI-controlled defender have
    * only the attacker weight 1, so the attacker always wins. Both mode timers are set to 1 so
    * the next decision comes on the following frame.
    */
   public final void resolveDuel(PlayerUnit attacker, PlayerUnit defender) {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
      } else {
         attacker.setAiMode(1);
         defender.setAiMode(1);
         attacker.actionFlags = 1;
         attacker.targetIndex = defender.slotIndex;
         defender.targetIndex = attacker.slotIndex;
         int defenderWeight;
         int drawWeight;
         int attackerWeight;
         if (attacker.behavior.isSpecial()) {
            if (!defender.aiControlled) {
               defenderWeight = 50 * defender.getRatingScale(2, false) * attacker.getRatingScale(4, true) >> 16;
               drawWeight = 50 * defender.getRatingScale(2, false) * attacker.getRatingScale(4, true) >> 16;
               attackerWeight = 0;
            } else {
               defenderWeight = 50 * defender.getRatingScale(2, false) * attacker.getRatingScale(4, true) >> 16;
               drawWeight = 25 * defender.getRatingScale(2, false) * attacker.getRatingScale(4, true) >> 16;
               attackerWeight = 25 * attacker.getRatingScale(4, false) * defender.getRatingScale(2, true) >> 16;
            }
         } else if (!defender.aiControlled) {
            defenderWeight = 50 * defender.getRatingScale(2, false) * attacker.getRatingScale(4, true) >> 16;
            drawWeight = 50 * defender.getRatingScale(2, false) * attacker.getRatingScale(4, true) >> 16;
            attackerWeight = 0;
         } else {
            defenderWeight = 0;
            drawWeight = 0;
            attackerWeight = 1;
         }

         int roll;
         // The roll covers total weight minus one. Example: defender and draw weights of 50 each
         // and attacker weight 0 give randomRange(0, 99), split at 50.
         if ((roll = GameController.randomRange(0, defenderWeight + drawWeight + attackerWeight - 1)) < defenderWeight) {
            attacker.hasAdvantage = false;
            defender.hasAdvantage = true;
         } else if (roll < drawWeight + defenderWeight) {
            attacker.hasAdvantage = false;
            defender.hasAdvantage = false;
         } else {
            attacker.hasAdvantage = true;
            defender.hasAdvantage = false;
         }

         this.setupPosition(attacker, defender);
         attacker.modeTimer = 1;
         defender.modeTimer = 1;
      }
   }

   /**
    * Turns the pair one step toward a target direction, places them, and starts push scripts. A
    * user-controlled defender keeps the current line. Otherwise the target comes from
    * pushDirection when the offense is ready, or points from the ball toward the attacker.
    */
   public final void setupPosition(PlayerUnit attacker, PlayerUnit defender) {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
      } else {
         int dir = GameMain.lookupDirection(defender.position.x - attacker.position.x, defender.position.z - attacker.position.z, false);
         attacker.nextDirection = -1;
         defender.nextDirection = -1;
         int targetDir;
         int placement;
         if (!defender.aiControlled) {
            targetDir = dir;
            placement = 1;
         } else {
            placement = attacker.hasAdvantage ? 0 : 1;
            if (GameController.isOffenseReady()) {
               switch(attacker.pushDirection) {
               case 1:
                  targetDir = 7;
                  break;
               case 2:
                  targetDir = 0;
                  break;
               case 3:
                  targetDir = 2;
                  break;
               default:
                  targetDir = GameMain.lookupDirection(attacker.position.x - KickController.ballPos.x, attacker.position.z - KickController.ballPos.z, false);
               }
            } else {
               targetDir = GameMain.lookupDirection(attacker.position.x - KickController.ballPos.x, attacker.position.z - KickController.ballPos.z, false);
            }
         }

         int diff;
         // diff is the clockwise distance from the current direction to the target, 0–7. Above 4
         // turns one step back, exactly 4 turns a random way, 1–3 one step forward, and 0 keeps
         // it. Example: current 6 and target 0 give 8 - 6 = 2, so the direction becomes 7.
         if ((diff = (targetDir < dir ? targetDir + 8 : targetDir) - dir) > 4) {
            dir = dir + 7 & 7;
         } else if (diff == 4) {
            if (GameController.randomBoolean()) {
               dir = dir + 7 & 7;
            } else {
               dir = dir + 1 & 7;
            }
         } else if (diff > 0) {
            dir = dir + 1 & 7;
         }

         int attackerDir = dir;
         int defenderDir = dir + 4 & 7;
         // Placement 0 (attacker advantage) moves only the defender, two offsets from the
         // attacker. Placement 1 centres both on their midpoint. This method never chooses 2.
         switch(placement) {
         case 0:
            defender.position.x = attacker.position.x - (dirOffsetX[defenderDir] << 1);
            defender.position.y = 0;
            defender.position.z = attacker.position.z - (dirOffsetY[defenderDir] << 1);
            break;
         case 1:
            int midX = (attacker.position.x + defender.position.x) / 2;
            int midZ = (attacker.position.z + defender.position.z) / 2;
            attacker.position.x = midX - dirOffsetX[attackerDir];
            attacker.position.y = 0;
            attacker.position.z = midZ - dirOffsetY[attackerDir];
            defender.position.x = midX - dirOffsetX[defenderDir];
            defender.position.y = 0;
            defender.position.z = midZ - dirOffsetY[defenderDir];
            break;
         case 2:
            attacker.position.x = defender.position.x - (dirOffsetX[attackerDir] << 1);
            attacker.position.y = 0;
            attacker.position.z = defender.position.z - (dirOffsetY[attackerDir] << 1);
            break;
         default:
            break;
         }

         attacker.animator.facing = attackerDir;
         defender.animator.facing = defenderDir;
         attacker.animator.setScript(GameController.pushScripts[attackerDir]);
         defender.animator.setScript(GameController.pushScripts[defenderDir]);
         this.setFacing(attacker, defender);
      }
   }

   /**
    * An attacker with the advantage gets no nextDirection. A user defender, or a defender with the
    * advantage against a non-special attacker, turns the attacker around (facing + 4). A special
    * attacker gets 4. Otherwise pushDirection offsets the defender's facing: 1 is +1, 3 is −1, and
    * 2 mirrors it one step off its axis.
    */
   public final void setFacing(PlayerUnit attacker, PlayerUnit defender) {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
      } else if (attacker.hasAdvantage) {
      } else if (!defender.aiControlled || defender.hasAdvantage && !attacker.behavior.isSpecial()) {
         attacker.nextDirection = attacker.animator.facing + 4 & 7;
      } else if (attacker.behavior.isSpecial()) {
         attacker.nextDirection = 4;
      } else {
         switch(attacker.pushDirection) {
         case 1:
            attacker.nextDirection = defender.animator.facing + 1 & 7;
            return;
         case 2:
            int facing;
            // Example for pushDirection 2: defender facing 6 gives (2 + 1) = 3, facing 2 gives (6
            // + 7) & 7 = 5, and facings 0 and 4 are kept.
            if ((facing = defender.animator.facing) > 4) {
               attacker.nextDirection = (facing + 4 & 7) + 1 & 7;
            } else if (facing < 4 && facing != 0) {
               attacker.nextDirection = (facing + 4 & 7) + 7 & 7;
            } else {
               attacker.nextDirection = facing;
            }
            break;
         case 3:
            attacker.nextDirection = defender.animator.facing + 7 & 7;
            break;
         default:
            attacker.nextDirection = defender.animator.facing;
         }
      }

   }

   /**
    * Rolls randomRange(0, 1200) against two chances with base 250, doubled to 500 for the attacker
    * under play flag 1, or for the defender when that flag is clear and the attacker is position
    * 2. Example: all scales 256 give 250 each, so the defender wins below 250, the attacker below
    * 500, and otherwise both stumble into recovery.
    */
   public final void resolveBallContest(PlayerUnit attacker, PlayerUnit defender) {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
      } else {
         int attackerBase = 250 + ((GameController.currentPlay.flags & 1) != 0 ? 250 : 0);
         int defenderBase = 250 + ((GameController.currentPlay.flags & 1) == 0 && attacker.attributes.position == 2 ? 250 : 0);
         int defenderChance = defenderBase * defender.getRatingScale(2, true) * attacker.getRatingScale(4, false) >> 16;
         int attackerChance = attackerBase * defender.getRatingScale(2, false) * attacker.getRatingScale(4, true) >> 16;
         int roll = GameController.randomRange(0, 1200);
         if (roll < defenderChance) {
            defender.animator.setScript(GameController.grappleScripts[defender.animator.facing + 8]);
            attacker.animator.setScript(GameController.fallScripts[attacker.animator.facing + 16]);
            attacker.setAiMode(0);
            defender.setAiMode(3);
         } else if (roll < defenderChance + attackerChance) {
            attacker.animator.setScript(GameController.grappleScripts[attacker.animator.facing + 8]);
            if (GameController.randomRange(0, 3) != 0) {
               defender.animator.setScript(GameController.fallScripts[defender.animator.facing + 16]);
            }

            attacker.setAiMode(3);
            defender.setAiMode(0);
         } else {
            attacker.animator.setScript(GameController.fallScripts[attacker.animator.facing]);
            defender.animator.setScript(GameController.grappleScripts[(defender.animator.facing + 4 & 7) + 8]);
            attacker.setAiMode(3);
            defender.setAiMode(3);
         }

      }
   }

   /**
    * Breaks off and runs for the ball, leaving the former partner grappling in recovery. The
    * partner is read before returnToPosition clears targetIndex.
    */
   public final void moveToBall() {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
      } else {
         PlayerUnit partner = GameController.players[this.targetIndex];
         this.returnToPosition();
         this.animator.facing = GameMain.lookupDirection(KickController.ballPos.x - this.position.x, KickController.ballPos.z - this.position.z, false);
         this.animator.setScript(GameController.runScripts[this.animator.facing]);
         partner.animator.setScript(GameController.grappleScripts[partner.animator.facing]);
         partner.setAiMode(3);
         this.setAiMode(0);
      }
   }

   /**
    * A special attacker rolls with applyTackleRoll, which grows with engagedFrames. Every other
    * attacker uses applyContestRoll, which grows with the play clock.
    */
   public final void chooseContest(PlayerUnit attacker, PlayerUnit defender) {
      if (checkTokenA != SplashCanvas.keyTable[8]) {
         return;
      }
      if (attacker.behavior.isSpecial()) {
         applyTackleRoll(attacker, defender);
         return;
      }
      applyContestRoll(attacker, defender);
   }

   /**
    * Outcome A: the attacker grapples into recovery and the defender runs free.
    */
   public static final void applyLooseBallA(PlayerUnit attacker, PlayerUnit defender) {
      if (checkTokenC != SplashCanvas.keyTable[10]) {
      } else {
         attacker.animator.setScript(GameController.grappleScripts[attacker.animator.facing]);
         defender.animator.setScript(GameController.runScripts[defender.animator.facing]);
         attacker.setAiMode(3);
         defender.setAiMode(0);
      }
   }

   /**
    * Outcome B: the attacker stands in recovery and the defender grapples while free.
    */
   public static final void applyLooseBallB(PlayerUnit attacker, PlayerUnit defender) {
      if (checkTokenC != SplashCanvas.keyTable[10]) {
      } else {
         attacker.animator.setScript(GameController.standScripts[attacker.animator.facing]);
         defender.animator.setScript(GameController.grappleScripts[defender.animator.facing]);
         attacker.setAiMode(3);
         defender.setAiMode(0);
      }
   }

   public static final void applyContestRoll(PlayerUnit attacker, PlayerUnit defender) {
      if (checkTokenB != SplashCanvas.keyTable[9]) {
      } else {
         // On a 0–65535 roll, below 3276 (about 5%) gives A and below threshold gives B. The
         // threshold starts at 6552 (about 10%) and grows by 1966 per tick past 25. Example: 27
         // ticks give 6552 + 3932 = 10484.
         int threshold = 6552;
         if (GameController.playClockTicks >= 25) {
            threshold = 6552 + 1966 * (GameController.playClockTicks - 25);
         }

         int roll;
         if ((roll = GameController.randomRange(0, '\uffff')) < 3276) {
            applyLooseBallA(attacker, defender);
            return;
         }

         if (roll < threshold) {
            applyLooseBallB(attacker, defender);
         }

      }
   }

   public static final void applyTackleRoll(PlayerUnit attacker, PlayerUnit defender) {
      if (checkTokenE != SplashCanvas.keyTable[12]) {
      } else {
         // Example: engagedFrames 10 with the defender under user control gives 50 + 2620 + 150 = 2820.
         // Loose-ball A fires below that, B in the next 50 values, and nothing above.
         int threshold = 50 + attacker.engagedFrames * 262 + (defender.aiControlled ? 0 : 150);
         int roll;
         if ((roll = GameController.randomRange(0, '\uffff')) < threshold) {
            applyLooseBallA(attacker, defender);
            return;
         }

         if (roll < threshold + 50) {
            applyLooseBallB(attacker, defender);
         }

      }
   }
}
