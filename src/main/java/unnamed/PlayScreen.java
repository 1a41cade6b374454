/*
 * Runs the match screen one frame at a time. updateFrame measures the time step and dispatches on
 * GameController.playState to one of six handlers: play pick, pre-snap, live play, pause menu,
 * play result, or end of period. paint draws the same state. Handlers ask for the next state
 * through GameController.pendingPlayState, and most do their one-time setup when
 * GameController.playClockTicks is 0. When a play ends, applyPlayResult moves the ball and updates
 * downs and points, and formatMessage expands the '#' placeholders in the announcement text.
 * During live play, assignDefenders pairs players with opponents and arrangePlayers sends
 * teammates to formation spots.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

import javax.microedition.lcdui.Graphics;

public final class PlayScreen {
    /**
     * Time of the previous updateFrame call. While it is 0, the next call takes its own time as
     * the previous one, so the first step is 0 rather than the whole clock value.
     */
    public static long lastFrameTime = 0L;
    public static long frameTime = 0L;
    /**
     * Toggled in updateInPlay by the soft key action and read by paint to draw the playbook over
     * state 3. updateSetup sets it back to false when a play is picked outside mode 1.
     */
    public static boolean overlayVisible = false;
    /**
     * frameCount and tickCount grow by one on each updateFrame call, and elapsedTime grows by that
     * frame's milliseconds. resetState, loadPlayData and initScreen set all three to 0.
     * getTickCount exposes tickCount as the time base for playClock and clockMark.
     */
    public static int frameCount;
    public static int elapsedTime;
    public static int tickCount;
    /**
     * Set by updateEndOfPlay once the match is over. From then on, updateFrame calls
     * League.finishGame at the end of every frame.
     */
    public static boolean roundOver;
    public static boolean timeoutFlag;
    /**
     * True once a timeout has been taken during the current play. It blocks a second timeout, and
     * it stops updateSetup and updatePlayReset from extending the quarter timer. updateInPlay
     * clears it at the snap, and updateRun clears it on its first tick.
     */
    public static boolean timeoutUsed;
    /**
     * Set when a kick or special-play animation starts. While it is set, the snap keys lock the
     * meter, applyPlayEffects runs once MatchView.canTrigger allows it, and updateInPlay will not
     * move on to state 4.
     */
    public static boolean replayPending;
    /**
     * In updateInPlay, marks that the snap was asked for or the play clock ran out. Together with
     * replayPending being false, it moves play to state 4. It is cleared on each setup tick.
     */
    public static boolean clockExpired;
    /**
     * Bit field returned by GameController.simulatePlay. Bit 0x01 turns on the field markers: in
     * updateInPlay when offense side is 0, and in updateRun when it is 1.
     */
    public static int playResult;
    /**
     * A tick value whose meaning depends on the state. In updateInPlay it is a deadline compared
     * with getTickCount. In updatePlayReset it is the playClockTicks threshold for leaving. In
     * updateEndOfPlay it is 0, 1 or 2, recording which key ended the wait.
     */
    public static int playClock;
    /**
     * Play of the controlling side (currentPlay) and of the other side (otherPlay). They are
     * stored in GameController.teamPlays[0] and [1], and simulatePlay receives them in an order
     * chosen by possession.
     */
    public static Play currentPlay;
    public static Play otherPlay;
    /**
     * True while the audible list is shown. A listed key then picks one of selectedPlays or closes
     * the list, instead of acting on the players.
     */
    public static boolean playChosen;
    /**
     * The three audible choices in list order, labelled RUN, SP and LP. An entry is null when the
     * match table holds -1 for it, and pressing its key then picks nothing.
     */
    public static Play[] selectedPlays = new Play[3];
    /**
     * Tick at which playClock was last pushed back while the audible list was open on possession
     * 1. The time spent choosing is added to the deadline from this mark.
     */
    public static int clockMark;
    public static boolean inputReceived;
    /**
     * Steps of the game-over sequence in updateEndOfPlay. gameOverPending is set once the scores
     * differ after the last regular period, gameWon after the winner text is shown, and
     * overtimeDone after the extra message is shown, which happens at most once.
     */
    public static boolean gameOverPending;
    public static boolean gameWon;
    public static boolean overtimeDone;
    /**
     * Squared distance from each of the 22 players to the reference point of assignDefenders,
     * indexed by global player index.
     */
    public static int[] candidateScores = new int[22];
    /**
     * Up to four chosen opponents (bestSlots) and own players (chosenSlots), as global player
     * indexes. Only the first scoredCount and selectedTaken entries of the current call are
     * meaningful.
     */
    public static int[] bestSlots = new int[4];
    public static int[] chosenSlots = new int[4];
    /**
     * slotCosts[f][w] is the squared distance from chosenSlots[f] to bestSlots[w]. Column 4 is the
     * cost read for an own player that slotOrder marks as having no opponent.
     */
    public static int[][] slotCosts = new int[4][5];
    /**
     * slotOrder[f] is the index in bestSlots assigned to own player f, or 4 when that player gets
     * no opponent.
     */
    public static int[] slotOrder = new int[4];
    /**
     * Where formatMessage output goes: 0 appends to MatchOverlay.pendingText, 1 to
     * MatchView.statusText, 2 to MatchView.detailText. Any other value drops the text.
     */
    public static byte textMode;
    /**
     * Formation spots for arrangePlayers. There is one block per zone from computeFieldZone (0 to
     * 4), each with ten (x, z) offsets in steps of 288 units. Each offset is subtracted from the
     * reference player after multiplying by getOffenseStatus(). Example: {-9, 2} with status 1 and
     * the player at (0, 0) gives the spot (2592, -576).
     */
    public static final int[][][] routeOffsets ={
            {
                    {0, 6}, {-2, 6}, {-5, 5}, {-7, 4}, {-9, 2},
                    {-9, 0}, {-4, 2}, {-3, 3}, {0, 3}, {-3, 3}
            },
            {
                    {0, 6}, {2, 6}, {5, 5}, {7, 4}, {9, 2},
                    {9, 0}, {4, 2}, {-3, 3}, {0, 3}, {-3, 3}
            },
            {
                    {-6, 5}, {-4, 3}, {-2, 5}, {0, 3}, {2, 5},
                    {4, 3}, {6, 5}, {-3, 3}, {0, 3}, {-3, 3}
            },
            {
                    {0, 4}, {-1, 3}, {1, 3}, {-4, 2}, {4, 2},
                    {-7, 1}, {7, 1}, {-3, 3}, {0, 3}, {-3, 3}
            },
            {
                    {-1, 1}, {1, 1}, {0, 2}, {-4, 0}, {4, 0},
                    {-3, -2}, {3, -2}, {-3, 3}, {0, 3}, {-3, 3}
            }};
    /**
     * Fallback lists for arrangePlayers, per zone and per spot. When spot i is empty, the listed
     * spots are tried in order and the first one holding a player gives it up; 255 ends a list.
     * Example: in zone 0, an empty spot 6 takes from spot 5, then 4, then 3.
     */
    public static final int[][][] formationSlots ={
            {
                    {6, 255, 255, 255},
                    {6, 2, 255, 255},
                    {3, 6, 255, 255},
                    {4, 255, 255, 255},
                    {5, 255, 255, 255},
                    {255, 255, 255, 255},
                    {5, 4, 3, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255}
            },
            {
                    {6, 255, 255, 255},
                    {6, 2, 255, 255},
                    {3, 6, 255, 255},
                    {4, 255, 255, 255},
                    {5, 255, 255, 255},
                    {255, 255, 255, 255},
                    {5, 4, 3, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255}
            },
            {
                    {255, 255, 255, 255},
                    {0, 255, 255, 255},
                    {0, 1, 255, 255},
                    {1, 5, 2, 4},
                    {6, 5, 255, 255},
                    {5, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255}
            },
            {
                    {255, 255, 255, 255},
                    {3, 0, 255, 255},
                    {4, 0, 255, 255},
                    {5, 255, 255, 255},
                    {6, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255}
            },
            {
                    {2, 3, 255, 255},
                    {2, 4, 255, 255},
                    {255, 255, 255, 255},
                    {5, 255, 255, 255},
                    {6, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255},
                    {255, 255, 255, 255}
            }
    };
    /**
     * Teammates of the reference player, each stored at the index of its formation spot. null
     * marks a spot with no ready player.
     */
    public static PlayerUnit[] activePlayers = new PlayerUnit[10];
    /**
     * Slot indexes of teammates that were not ready when spots were assigned. Entries are packed
     * at the front, with -1 after the last one; arrangePlayers and releaseSubstitute both keep
     * that packing.
     */
    public static int[] substituteQueue = new int[10];
    /**
     * Zone and reference player the current spots were built for. updatePlayReset sets both to -1.
     * Because -1 never equals a zone from computeFieldZone, the next arrangePlayers call rebuilds
     * everything.
     */
    public static int fieldZone;
    public static int focusPlayer;

    /**
     * Clears the per-play flags, clocks and play references. keepSelected is true when called from
     * loadPlayData, which keeps the three audible choices, and false from initScreen, which clears
     * them.
     */
    public static final void resetState(boolean keepSelected) {
        frameCount = 0;
        elapsedTime = 0;
        tickCount = 0;
        roundOver = false;
        timeoutFlag = false;
        timeoutUsed = false;
        replayPending = false;
        clockExpired = false;
        playResult = 0;
        playClock = 0;
        currentPlay = null;
        otherPlay = null;
        playChosen = false;
        if (!keepSelected) {
            selectedPlays[0] = null;
            selectedPlays[1] = null;
            selectedPlays[2] = null;
        }
        clockMark = 0;
    }

    public static final void updateFrame(long timeMs) {
        frameTime = timeMs;
        // First call: the previous time becomes timeMs, so dt is 0. Example: calls at 1000 ms and
        // then 1040 ms give dt 0 and then dt 40.
        if (lastFrameTime == 0L) {
            lastFrameTime = timeMs;
        }
        long delta = timeMs - lastFrameTime;
        lastFrameTime = frameTime;
        int dt = (int) delta;
        elapsedTime += dt;
        frameCount++;
        tickCount++;
        EditMenu.tick();
        // When the field reports finished, the overlay text is rebuilt. Bit 0x10 of
        // MatchView.flags together with Config.down (4 or not) selects one of two messages.
        // Without that bit, whether the possessing side has pending points selects one of two
        // others. A closing message follows, and the text is shown with showText(-1).
        if (MatchView.isFinished()) {
            MatchOverlay.pendingText = "";
            textMode = 0;
            boolean fouled = (MatchView.flags & 0x10) == 16;
            if (fouled && Config.down != 4) {
                formatMessage(192938188);
            } else if (fouled && Config.down == 4) {
                formatMessage(192938189);
            } else if (GameController.pendingPoints[Config.possession] == 0) {
                formatMessage(192938190);
            } else {
                formatMessage(192938191);
            }
            formatMessage(192938199);
            MatchOverlay.showText(-1);
            MatchView.resetField();
        }
        // State 1 only asks for state 2, and states outside 1 to 7 do nothing. The handlers never
        // set playState directly; they write pendingPlayState, which the applyPendingState call
        // after the switch then applies.
        switch (GameController.playState) {
            case 1:
                GameController.pendingPlayState = 2;
                break;
            case 2:
                updateSetup(dt);
                break;
            case 3:
                updateInPlay(dt);
                break;
            case 4:
                updateRun(dt);
                break;
            case 5:
                handleMenuInput(dt);
                break;
            case 6:
                updatePlayReset(dt);
                break;
            case 7:
                updateEndOfPlay(dt);
                break;
            default:
                break;
        }
        GameController.applyPendingState();
        // roundOver stays set once the match is over, so finishGame is called after every later
        // frame.
        if (roundOver) {
            League.finishGame();
        }
    }

    /**
     * Draws nothing until playClockTicks reaches 2. The field and sprites are drawn in camera
     * space by translating by the camera origin and undoing it afterwards. Text, pages, markers
     * and menus are drawn in screen coordinates.
     */
    public static final void paint(Graphics g) {
        if (GameController.playClockTicks < 2) {
            return;
        }
        g.translate(MatchView.camera.left, MatchView.camera.top);
        MatchView.drawField(g, 240 + MatchView.getOffsetX(), 540 + MatchView.getOffsetY());
        SpriteLayer.paint(g);
        g.translate(-MatchView.camera.left, -MatchView.camera.top);
        if (MatchOverlay.messageShown) {
            MatchView.camera.applyClip(g);
            MainCanvas.drawLayoutText(g, 0xFFFFFF, 17, true);
        }
        if (MatchOverlay.pageOpen) {
            MatchOverlay.drawPage(g);
        }
        if (MatchOverlay.nameShown) {
            MatchOverlay.drawPlayerName(g);
        }
        if (MatchOverlay.markersEnabled) {
            MatchView.drawMarkers(g);
        }
        // The condition reduces to mode != 1 or possession == 1. In state 2 the playbook is always
        // drawn; in state 3 it is drawn only while overlayVisible is set.
        if (GameController.playClockTicks > 0 && (Config.mode != 1 || (Config.mode == 1 && Config.possession == 1))) {
            if (GameController.playState == 2) {
                Playbook.drawPlaybook(g, false);
            } else if (GameController.playState == 3) {
                if (MainCanvas.prevLastReleasedKey == MainCanvas.prevLastPressedKey) {
                    MainCanvas.clearInput();
                }
                if (overlayVisible) {
                    Playbook.drawPlaybook(g, true);
                }
            }
        }
        if (MatchView.hasOverlay) {
            MatchView.drawOverlay(g);
        }
        // In the pause menu (state 5), a black band from y 139 to 179 holds five option lines. The
        // scratch rectangle is set for the first line and moved by moveTo(0, 8, false) before each
        // following line.
        if (GameController.playState == 5) {
            g.setColor(0);
            g.setClip(0, 139, 240, 41);
            g.fillRect(0, 139, 240, 41);
            GameMain.scratchRect.setBounds(0, 140, 240, 7);
            MainCanvas.drawText(g, GameMain.optionFont, 0xFFFFFF, 192938200, GameMain.scratchRect, 17);
            GameMain.scratchRect.moveTo(0, 8, false);
            MainCanvas.drawText(g, GameMain.optionFont, 0xFFFFFF, 192938201, GameMain.scratchRect, 17);
            GameMain.scratchRect.moveTo(0, 8, false);
            MainCanvas.drawText(g, GameMain.optionFont, 0xFFFFFF, 192938202, GameMain.scratchRect, 17);
            GameMain.scratchRect.moveTo(0, 8, false);
            MainCanvas.drawText(g, GameMain.optionFont, 0xFFFFFF, 192938203, GameMain.scratchRect, 17);
            GameMain.scratchRect.moveTo(0, 8, false);
            MainCanvas.drawText(g, GameMain.optionFont, 0xFFFFFF, 192938204, GameMain.scratchRect, 17);
        }
        if (GameController.passMode) {
            MatchView.drawControls(g);
        }
    }

    public static final int getTickCount() {
        return tickCount;
    }

    /**
     * The rematch: clears the match state (not the records or settings), then reloads the play data
     * and recomputes the line and display.
     */
    public static final boolean startGame() {
        // resetGameState(true) runs before loadPlayData. The boolean result of loadPlayData is
        // ignored, and startGame returns true in every case. The match buffers are written and
        // then stored once restartGame has run.
        GameController.resetGameState(true);
        loadPlayData();
        GameController.restartGame();
        Config.writeMatchBuffers();
        Config.storeMatchBuffers();
        return true;
    }

    /**
     * Returns false when no play is live, or at the first of the 22 players that fails to
     * activate. The frame counters were already zeroed by resetState(true), so a failure still
     * leaves them at 0.
     */
    public static final boolean loadPlayData() {
        resetState(true);
        if (!GameController.isPlayLive()) {
            return false;
        }
        KickController.resetState();
        MatchOverlay.resetState();
        // Each player is activated with its own global index. Indexes 0 to 10 are one side and 11
        // to 21 the other, as the side * 11 offsets elsewhere in this class assume.
        for (short i = 0; i < 22; i++) {
            if (!GameController.players[i].activate(i)) {
                return false;
            }
        }
        frameCount = 0;
        elapsedTime = 0;
        tickCount = 0;
        return true;
    }

    /**
     * Builds the screen from scratch. It clears per-play state and audibles, sizes the sprite
     * layer to the camera, and starts a new game. It then loads the field, images, kick state,
     * overlay resources and players, and computes block targets. It returns false if startNewGame
     * or any player activation fails, and the steps after the failure do not run.
     */
    public static final boolean initScreen() {
        System.out.println("playscreen::VInitialize()");
        resetState(false);
        SpriteLayer.release();
        GameMain.scratchRect.setBounds(0, 0, MatchView.camera.width, MatchView.camera.height);
        SpriteLayer.init(GameMain.scratchRect, 200, false);
        NFLMidlet.resetState();
        if (!(GameController.startNewGame())) {
            return false;
        }
        NFLMidlet.resetState();
        MatchView.initField();
        MatchView.loadField();
        MatchView.setAnimation(0, false);
        MatchView.clearOverlays();
        ImageCache.loadKitPalettes();
        ImageCache.loadGroup(0);
        NFLMidlet.resetState();
        KickController.initState();
        NFLMidlet.resetState();
        MatchOverlay.loadResources();
        NFLMidlet.resetState();
        for (short i = 0; i < 22; i++) {
            if (!GameController.players[i].activate(i)) {
                return false;
            }
        }
        NFLMidlet.resetState();
        GameController.computeBlockTargets();
        Playbook.loadImages(83);
        NFLMidlet.resetState();
        ImageCache.loadGroup(1);
        NFLMidlet.resetState();
        frameCount = 0;
        elapsedTime = 0;
        tickCount = 0;
        return true;
    }

    public static final void updateSetup(int dt) {
        // Keys are ignored until playClockTicks exceeds 2, so a press still held from the previous
        // state does not act on the playbook.
        if (MainCanvas.prevPressedFlag && GameController.playClockTicks > 2) {
            EditMenu.advance(MainCanvas.prevLastPressedKey);
            // Held bit 2048 spends a timeout. The !timeoutUsed check limits this to one timeout
            // per play, and no timeout is available in mode 1.
            if ((MainCanvas.held & 2048) != 0 && !timeoutUsed && Config.timeouts != 0 && Config.mode != 1) {
                Config.timeouts--;
                timeoutUsed = true;
                GameController.resetQuarterTimer();
                GameController.roundClockToSecond();
                MatchView.hasOverlay = false;
                replayPending = false;
                MatchOverlay.pendingText = ResourceLoader.readString(192938155);
                MatchOverlay.showText(60);
                MatchView.resetAll();
            } else {
                Playbook.handleKey(MainCanvas.prevLastPressedKey);
            }
        }
        // Setup on the first tick of state 2. The field is reset, and offense is Config.possession
        // outside mode 1 and the other side in mode 1. Active and highlighted players are cleared,
        // and the ball is placed at Config.ballX on the line of scrimmage in KickController mode
        // 0x200.
        if (GameController.playClockTicks == 0) {
            MatchView.resetField();
            MatchView.hasOverlay = false;
            if (Config.mode != 1) {
                GameController.offenseSide = Config.possession;
            } else {
                GameController.offenseSide = Config.possession ^ 1;
            }
            GameController.clearPlayEnd();
            GameController.setActivePlayer(-1);
            GameController.setHighlightedPlayer(-1);
            KickController.ballPos.x = Config.ballX;
            KickController.ballPos.y = 0;
            KickController.ballPos.z = Config.lineOfScrimmage;
            KickController.setMode(0x200);
            // In mode 1 with side 1 on offense, both plays are chosen without the playbook. State
            // 3 is asked for at once, and the method returns before the clock tick and the field
            // update.
            if (Config.mode == 1 && GameController.offenseSide == 1) {
                otherPlay = Playbook.pickPlayByType(0);
                currentPlay = Playbook.pickKickoffPlay();
                GameController.pendingPlayState = 3;
                GameController.teamPlays[0] = currentPlay;
                GameController.teamPlays[1] = otherPlay;
                Config.writeMatchBuffers();
                return;
            }
            MatchOverlay.setMarkersEnabled(false);
            MatchOverlay.setViewsVisible(false);
            GameController.resetPlayerFormations();
            Playbook.resetState();
            // Outside mode 1, the quarter timer is extended only when no timeout was taken during
            // this play.
            if (Config.mode != 1 && !timeoutUsed) {
                GameController.extendQuarterTimer();
            }
        }
        // tickClock can raise clockStopped. It is consumed here: the timer is reset, the clock is
        // rounded to the second, and a message is shown for 60 ticks.
        GameController.tickClock(dt);
        if (GameController.clockStopped) {
            GameController.clockStopped = false;
            GameController.resetQuarterTimer();
            GameController.roundClockToSecond();
            MatchOverlay.pendingText = ResourceLoader.readString(192938157);
            MatchOverlay.showText(60);
        }
        // When the game clock is 0 outside mode 2, the pick is abandoned and the end-of-period
        // state 7 is asked for.
        if (Config.gameClock == 0 && Config.mode != 2) {
            MatchOverlay.setViewsVisible(true);
            GameController.pendingPlayState = 7;
            return;
        }
        // Runs when the playbook reports a pick or the game is paused. With possession 1 outside
        // mode 1, the picked play goes to slot 0 and the existing otherPlay stays in slot 1.
        // Otherwise otherPlay is chosen to match the formation of the picked play. Either way,
        // state 3 follows.
        if (Playbook.update() || GameController.isPaused) {
            if (Config.possession == 1 && Config.mode != 1) {
                GameController.teamPlays[1] = otherPlay;
                currentPlay = Playbook.getNextPlay();
                GameController.teamPlays[0] = currentPlay;
            } else {
                currentPlay = Playbook.getNextPlay();
                GameController.teamPlays[0] = currentPlay;
                otherPlay = Playbook.pickPlayByType(currentPlay.formation);
                GameController.teamPlays[1] = otherPlay;
            }
            MatchOverlay.setViewsVisible(true);
            GameController.pendingPlayState = 3;
            if (Config.mode != 1) {
                MainCanvas.setSoftKey(192938115, 4);
                overlayVisible = false;
            }
        }
        MatchView.updateField();
        MatchOverlay.update();
    }

    public static final void updateInPlay(int dt) {
        // The soft key action toggles the playbook overlay only while the soft key label is the
        // one set by updateSetup.
        if (MainCanvas.actionPending && MainCanvas.softKeyLabel == 192938115) {
            overlayVisible = !overlayVisible;
        }
        inputReceived = true;
        // While the audible list is open, keys 128, 1 and 2 pick the first, second or third choice
        // if it exists, and 1024 just closes the list. Any of these empties the list and sets
        // playClockTicks to 0. The setup block further down then reruns in this same call,
        // simulating the new currentPlay.
        if (MainCanvas.prevPressedFlag && GameController.playClockTicks > 0) {
            if (playChosen) {
                boolean picked = false;
                if ((MainCanvas.held & 128) != 0 && selectedPlays[0] != null) {
                    currentPlay = selectedPlays[0];
                    Playbook.selectPlay(selectedPlays[0]);
                    picked = true;
                } else if ((MainCanvas.held & 1) != 0 && selectedPlays[1] != null) {
                    currentPlay = selectedPlays[1];
                    Playbook.selectPlay(selectedPlays[1]);
                    picked = true;
                } else if ((MainCanvas.held & 2) != 0 && selectedPlays[2] != null) {
                    currentPlay = selectedPlays[2];
                    Playbook.selectPlay(selectedPlays[2]);
                    picked = true;
                } else if ((MainCanvas.held & 1024) != 0) {
                    picked = true;
                }
                if (picked) {
                    selectedPlays[0] = null;
                    selectedPlays[1] = null;
                    selectedPlays[2] = null;
                    MatchOverlay.clearMessage();
                    playChosen = false;
                    GameController.playClockTicks = 0;
                }
            } else {
                // Unlike the timeout in updateSetup, this one also sends play back to state 2. It
                // is allowed in mode 1 when side 0 is on offense, but not once the snap was asked
                // for.
                if ((MainCanvas.held & 2048) != 0 && !timeoutUsed && Config.timeouts != 0
                        && (Config.mode != 1 || GameController.offenseSide == 0) && !clockExpired) {
                    Config.timeouts--;
                    timeoutUsed = true;
                    GameController.pendingPlayState = 2;
                    GameController.resetQuarterTimer();
                    GameController.roundClockToSecond();
                    MatchView.hasOverlay = false;
                    replayPending = false;
                    MatchOverlay.pendingText = ResourceLoader.readString(192938155);
                    MatchOverlay.showText(60);
                    MatchView.resetAll();
                }
                // Key 512, when possession is not 0 and a player is selected, switches to the next
                // player and leaves at least 20 ticks on the play clock. Example: at tick 100, a
                // playClock of 110 becomes 120, while a playClock of 130 stays as it is.
                if ((MainCanvas.held & 512) != 0 && Config.possession != 0
                        && GameController.isPlayerSelected()) {
                    GameController.advanceToNextPlayer();
                    int t = getTickCount();
                    if (playClock - t < 20) {
                        playClock = t + 20;
                    }
                }
                // Recomputed on every press: any bit of 0x10100 asks for the snap, and a press
                // without those bits clears the request.
                clockExpired = (MainCanvas.held & 0x10100) != 0;
                // Bits in 0xF0FF go to the selected player when it is selectable. If
                // isHumanControlled is set, the first such input clears it, clears the unit's
                // aiControlled and sets its behavior mode to 1 before the action is passed on.
                if ((MainCanvas.held & 0xF0FF) != 0
                        && GameController.isPlayerSelected() && GameController.getActivePlayer().isSelectable()) {
                    if (GameController.isHumanControlled) {
                        GameController.isHumanControlled = false;
                        GameController.getActivePlayer().aiControlled = false;
                        GameController.getActivePlayer().behavior.mode = 1;
                    }
                    GameController.getActivePlayer().handleInput(MainCanvas.prevLastPressedAction);
                }
                // Key 1024 opens the audible list. In the side's match table, the first row whose
                // column 0 equals currentPlay.id gives in columns 1 to 3 indexes into the side's
                // play list, or -1. Example: the row {7, 3, -1, 5} lists plays[3], then N/A, then
                // plays[5]. With no matching row, nothing opens.
                if ((MainCanvas.held & 1024) != 0) {
                    Play[] plays;
                    int[][] matches;
                    if (Config.possession == 0) {
                        plays = GameController.offensePlays;
                        matches = GameController.offenseMatchTable;
                    } else {
                        plays = GameController.defensePlays;
                        matches = GameController.defenseMatchTable;
                    }
                    for (int i = 0; i < matches.length; i++) {
                        if (matches[i][0] == currentPlay.id) {
                            MatchOverlay.pendingText = "Audible plays:";
                            for (int j = 1; j < 4; j++) {
                                MatchOverlay.pendingText += "\n" + j + ". ";
                                switch (j) {
                                    case 1:
                                        MatchOverlay.pendingText += "(RUN) ";
                                        break;
                                    case 2:
                                        MatchOverlay.pendingText += "(SP) ";
                                        break;
                                    case 3:
                                        MatchOverlay.pendingText += "(LP) ";
                                        break;
                                }
                                if (matches[i][j] == -1) {
                                    MatchOverlay.pendingText = MatchOverlay.pendingText + "N/A";
                                    selectedPlays[j - 1] = null;
                                } else {
                                    MatchOverlay.pendingText = MatchOverlay.pendingText + plays[matches[i][j]].label;
                                    selectedPlays[j - 1] = plays[matches[i][j]];
                                }
                            }
                            MatchOverlay.showText(-1);
                            playChosen = true;
                            break;
                        }
                    }
                }
                if (replayPending && (MainCanvas.held & 0x10100) != 0) {
                    MatchView.lockMeter();
                }
            }
        }
        // First tick of state 3, or the tick after an audible pick. A 40-tick deadline is set from
        // the current tick, clockMark is set, and the play is simulated. Kick and special-play
        // animations then start based on the mode and the flags of both plays.
        if (GameController.playClockTicks == 0) {
            MatchView.resetField();
            MainCanvas.clearInput();
            clockExpired = false;
            playClock = getTickCount() + 40;
            clockMark = getTickCount();
            GameController.playInProgress = false;
            if (Config.mode != 1) {
                GameController.offenseSide = Config.possession;
            } else {
                GameController.offenseSide = Config.possession ^ 1;
            }
            GameController.resetPlayTracking();
            GameController.playMode = Config.mode;
            // Possession decides the argument order: with possession 1, otherPlay is passed first.
            if (Config.possession == 1) {
                playResult = GameController.simulatePlay(otherPlay, currentPlay);
            } else {
                playResult = GameController.simulatePlay(currentPlay, otherPlay);
            }
            if ((playResult & 0x01) != 0 && GameController.offenseSide != 1) {
                MatchOverlay.setMarkersEnabled(true);
            }
            KickController.placeReceiver();
            // In mode 1 the ball is put in flight. With side 0 on offense, animation 2 starts for
            // an onside kick and animation 1 otherwise, and a replay is marked pending. With side
            // 1 on offense, kickPending is set for a normal kick; for an onside kick it is cleared
            // and needsReplay is set instead.
            if (Config.mode == 1) {
                KickController.setMode(0x20);
                KickController.updateBall();
                if (GameController.offenseSide == 0) {
                    if (GameController.isOnsideKick()) {
                        MatchView.setAnimation(2, false);
                    } else {
                        MatchView.setAnimation(1, false);
                    }
                    replayPending = true;
                } else if (!(GameController.isOnsideKick())) {
                    MatchView.kickPending = true;
                } else {
                    MatchView.kickPending = false;
                    MatchView.needsReplay = GameController.isOnsideKick();
                }
            }
            // Bit 0x02 of currentPlay starts animation 1 and bit 0x04 starts animation 2, each
            // marking a replay pending. When both bits are set, animation 2 is the last one set.
            // Bit 0x02 of otherPlay only sets kickPending.
            if ((currentPlay.flags & 0x02) != 0) {
                MatchView.setAnimation(1, false);
                replayPending = true;
            } else if ((otherPlay.flags & 0x02) != 0) {
                MatchView.kickPending = true;
            }
            if ((currentPlay.flags & 0x04) != 0) {
                MatchView.setAnimation(2, false);
                replayPending = true;
            }
            // Outside mode 1, the highlighted player is index 3 when possession is 1 and index 0
            // otherwise. In mode 1 nobody is highlighted here.
            if (Config.possession == 1 && Config.mode != 1) {
                GameController.setHighlightedPlayer(3);
            } else if (Config.mode != 1) {
                GameController.setHighlightedPlayer(0);
            }
            MatchView.updateField();
            MatchView.finishField();
            if (GameController.isTargetActive()) {
                MatchOverlay.showPlayerName(GameController.getSelectedIndex());
            }
        }
        // While the audible list is open on possession 1, the deadline moves forward by the ticks
        // since clockMark. Example: clockMark 100, playClock 140, current tick 105 gives playClock
        // 145 and clockMark 105.
        if (playChosen && Config.possession == 1) {
            playClock += getTickCount() - clockMark;
            clockMark = getTickCount();
        }
        GameController.tickClock(dt);
        // This check comes after tickClock: a clock at 0 outside mode 2 ends the period, and a
        // stopped clock sends play back to state 2 with a message. Either way, the updates below
        // are skipped for this frame.
        if (Config.gameClock == 0 && Config.mode != 2) {
            GameController.pendingPlayState = 7;
            return;
        }
        if (GameController.clockStopped) {
            GameController.clockStopped = false;
            GameController.resetQuarterTimer();
            GameController.roundClockToSecond();
            MatchOverlay.pendingText = ResourceLoader.readString(192938157);
            MatchOverlay.showText(60);
            GameController.pendingPlayState = 2;
            return;
        }
        GameController.updatePlayers();
        MatchView.updateField();
        SpriteLayer.update();
        MatchOverlay.update();
        if (MatchView.hasOverlay) {
            MatchView.updateOverlay();
        }
        // Play effects run once: they need a pending replay and MatchView.canTrigger, and the flag
        // is cleared right after.
        if (replayPending && MatchView.canTrigger) {
            applyPlayEffects();
            replayPending = false;
        }
        // A passed deadline ends the pre-snap phase by itself for one side only. The other side's
        // deadline counts only while the game is paused. In mode 1 that side is possession 0;
        // outside mode 1 it is possession 1.
        if (Config.mode == 1) {
            if (getTickCount() > playClock) {
                if (Config.possession == 0) {
                    clockExpired = true;
                } else if (GameController.isPaused) {
                    clockExpired = true;
                }
            }
        } else if (getTickCount() > playClock) {
            if (Config.possession == 1) {
                clockExpired = true;
            } else if (GameController.isPaused) {
                clockExpired = true;
            }
        }
        // The snap needs clockExpired and no pending replay. It moves play to state 4, makes
        // timeouts available again, and swaps the soft key.
        if (clockExpired && !replayPending) {
            GameController.pendingPlayState = 4;
            timeoutUsed = false;
            MainCanvas.removeSoftKey(192938115);
            MainCanvas.setSoftKey(192938114, 2);
        }
    }

    public static final void updateRun(int dt) {
        if (MainCanvas.prevPressedFlag && GameController.playClockTicks > 0) {
            int mask = 0;
            // Button bits in 0x10F00 are sent as one mask, chosen in the order 0x10100, 512, 1024,
            // 2048. Without them, any bit in 0xF0FF sends the last pressed action. Both paths
            // first drop human control, as in updateInPlay.
            if ((MainCanvas.held & 0x10F00) != 0) {
                if (GameController.isHumanControlled && GameController.isPlayerSelected()) {
                    GameController.isHumanControlled = false;
                    GameController.getActivePlayer().aiControlled = false;
                    GameController.getActivePlayer().behavior.mode = 1;
                }
                if ((MainCanvas.held & 0x10100) != 0) {
                    mask = 0x10100;
                } else if ((MainCanvas.held & 512) != 0) {
                    mask = 512;
                } else if ((MainCanvas.held & 1024) != 0) {
                    mask = 1024;
                } else if ((MainCanvas.held & 2048) != 0) {
                    mask = 2048;
                }
            } else if ((MainCanvas.held & 0xF0FF) != 0) {
                if (GameController.isHumanControlled && GameController.isPlayerSelected()) {
                    GameController.isHumanControlled = false;
                    GameController.getActivePlayer().aiControlled = false;
                    GameController.getActivePlayer().behavior.mode = 1;
                }
                mask = MainCanvas.prevLastPressedAction;
            }
            if (mask != 0 && GameController.isPlayerSelected()) {
                GameController.getActivePlayer().handleInput(mask);
            }
            // Switches to the next player on key 512. It also switches on key 0x40000 when a
            // player is selected and either side 1 has the ball or puntIndex is set.
            if ((MainCanvas.prevLastPressedKey & 512) != 0 || ((MainCanvas.prevLastPressedKey & 0x40000) != 0
                    && (Config.possession == 1 || GameController.puntIndex != -1)
                    && GameController.isPlayerSelected())) {
                GameController.advanceToNextPlayer();
            }
            if (replayPending && (MainCanvas.held & 0x10100) != 0) {
                MatchView.lockMeter();
            }
        } else if (MainCanvas.actionPending && MainCanvas.softKeyLabel != 192938114) {
            if (GameController.passMode) {
                GameController.leavePassMode();
            } else if ((Config.possession == 1 || GameController.puntIndex != -1)
                    && GameController.isPlayerSelected()) {
                GameController.advanceToNextPlayer();
            }
        }
        // A released key, other than 0, goes to the selected player's pressButton.
        if (MainCanvas.prevReleasedFlag && GameController.playClockTicks > 0 && MainCanvas.prevLastReleasedKey != 0
                && GameController.isPlayerSelected()) {
            GameController.getActivePlayer().pressButton(MainCanvas.prevLastReleasedKey);
        }
        if (GameController.playClockTicks == 0) {
            MainCanvas.clearInput();
            int idx = Config.possession == 1 ? 11 : 0;
            boolean deep = GameController.players[idx].position.z - Config.lineOfScrimmage > 768;
            if (Config.mode != 1) {
                if (deep) {
                    KickController.snapTo(idx);
                } else {
                    KickController.setMode(0);
                    GameController.setActivePlayer(idx);
                }
            }
            if ((playResult & 0x01) != 0 && GameController.offenseSide == 1) {
                MatchOverlay.setMarkersEnabled(true);
            }
            // In modes 2 and 3, possession 1 calls handleBallAction. If the play is still live
            // afterwards, the game clock starts running, but not in mode 2.
            if (Config.mode == 3 || Config.mode == 2) {
                if (Config.possession == 1) {
                    handleBallAction();
                }
                if (GameController.isPlayLive() && Config.mode != 2) {
                    GameController.clockRunning = true;
                }
            }
            timeoutUsed = false;
            GameController.resetQuarterTimer();
        }
        // snapPhase counts down by one per frame, and the game clock ticks only once it has
        // reached 0.
        if (GameController.snapPhase > 0) {
            GameController.snapPhase--;
        }
        KickController.updateBall();
        assignDefenders();
        if (GameController.snapPhase == 0) {
            GameController.tickClock(dt);
        }
        GameController.updatePlayers();
        // Order per frame: the ball moves, pairings are rebuilt, players update, formation spots
        // are reassigned, then the field and overlays update.
        arrangePlayers();
        MatchView.updateField();
        MatchOverlay.update();
        if (MatchView.hasOverlay) {
            MatchView.updateOverlay();
        }
        SpriteLayer.update();
        if (replayPending && MatchView.canTrigger) {
            applyPlayEffects();
            replayPending = false;
        }
        // Once the play is no longer live, pass mode is left and the result state 6 is asked for.
        if (!GameController.isPlayLive()) {
            if (GameController.passMode) {
                GameController.leavePassMode();
            }
            GameController.pendingPlayState = 6;
        }
        // Unless boostPending is set, the boost follows the ball mode: mode 2 gives 50, modes 128
        // and 256 give 75, and any other mode turns it off.
        if (!(GameController.boostPending)) {
            switch (KickController.mode) {
                case 2:
                    GameController.enablePlayerBoost(50);
                    break;
                case 128:
                case 256:
                    GameController.enablePlayerBoost(75);
                    break;
                default:
                    GameController.disablePlayerBoost();
                    break;
            }
        }
        // In pass mode, boostTimer counts down by dt, and pass mode ends on the first frame that
        // finds it at 0 or below. Example: 100 with dt 40 goes to 60, 20 and -20, and pass mode
        // ends on the frame after that.
        if (GameController.passMode) {
            if (GameController.boostTimer > 0) {
                GameController.boostTimer -= dt;
                return;
            }
            GameController.leavePassMode();
        }
    }

    /**
     * Pause menu. Input is ignored while playClockTicks is 0 or less.
     */
    public static final void handleMenuInput(int dt) {
        if (GameController.playClockTicks <= 0) {
            return;
        }
        // Key 64 resumes the state that was paused. Keys 128, 1 and 2 stop both clocks, set Config
        // flag 1, store the match buffers and leave the match for GameMain state 3, 6 or 5; the
        // last two also set returnToMatch.
        if (MainCanvas.prevPressedFlag && MainCanvas.prevLastPressedKey == 64) {
            GameController.pendingPlayState = GameController.previousPlayState;
            MainCanvas.removeSoftKey(192938015);
            MainCanvas.setSoftKey(192938114, 2);
            return;
        } else if (MainCanvas.prevPressedFlag && MainCanvas.prevLastPressedKey == 128) {
            GameController.clockRunning = false;
            GameController.timeoutsActive = false;
            Config.setFlag(1, true);
            Config.storeMatchBuffers();
            GameMain.matchActive = false;
            GameMain.setState(3);
            return;
        } else if (MainCanvas.prevPressedFlag && MainCanvas.prevLastPressedKey == 1) {
            GameController.clockRunning = false;
            GameController.timeoutsActive = false;
            Config.setFlag(1, true);
            Config.storeMatchBuffers();
            GameMain.matchActive = false;
            GameMain.returnToMatch = true;
            GameMain.setState(6);
            return;
        } else if (MainCanvas.prevPressedFlag && MainCanvas.prevLastPressedKey == 2) {
            GameController.clockRunning = false;
            GameController.timeoutsActive = false;
            Config.setFlag(1, true);
            Config.storeMatchBuffers();
            GameMain.matchActive = false;
            GameMain.returnToMatch = true;
            GameMain.setState(5);
            return;
        } else if (MainCanvas.actionPending) {
            if (MainCanvas.softKeyLabel == 192938008) {
                GameController.pendingPlayState = GameController.previousPlayState;
                MainCanvas.removeSoftKey(192938015);
                MainCanvas.removeSoftKey(192938008);
                MainCanvas.setSoftKey(192938114, 2);
                if (playChosen) {
                    Play[] plays;
                    int[][] matches;
                    if (Config.possession == 0) {
                        plays = GameController.offensePlays;
                        matches = GameController.offenseMatchTable;
                    } else {
                        plays = GameController.defensePlays;
                        matches = GameController.defenseMatchTable;
                    }
                    for (int i = 0; i < matches.length; i++) {
                        if (matches[i][0] == currentPlay.id) {
                            MatchOverlay.pendingText = "Audible plays:";
                            for (int j = 1; j < 4; j++) {
                                MatchOverlay.pendingText += "\n" + j + ". ";
                                switch (j) {
                                    case 1:
                                        MatchOverlay.pendingText += "(RUN) ";
                                        break;
                                    case 2:
                                        MatchOverlay.pendingText += "(SP) ";
                                        break;
                                    case 3:
                                        MatchOverlay.pendingText += "(LP) ";
                                        break;
                                }
                                if (matches[i][j] == -1) {
                                    MatchOverlay.pendingText = MatchOverlay.pendingText + "N/A";
                                    selectedPlays[j - 1] = null;
                                } else {
                                    MatchOverlay.pendingText = MatchOverlay.pendingText + plays[matches[i][j]].label;
                                    selectedPlays[j - 1] = plays[matches[i][j]];
                                }
                            }
                            MatchOverlay.showText(-1);
                            playChosen = true;
                            break;
                        }
                    }
                }
            } else if (MainCanvas.softKeyLabel == 192938015) {
                GameController.clockRunning = false;
                GameController.timeoutsActive = false;
                Config.setFlag(1, true);
                Config.storeMatchBuffers();
                GameMain.matchActive = false;
                GameMain.setState(3);
            }
        }
    }

    /**
     * After the play: shows the result, then waits for the playClock threshold before moving to
     * the next pick or the end of the period.
     */
    public static final void updatePlayReset(int dt) {
        if (inputReceived) {
            inputReceived = false;
        }
        if (MainCanvas.prevPressedFlag && GameController.playClockTicks > 0) {
            // While bit 2 of MatchView.flags is set, key 1024, or key 256 with side 0 on offense,
            // replaces the flags. Key 256 sets 20 (0x14) and key 1024 sets 36 (0x24). Only 20
            // keeps bit 0x10, which updateFrame tests when the field finishes.
            if ((MatchView.flags & 2) == 2) {
                if ((GameController.offenseSide == 0 && MainCanvas.prevLastPressedKey == 256) || MainCanvas.prevLastPressedKey == 1024) {
                    if (MainCanvas.prevLastPressedKey == 256) {
                        MatchView.flags = 20;
                    } else {
                        MatchView.flags = 36;
                    }
                }
            } else if (GameController.playClockTicks > 10 && GameController.messageType == 0) {
                playClock = 10;
            }
        }
        // First tick. Formation tracking is reset, and a track plays unless playEndType is 4. A
        // game snapshot is saved, the result is applied between resetAll and resetHud, then the
        // snapshot is restored and the buffers written. playClock = -1 keeps the exit check
        // returning until a key sets it.
        if (GameController.playClockTicks == 0) {
            fieldZone = -1;
            focusPlayer = -1;
            if (GameController.playEndType != 4) {
                MidiPlayer.playTrack(5111811);
            }
            MatchOverlay.hideHighlight();
            MatchOverlay.setMarkersEnabled(false);
            playClock = -1;
            GameController.saveGameSnapshot();
            GameController.resetQuarterTimer();
            // extendQuarterTimer runs once here in every case, and a second time below when no
            // timeout was taken.
            GameController.extendQuarterTimer();
            MatchView.resetAll();
            applyPlayResult();
            MatchView.resetHud();
            if (!timeoutUsed) {
                GameController.extendQuarterTimer();
            }
            GameMain.cycleIndex[0] = 0;
            GameMain.cycleIndex[1] = 0;
            GameMain.cyclingEnabled = false;
            GameController.restoreSnapshot();
            Config.writeMatchBuffers();
        } else if (GameController.playClockTicks == 30) {
            GameMain.cyclingEnabled = true;
        }
        GameController.tickClock(dt);
        KickController.updateBall();
        GameController.updatePlayers();
        MatchView.updateField();
        SpriteLayer.update();
        MatchOverlay.update();
        // Leaves only when playClock is positive and playClockTicks has reached it. Example:
        // playClock 10 passes from tick 10 on; playClock -1 never passes.
        if (playClock <= 0 || GameController.playClockTicks < playClock) {
            return;
        }
        MatchOverlay.clearMessage();
        if (!GameController.restoringSnapshot && GameController.playMode != 1) {
            Playbook.recordResult(GameController.playYards);
        }
        MatchView.resetAll();
        // Next state: 7 when the quarter is above 3 and the scores differ, or when the clock is 0
        // outside mode 2. Otherwise 2 for the next play.
        if (Config.quarter > 3 && Config.scores[0] != Config.scores[1]) {
            GameController.pendingPlayState = 7;
        } else if (Config.gameClock == 0 && Config.mode != 2) {
            GameController.pendingPlayState = 7;
        } else {
            GameController.pendingPlayState = 2;
        }
        MatchOverlay.clearMessage();
    }

    /**
     * Applies the result of the finished play by playEndType. It updates possession, ball spot, down
     * and score, and builds the announcement text.
     */
    public static final void applyPlayResult() {
        MatchOverlay.clearMessage();
        textMode = 0;
        // Each case handles one playEndType. playMode 2 usually takes its own path, which flips
        // possession and restarts the ball at a fixed spot with firstDownSpot 0.
        switch (GameController.playEndType) {
            case 2:
                // playMode 1: with a valid rusherIndex, the ball goes to playEndSpot and is
                // negated if possession changed. Otherwise the other side gets the ball: at
                // -playEndSpot when playEndSpot > -2880, at playEndSpot for an onside kick, else
                // at 2880. The appended number is 50 - |ballSpot / 288|; for example, ballSpot
                // -5760 gives 30.
                if (GameController.playMode == 1) {
                    GameController.roundClockToSecond();
                    if (GameMain.isValidPlayerIndex(GameController.rusherIndex)) {
                        formatMessage(192938146);
                        formatMessage(192938150);
                        GameController.moveBall(GameController.playEndSpot);
                        if (GameController.possessionSide != GameController.offenseSide) {
                            GameController.moveBall(-GameController.ballSpot);
                        }
                    } else {
                        formatMessage(192938174);
                        GameController.startPlayEvent((byte) 0, 0, 0);
                        GameController.possessionSide = GameController.offenseSide ^ 1;
                        if (GameController.playEndSpot > -2880) {
                            GameController.moveBall(-GameController.playEndSpot);
                        } else if (GameController.isOnsideKick()) {
                            GameController.moveBall(GameController.playEndSpot);
                        } else {
                            GameController.moveBall(2880);
                        }
                        GameController.updateDownMarker();
                        MatchOverlay.pendingText = MatchOverlay.pendingText + " "
                                + (50 - Math.abs(GameController.ballSpot / 288)) + ".";
                    }
                    GameController.nextPlayKind = 3;
                    GameController.nextDown = 0;
                    GameController.updateDownMarker();
                    break;
                }
                // Outside playMode 1, a valid puntIndex flips possession and spots the ball at
                // -playEndSpot before falling into case 1.
                if (GameMain.isValidPlayerIndex(GameController.puntIndex)) {
                    formatMessage(192938150);
                    GameController.possessionSide = GameController.offenseSide ^ 1;
                    GameController.nextDown = 0;
                    GameController.moveBall(-GameController.playEndSpot);
                    GameController.updateDownMarker();
                }
                // falls through to the ordinary play result
            case 1:
                GameController.roundClockToSecond();
                // Outside playMode 2, the ball goes to the play's end spot. playMode 1 negates it
                // when Config.possession is not the offense. Otherwise there is a first down when
                // possession never changed and ballSpot is at or below firstDownSpot. A change or
                // turnover resets the down and negates the ball when the possessing side is not on
                // offense.
                if (GameController.playMode == 2) {
                    formatMessage(192938137);
                    GameController.nextPlayKind = 1;
                    GameController.possessionSide = GameController.offenseSide ^ 1;
                    GameController.ballX = 0;
                    GameController.moveBall(5760);
                    GameController.updateDownMarker();
                    GameController.clearUiRefresh();
                } else {
                    GameController.nextPlayKind = 3;
                    GameController.ballX = GameController.playEndX;
                    GameController.moveBall(GameController.playEndSpot);
                    if (GameController.playMode == 1) {
                        if (Config.possession != GameController.offenseSide) {
                            GameController.moveBall(-GameController.ballSpot);
                        }
                        GameController.nextDown = 0;
                        GameController.updateDownMarker();
                    } else if (GameController.possessionChanges == 0
                            && GameController.ballSpot <= GameController.firstDownSpot) {
                        formatMessage(192938149);
                        GameController.nextDown = 0;
                        GameController.updateDownMarker();
                    } else if (GameController.possessionChanges != 0 || GameController.isTurnover()) {
                        if (GameController.possessionChanges == 0) {
                            formatMessage(192938148);
                            GameController.possessionSide ^= 1;
                        }
                        GameController.nextDown = 0;
                        if (GameController.possessionSide != GameController.offenseSide) {
                            GameController.moveBall(-GameController.ballSpot);
                        }
                        GameController.updateDownMarker();
                    }
                    announceResult();
                    // The closing message is skipped only when case 2 fell through with a valid
                    // puntIndex, because that path already announced the change.
                    if (GameController.playEndType != 2 || !GameMain.isValidPlayerIndex(GameController.puntIndex)) {
                        formatMessage(192938176);
                    }
                }
                break;
            case 3:
                // playMode 2 here matches case 1 in playMode 2, and also resets nextDown and
                // firstDownSpot.
                if (GameController.playMode == 2) {
                    formatMessage(192938137);
                    GameController.nextPlayKind = 1;
                    GameController.possessionSide = GameController.offenseSide ^ 1;
                    GameController.nextDown = 0;
                    GameController.ballX = 0;
                    GameController.moveBall(5760);
                    GameController.firstDownSpot = 0;
                    GameController.clearUiRefresh();
                    break;
                }
                // Without hasTarget the ball goes to the other side with x 0. It is spotted at
                // -playEndSpot, or at 8640 when playEndSpot is -14400 or less; for example,
                // playEndSpot -3000 becomes 3000.
                if (!GameController.hasTarget) {
                    formatMessage(192938175);
                    GameController.possessionSide = GameController.offenseSide ^ 1;
                    GameController.ballX = 0;
                    if (GameController.playEndSpot <= -14400) {
                        GameController.moveBall(8640);
                    } else {
                        GameController.moveBall(-GameController.playEndSpot);
                    }
                    GameController.nextDown = 0;
                    GameController.updateDownMarker();
                    GameController.roundClockToSecond();
                    break;
                }
                GameController.nextPlayKind = 3;
                if (GameController.playMode == 1) {
                    GameController.roundClockToSecond();
                }
                GameController.ballX = GameController.playEndX;
                GameController.moveBall(GameController.playEndSpot);
                if (GameController.playMode == 1) {
                    if (GameController.possessionSide != GameController.offenseSide) {
                        GameController.moveBall(-GameController.ballSpot);
                    }
                    GameController.nextDown = 0;
                    GameController.updateDownMarker();
                } else if (GameController.possessionChanges == 0
                        && GameController.ballSpot <= GameController.firstDownSpot) {
                    formatMessage(192938149);
                    GameController.nextDown = 0;
                    GameController.updateDownMarker();
                } else if (GameController.possessionChanges != 0 || GameController.isTurnover()) {
                    if (GameController.possessionChanges == 0) {
                        formatMessage(192938148);
                        GameController.possessionSide ^= 1;
                    }
                    GameController.nextDown = 0;
                    if (GameController.possessionSide != GameController.offenseSide) {
                        GameController.moveBall(-GameController.ballSpot);
                    }
                    GameController.updateDownMarker();
                    GameController.roundClockToSecond();
                }
                announceResult();
                // The final message depends on onePlayerExtra; exactly one of the two is added.
                if (GameController.onePlayerExtra) {
                    formatMessage(192938154);
                    break;
                }
                formatMessage(192938151);
                break;
            case 4:
                // Mode 2 flips possession and restarts at 5760 with nextKind 1. Otherwise
                // possession stays, the ball goes to -13824 and nextDown becomes 4.
                // formatMessage's 'd' placeholder then reads that 4 as Touchdown, or as Repeat
                // down when Config.down is also 4.
                if (GameController.playMode == 2) {
                    formatMessage(192938136);
                    // pendingPoints serves as the score per side here: 2 in mode 2 and 6
                    // otherwise.
                    GameController.pendingPoints[GameController.possessionSide] += 2;
                    GameController.possessionSide ^= 1;
                    GameController.nextPlayKind = 1;
                    GameController.nextDown = 0;
                    GameController.moveBall(5760);
                    GameController.firstDownSpot = 0;
                } else {
                    formatMessage(192938179);
                    GameController.pendingPoints[GameController.possessionSide] += 6;
                    GameController.nextPlayKind = 2;
                    GameController.nextDown = 4;
                    GameController.moveBall(-13824);
                    GameController.updateDownMarker();
                }
                GameController.ballX = 0;
                GameController.clearUiRefresh();
                GameController.roundClockToSecond();
                break;
            // Two points go to the side without the ball. savedOffenseSide keeps the old
            // possessing side before possession flips, and the ball restarts at 8640.
            case 5:
                formatMessage(192938180);
                GameController.nextPlayKind = 1;
                GameController.savedOffenseSide = GameController.possessionSide;
                GameController.pendingPoints[GameController.possessionSide ^ 1] += 2;
                GameController.possessionSide ^= 1;
                GameController.nextDown = 0;
                GameController.ballX = 0;
                GameController.moveBall(8640);
                GameController.firstDownSpot = 0;
                GameController.roundClockToSecond();
                GameController.clearUiRefresh();
                break;
            // Outside playMode 2, brokenUpByIndex adds a message. A turnover flips possession,
            // resets the down and spots the ball at -firstDownSpot.
            case 6:
                formatMessage(192938145);
                if (GameController.playMode == 2) {
                    formatMessage(192938137);
                    GameController.nextPlayKind = 1;
                    GameController.possessionSide ^= 1;
                    GameController.nextDown = 0;
                    GameController.ballX = 0;
                    GameController.moveBall(5760);
                    GameController.firstDownSpot = 0;
                    GameController.clearUiRefresh();
                } else {
                    GameController.nextPlayKind = 3;
                    if (GameController.brokenUpByIndex != -1) {
                        formatMessage(192938147);
                    }
                    if (GameController.isTurnover()) {
                        formatMessage(192938148);
                        GameController.possessionSide ^= 1;
                        GameController.nextDown = 0;
                        GameController.moveBall(-GameController.firstDownSpot);
                        GameController.updateDownMarker();
                    }
                }
                GameController.roundClockToSecond();
                break;
            // Adds 1 point in playMode 2 and 3 otherwise, then gives the other side the ball at
            // 5760.
            case 7:
                if (GameController.playMode == 2) {
                    formatMessage(192938135);
                    GameController.pendingPoints[GameController.possessionSide]++;
                } else {
                    formatMessage(192938170);
                    GameController.pendingPoints[GameController.possessionSide] += 3;
                }
                GameController.roundClockToSecond();
                GameController.nextPlayKind = 1;
                GameController.possessionSide ^= 1;
                GameController.nextDown = 0;
                GameController.ballX = 0;
                GameController.moveBall(5760);
                GameController.firstDownSpot = 0;
                GameController.clearUiRefresh();
                break;
            // Outside playMode 2, ballSpot / 288 + 7 > -30 gives the spot -(2016 + ballSpot);
            // otherwise the spot is 8640. Example: ballSpot -2880 gives -10 + 7 = -3, so the spot
            // is 864. ballSpot -11520 gives -33, so the spot is 8640.
            case 8:
                if (GameController.playMode == 2) {
                    formatMessage(192938172);
                    GameController.nextPlayKind = 1;
                    GameController.moveBall(5760);
                    GameController.firstDownSpot = 0;
                    GameController.clearUiRefresh();
                } else {
                    formatMessage(192938171);
                    if (GameController.ballSpot / 288 + 7 > -30) {
                        GameController.moveBall(-(2016 + GameController.ballSpot));
                    } else {
                        GameController.moveBall(8640);
                    }
                    GameController.updateDownMarker();
                }
                GameController.roundClockToSecond();
                GameController.possessionSide ^= 1;
                GameController.nextDown = 0;
                GameController.ballX = 0;
                break;
            // playMode 1 gives the ball to the side opposite the offense. Otherwise an even
            // possessionChanges count gives it to the side opposite Config.possession, and an odd
            // count leaves possessionSide unchanged.
            case 9:
                formatMessage(192938173);
                if (GameController.playMode == 1) {
                    GameController.possessionSide = GameController.offenseSide ^ 1;
                } else if (GameController.possessionChanges % 2 == 0) {
                    GameController.possessionSide = Config.possession ^ 1;
                }
                GameController.nextDown = 0;
                GameController.moveBall(8640);
                GameController.updateDownMarker();
                GameController.nextPlayKind = 3;
                GameController.roundClockToSecond();
                break;
            // Beyond -11520, the spot is halfway between ballSpot and -14400; for example, -12960
            // gives -13680. Otherwise it is 1440 units lower; for example, -2880 gives -4320. The
            // message then depends on whether the first-down spot was reached and on whether the
            // line is below -11520.
            case 10:
                if (GameController.ballSpot < -11520) {
                    GameController.moveBall(-14400 - (-14400 - GameController.ballSpot) / 2);
                } else {
                    GameController.moveBall(GameController.ballSpot - 1440);
                }
                if (GameController.ballSpot <= GameController.firstDownSpot) {
                    GameController.updateDownMarker();
                    GameController.nextDown = 0;
                    if (Config.lineOfScrimmage < -11520) {
                        formatMessage(192938197);
                    } else {
                        formatMessage(192938183);
                    }
                } else if (Config.lineOfScrimmage < -11520) {
                    formatMessage(192938196);
                } else {
                    formatMessage(192938182);
                }
                GameController.startPlayEvent((byte) 0, 0, 0);
                GameController.roundClockToSecond();
                break;
            default:
                break;
        }
        // The closing message is added only when messageType is 0. The text is then shown once,
        // whatever case ran.
        if (GameController.messageType == 0) {
            formatMessage(192938199);
        }
        MatchOverlay.showText(-1);
    }

    /**
     * End of a period or of the match. It waits for a key, then moves to the next quarter, starts
     * an extra period, or walks through the game-over steps.
     */
    public static final void updateEndOfPlay(int dt) {
        // The snap keys turn the overlay page, and when advancePage returns true playClock becomes
        // 1. After the extra message, key 512 clears it and sets playClock to 2, which later makes
        // the game-over step call startGame.
        if ((MainCanvas.held & 0x10100) != 0 && GameController.playClockTicks > 0) {
            MainCanvas.clearInput();
            if (MatchOverlay.advancePage()) {
                playClock = 1;
            }
        } else if (overtimeDone && (MainCanvas.held & 512) != 0
                && GameController.playClockTicks > 0) {
            MainCanvas.clearInput();
            MatchOverlay.clearMessage();
            playClock = 2;
        }
        if (MatchOverlay.pageIndex == 1) {
            MainCanvas.scrollText(4);
        }
        // First tick: opens the page and sets playClock to 0 so the period change below waits for
        // a key. After quarter 2, a track is chosen by which side leads, and a tie plays none.
        // After quarter 1, another track plays.
        if (GameController.playClockTicks == 0) {
            MatchOverlay.openPage();
            playClock = 0;
            GameController.resetCameraSettings();
            if (Config.quarter > 2) {
                if (Config.scores[0] > Config.scores[1]) {
                    MidiPlayer.playTrack(5111817);
                } else if (Config.scores[0] < Config.scores[1]) {
                    MidiPlayer.playTrack(5111815);
                }
            } else if (Config.quarter == 1) {
                MidiPlayer.playTrack(5111818);
            }
        }
        MatchOverlay.nameShown = false;
        MatchOverlay.update();
        // The period changes only after more than 20 ticks, once a key has set playClock to a
        // non-zero value, and while the match is not over.
        if (GameController.playClockTicks > 20 && playClock != 0 && !roundOver) {
            MatchOverlay.pageOpen = false;
            MidiPlayer.requestStop();
            switch (Config.quarter) {
                case 1:
                    Config.quarter++;
                    GameController.setOffenseSide(Config.firstPossession ^ 1);
                    GameController.offenseSide = Config.possession ^ 1;
                    Config.timeouts = 3;
                    Config.mode = 1;
                    Config.down = 0;
                    GameController.setFieldPosition(0);
                    GameController.setYardLine(0x1680);
                    GameController.clearUiRefresh();
                    Config.writeMatchBuffers();
                    Config.storeMatchBuffers();
                    break;
                case 0:
                case 2:
                    Config.quarter++;
                    Config.writeMatchBuffers();
                    Config.storeMatchBuffers();
                    break;
                // From quarter 3 on, unequal scores end the match. A tie starts another period
                // with a random side, 2 timeouts and the same kickoff setup.
                default:
                    if (Config.scores[0] != Config.scores[1]) {
                        gameOverPending = true;
                    } else {
                        Config.quarter++;
                        GameController.setOffenseSide(GameController.randomBoolean() ? 0 : 1);
                        Config.timeouts = 2;
                        Config.mode = 1;
                        Config.down = 0;
                        GameController.setFieldPosition(0);
                        GameController.setYardLine(0x1680);
                        GameController.clearUiRefresh();
                        Config.writeMatchBuffers();
                        Config.storeMatchBuffers();
                    }
                    break;
            }
            if (!gameOverPending) {
                GameController.resetPlayClock();
                GameController.resetQuarterTimer();
            }
            if (!gameWon) {
                MatchView.resetAll();
            }
            // Game-over steps, one per key wait. The first shows the winner and sets gameWon. If
            // gameMode is 0 and side 1 is not behind, the next shows one extra message and sets
            // overtimeDone. After that, playClock 2 (key 512) calls startGame, and any other key
            // sets roundOver.
            if (gameOverPending) {
                if (!gameWon) {
                    int teamIdx = Config.homeTeam;
                    int winnerSide = 0;
                    if (Config.scores[1] > Config.scores[0]) {
                        teamIdx = Config.awayTeam;
                        winnerSide = 1;
                    }
                    // The winner's name is read from Team.textChars using the team's offset and
                    // length. Side 1 wins only with a strictly higher score. Example: away 21,
                    // home 17 gives the away name followed by " Win!\n 21 - 17".
                    MatchOverlay.pendingText = new String(Team.textChars,
                            League.teams[teamIdx].textOffset,
                            League.teams[teamIdx].textLength);
                    MatchOverlay.pendingText = MatchOverlay.pendingText
                            + " Win!\n " + Config.scores[winnerSide] + " - " + Config.scores[winnerSide ^ 1];
                    MatchOverlay.showText(-1);
                    playClock = 0;
                    gameWon = true;
                } else if (Config.gameMode == 0 && Config.scores[1] >= Config.scores[0] && !overtimeDone) {
                    MatchOverlay.pendingText = ResourceLoader.readString(192938198);
                    MatchOverlay.showText(-1);
                    playClock = 0;
                    overtimeDone = true;
                } else if (overtimeDone && playClock == 2) {
                    startGame();
                } else {
                    roundOver = true;
                }
            } else {
                GameController.pendingPlayState = 2;
            }
            Config.writeMatchBuffers();
            Config.storeMatchBuffers();
        }
    }

    /**
     * Pairs up to four free players of the selected team with up to four nearby opponents. Each
     * pairing is stored in pairedOpponents, indexed by the player's slot within its team (0..10).
     */
    public static final void assignDefenders() {
        // Every pairing starts at -1 (none), so players left out below end up unpaired.
        for (int i = 0; i < 11; i++) {
            GameController.pairedOpponents[i] = -1;
        }
        int ref;
        boolean hasIndex;
        // Reference point: the active player, or in ball modes 2, 4, 8, 64 and 128 the kick
        // target. If neither is a valid index, the ball position is used.
        if (!(hasIndex = GameMain.isValidPlayerIndex(ref = GameController.activePlayerIndex))) {
            switch (KickController.mode) {
                case 2:
                case 4:
                case 8:
                case 64:
                case 128:
                    hasIndex = GameMain.isValidPlayerIndex(ref = KickController.target);
                    break;
                default:
                    break;
            }
        }
        Vector2 pt = new Vector2();
        if (hasIndex) {
            pt.offsetX = GameController.players[ref].position.x;
            pt.offsetY = GameController.players[ref].position.z;
        } else {
            pt.offsetX = KickController.ballPos.x;
            pt.offsetY = KickController.ballPos.z;
        }
        // Squared distances of all 22 players. The limit 8294400 used below is 2880 squared, so
        // only players within 2880 units count.
        for (int p = 0; p < 22; p++) {
            candidateScores[p] = GameController.players[p].distanceSqToPoint(pt);
        }
        int selectedTaken = 0;
        int scoredCount = 0;
        int worstScored = -1;
        int selStart = Config.possession * 11;
        int defStart = (Config.possession ^ 1) * 11;
        boolean specialAssigned = false;
        // Only in this special case is one own player tied directly to the ball holder. The
        // nearest eligible player is chosen, and later opponent picks are limited to players who
        // are under AI control.
        if (GameController.lineSetPending && Config.possession == 1 && GameController.isPlayerSelected()
                && candidateScores[GameController.ballHolderIndex] < 8294400
                && Config.lineOfScrimmage - GameController.getActivePlayer().position.z < 864) {
            int bestIdx = -1;
            int bestDist = 0;
            for (int k = 0; k < 11; k++) {
                int chk = k + selStart;
                PlayerUnit unit = GameController.players[chk];
                if (unit.playerType == 1 && unit.aiMode == 0 && unit.canPass(GameController.ballHolderIndex)) {
                    int d = GameController.players[chk].distanceSqToPlayer(GameController.ballHolderIndex);
                    if (bestIdx == -1 || d < bestDist) {
                        bestIdx = chk;
                        bestDist = d;
                    }
                }
            }
            if (GameMain.isValidPlayerIndex(bestIdx)) {
                PlayerUnit unit = GameController.players[bestIdx];
                if (unit.aiMode != 0 && unit.aiMode != 3 && unit.targetIndex != GameController.ballHolderIndex) {
                    unit.returnToPosition();
                }
                // pairedOpponents is indexed by in-team slot, so bestIdx % 11 maps a global player
                // index (11..21 for side 1) back to 0..10.
                GameController.pairedOpponents[bestIdx % 11] = GameController.ballHolderIndex;
                specialAssigned = true;
            }
        }
        // keep up to four nearest free players of the own team
        for (int idx = 0; idx < 11; idx++) {
            int chk = idx + selStart;
            PlayerUnit unit = GameController.players[chk];
            // Own players must be free and within range. Once four are held, a new one must be no
            // farther than the current farthest (worstScored), which it replaces before the
            // farthest is found again. Example: distances [5, 9, 3, 7] with worst 1; a 6 replaces
            // slot 1, giving [5, 6, 3, 7] with worst 3.
            if (unit.playerType == 1 && unit.aiMode == 0 && unit.canPass(-1)
                    && candidateScores[chk] <= 8294400 && GameController.pairedOpponents[idx] == -1
                    && (selectedTaken != 4 || candidateScores[chk] <= candidateScores[chosenSlots[worstScored]])) {
                int pick;
                // A player whose behavior already holds a pending opponent keeps that pairing and
                // does not use one of the four slots.
                if ((pick = unit.behavior.pendingValue()) != -1) {
                    GameController.pairedOpponents[idx] = pick;
                } else if (selectedTaken == 4) {
                    chosenSlots[worstScored] = chk;
                    worstScored = 0;
                    for (int wi = 1; wi < selectedTaken; wi++) {
                        if (candidateScores[chosenSlots[wi]] > candidateScores[chosenSlots[worstScored]]) {
                            worstScored = wi;
                        }
                    }
                } else {
                    if (worstScored == -1 || candidateScores[chk] > candidateScores[chosenSlots[worstScored]]) {
                        worstScored = selectedTaken;
                    }
                    chosenSlots[selectedTaken++] = chk;
                }
            }
        }
        if (selectedTaken == 0) {
            return;
        }
        // keep as many nearest opponents as own players were chosen
        int worstS = -1;
        for (int oi = 0; oi < 11; oi++) {
            int chk = oi + defStart;
            PlayerUnit unit = GameController.players[chk];
            // Opponents are kept the same way, up to as many as own players were chosen. They must
            // not be engaged or in aiMode 3, must be within range and must fail
            // canPressButton(false). When the special pairing above was made, they must also be AI
            // controlled.
            if (!unit.engaged && unit.aiMode != 3 && candidateScores[unit.slotIndex] <= 8294400
                    && !unit.canPressButton(false) && (!specialAssigned || unit.aiControlled)
                    && (scoredCount != selectedTaken || candidateScores[chk] <= candidateScores[bestSlots[worstS]])) {
                if (scoredCount == selectedTaken) {
                    bestSlots[worstS] = chk;
                    worstS = 0;
                    for (int c = 1; c < scoredCount; c++) {
                        if (candidateScores[bestSlots[c]] > candidateScores[bestSlots[worstS]]) {
                            worstS = c;
                        }
                    }
                } else {
                    if (worstS == -1 || candidateScores[chk] > candidateScores[bestSlots[worstS]]) {
                        worstS = scoredCount;
                    }
                    bestSlots[scoredCount++] = chk;
                }
            }
        }
        if (scoredCount == 0) {
            return;
        }
        // Costs are only filled for real pairs. Example: 3 own players and 2 opponents fill a 3 by
        // 2 block.
        for (int f = 0; f < selectedTaken; f++) {
            for (int w = 0; w < scoredCount; w++) {
                slotCosts[f][w] = GameController.players[chosenSlots[f]].distanceSqToPlayer(bestSlots[w]);
            }
        }
        // Own players beyond scoredCount start with marker 4. Example: 3 own players and 2
        // opponents give slotOrder [0, 1, 4, 4].
        for (int u = 0; u < 4; u++) {
            slotOrder[u] = u < scoredCount ? u : 4;
        }
        // pairwise swaps until the total matching distance no longer drops
        boolean swapped;
        do {
            swapped = true;
            for (int bs = 0; bs < selectedTaken; bs++) {
                for (int of = bs + 1; of < selectedTaken; of++) {
                    // Two own players trade opponents when the total drops. Example: costs [10, 2]
                    // for player 0 and [3, 20] for player 1 total 30; traded, they total 2 + 3 =
                    // 5, so the order becomes [1, 0].
                    if (slotCosts[bs][slotOrder[of]] + slotCosts[of][slotOrder[bs]]
                            < slotCosts[bs][slotOrder[bs]] + slotCosts[of][slotOrder[of]]) {
                        int u = slotOrder[bs];
                        slotOrder[bs] = slotOrder[of];
                        slotOrder[of] = u;
                        swapped = false;
                    }
                }
            }
        } while (!swapped);
        // chosenSlots holds global indexes, and % 11 turns them into in-team slots (for example 14
        // into 3). Players with marker 4 stay unpaired.
        for (int u = 0; u < selectedTaken; u++) {
            if (slotOrder[u] != 4) {
                GameController.pairedOpponents[chosenSlots[u] % 11] = bestSlots[slotOrder[u]];
            }
        }
    }

    /**
     * Adds the play-result messages for applyPlayResult, chosen by which of the rusher, returner,
     * catcher, punt, kicker and receiver indexes are set.
     */
    private static final void announceResult() {
        // Each distance from firstDownLine is divided separately, so the result is whole steps of
        // 288. Example: line -5760, firstDownLine -8640, end -8064 gives 10 - 2 = 8. The value is
        // positive when the end spot is below the line of scrimmage.
        int yards =
                (Config.lineOfScrimmage - Config.firstDownLine) / 288
                        - (GameController.playEndSpot - Config.firstDownLine) / 288;
        // After a possession change, the first matching index picks the message. A set kickerIndex
        // alone adds none, and a rusher without a returner adds only the first message.
        if (GameController.possessionChanges != 0) {
            if (GameController.rusherIndex != -1) {
                formatMessage(192938146);
                if (GameController.returnerIndex != -1) {
                    formatMessage(192938153);
                    return;
                }
            } else if (GameController.catcherIndex != -1) {
                formatMessage(192938152);
                return;
            } else if (GameController.puntIndex != -1 && GameController.playEndType != 2) {
                formatMessage(192938156);
                return;
            } else if (GameController.kickerIndex != -1) {
                return;
            }
        } else if (GameController.intendedReceiverIndex != -1) {
            if (GameController.catcherIndex != -1) {
                if (GameController.hasTarget) {
                    if (yards > 0) {
                        formatMessage(192938139);
                    } else if (yards < 0) {
                        formatMessage(192938141);
                    } else {
                        formatMessage(192938140);
                    }
                } else {
                    formatMessage(192938146);
                }
            }
        } else if (GameController.kickerIndex != -1) {
            if (GameController.players[GameController.kickerIndex].teamSide
                    == GameController.getBallCarrier().teamSide) {
                formatMessage(192938181);
            } else {
                formatMessage(192938156);
            }
        } else if (GameController.hasTarget) {
            if (yards > 0) {
                formatMessage(192938142);
            } else if (yards < 0) {
                formatMessage(192938144);
            } else {
                formatMessage(192938143);
            }
        } else {
            formatMessage(192938146);
        }
    }

    /**
     * Appends one resource page to the output chosen by textMode, with each '#' placeholder
     * expanded from GameController state and a space added at the end. Example: page text "at #s#
     * line" with playEndSpot -5760 appends "at 30 line ".
     */
    public static final void formatMessage(int resourceId) {
        String out = "";
        ResourceLoader.selectPage(resourceId);
        char[] txt = ResourceLoader.pageChars;
        int p = ResourceLoader.pageOffset;
        for (int end = ResourceLoader.pageOffset + ResourceLoader.pageLength; p < end; ) {
            if (txt[p] != '#') {
                out = out + txt[p++];
                continue;
            }
            // The character after '#' selects the field. Some fields read one more character, and
            // the loop after the switch skips to just past the closing '#', or stops at a '\0'.
            switch (txt[++p]) {
                case 'I':
                    // Receiver spot as 50 - |z / 288|, never below 1. Example: z 14688 gives 50 -
                    // 51 = -1, which is shown as 1.
                    int leaderYards = 50 - Math.abs(
                            GameController.players[GameController.intendedReceiverIndex].position.z / 288);
                    if (leaderYards <= 0) {
                        leaderYards = 1;
                    }
                    out = out + leaderYards;
                    break;
                case 'd':
                    // nextDown 0, 1 and 2 give 1st, 2nd and 3rd down. nextDown 4 gives Touchdown,
                    // or Repeat down when Config.down is also 4. Any other value gives 4th down.
                    if (GameController.nextDown == 4 && Config.down != 4) {
                        out = out + "Touchdown";
                    } else if (GameController.nextDown == 4 && Config.down == 4) {
                        out = out + "Repeat down";
                    } else if (GameController.nextDown == 0) {
                        out = out + "1st down";
                    } else if (GameController.nextDown == 1) {
                        out = out + "2nd down";
                    } else if (GameController.nextDown == 2) {
                        out = out + "3rd down";
                    } else {
                        out = out + "4th down";
                    }
                    break;
                // 'n' adds nothing; its text is dropped by the skip loop.
                case 'n':
                    break;
                // 'i' reads a second character: 'n' adds the intended receiver's name when its
                // index is valid, and 'd' adds the catcher's name.
                case 'i':
                    switch (txt[++p]) {
                        case 'n':
                            if (GameMain.isValidPlayerIndex(GameController.intendedReceiverIndex)) {
                                out = out + GameController.players[GameController.intendedReceiverIndex].attributes.getName();
                            }
                            break;
                        case 'd':
                            out = out
                                    + GameController.players[GameController.catcherIndex].attributes.getName();
                            break;
                        default:
                            break;
                    }
                    break;
                // 'b' adds the name of the player at brokenUpByIndex.
                case 'b':
                    out = out + GameController.players[GameController.brokenUpByIndex].attributes.getName();
                    break;
                // 'r' reads a second character: 's' adds the spot from fumbleSpot, and 'e' adds
                // the returner's name and team when its index is valid. An unknown second
                // character adds "???".
                case 'r':
                    switch (txt[++p]) {
                        case 's':
                            out = out
                                    + (50 - Math.abs(GameController.fumbleSpot / 288));
                            break;
                        case 'e':
                            if (GameMain.isValidPlayerIndex(GameController.returnerIndex)) {
                                out = out + GameController.players[GameController.returnerIndex].attributes.getName()
                                        + teamName(GameController.players[GameController.returnerIndex].teamSide);
                            }
                            break;
                        default:
                            out = out + "???";
                            break;
                    }
                    break;
                // 'c' adds the active player's name when hasTarget is set. The team is added after
                // a possession change, or in playMode 1 when the kicker is on the active player's
                // side.
                case 'c':
                    if (GameController.hasTarget) {
                        out = out + GameController.players[GameController.activePlayerIndex].attributes.getName();
                        if (GameController.possessionChanges != 0
                                || (GameController.playMode == 1
                                && GameController.players[GameController.kickerIndex].teamSide
                                == GameController.players[GameController.activePlayerIndex].teamSide)) {
                            out = out + teamName(GameController.players[GameController.activePlayerIndex].teamSide);
                        }
                    }
                    break;
                // 's' adds the end spot as 50 - |playEndSpot / 288|; for example, -5760 gives 30.
                case 's':
                    out = out + (50 - Math.abs(GameController.playEndSpot / 288));
                    break;
                // 'f' reads a second character: 's' adds the spot from recoverySpot, 'g' adds 67 +
                // lineOfScrimmage / 288 (line -5760 gives 47), and 'u' adds the rusher's name and
                // team when its index is valid.
                case 'f':
                    switch (txt[++p]) {
                        case 's':
                            out = out
                                    + (50 - Math.abs(GameController.recoverySpot / 288));
                            break;
                        case 'g':
                            out = out + (67 + Config.lineOfScrimmage / 288);
                            break;
                        case 'u':
                            if (GameMain.isValidPlayerIndex(GameController.rusherIndex)) {
                                out = out + GameController.players[GameController.rusherIndex].attributes.getName()
                                        + teamName(GameController.players[GameController.rusherIndex].teamSide);
                            }
                            break;
                        default:
                            out = out + "???";
                            break;
                    }
                    break;
                case 'g':
                    // Net yards, computed as in announceResult.
                    int net =
                            (Config.lineOfScrimmage - Config.firstDownLine) / 288
                                    - (GameController.playEndSpot - Config.firstDownLine) / 288;
                    // In playMode 1 or with a punt, net is instead the end spot minus the catch
                    // spot, each as 50 + spot / 288 clamped to 0..100. Example: end 2880 gives 60
                    // and catch -5760 gives 30, so net is 30.
                    if (GameController.playMode == 1 || GameController.puntIndex != -1) {
                        int endZone =
                                50 + GameController.playEndSpot / 288;
                        if (endZone < 0) {
                            endZone = 0;
                        }
                        if (endZone > 100) {
                            endZone = 100;
                        }
                        int startZone =
                                50 + GameController.catchSpot / 288;
                        if (startZone < 0) {
                            startZone = 0;
                        }
                        if (startZone > 100) {
                            startZone = 100;
                        }
                        net = endZone - startZone;
                    }
                    // The sign is kept only when an 'n' follows the code; otherwise the absolute
                    // value is shown. The character is only peeked and is skipped with the rest of
                    // the placeholder.
                    net =
                            txt[p + 1] == 'n' ? net : Math.abs(net);
                    out = out + net;
                    break;
                case 'k':
                    if (GameMain.isValidPlayerIndex(GameController.kickerIndex)) {
                        out = out + GameController.players[GameController.kickerIndex].attributes.getName();
                    }
                    break;
                case 't':
                    if (GameMain.isValidPlayerIndex(GameController.tackledByIndex)) {
                        out =
                                out + GameController.players[GameController.tackledByIndex].attributes.getName();
                    }
                    if (GameController.possessionChanges != 0 && GameMain.isValidPlayerIndex(GameController.tackledByIndex)) {
                        out = out + teamName(GameController.players[GameController.tackledByIndex].teamSide);
                    }
                    break;
                case 'p':
                    if (GameController.messagePlayer != null) {
                        out = out + GameController.messagePlayer.attributes.getName();
                    }
                    break;
                default:
                    out = out + "???";
                    break;
            }
            // skip past the closing '#' of the placeholder
            while (txt[p] != '\0' && txt[p++] != '#') {
            }
        }
        // A trailing space separates this message from the next one appended to the same text.
        out = out + " ";
        switch (textMode) {
            case 0:
                MatchOverlay.pendingText = MatchOverlay.pendingText + out;
                break;
            case 1:
                MatchView.statusText += out;
                break;
            case 2:
                MatchView.detailText += out;
                break;
            default:
                break;
        }
    }

    public static final void applyPlayEffects() {
        if (Config.mode == 1) {
            return;
        }
        if ((currentPlay.flags & 0x02) != 0) {
            GameController.randomRange(-0x1830, 0x1830);
            GameController.randomRange(Config.lineOfScrimmage - 70 * 288, Config.lineOfScrimmage - 20 * 288);
        }
    }

    /**
     * Does nothing unless Config flag 8192 is set.
     */
    public static final void handleBallAction() {
        if (!Config.hasFlag(8192)) {
            return;
        }
        PlayerUnit ap = GameController.getActivePlayer();
        // An active player more than 96 units below the line of scrimmage starts event 0 and
        // nothing else.
        if (ap.position.z < Config.lineOfScrimmage - 96) {
            GameController.startPlayEvent((byte) 0, 0, 0);
            return;
        }
        // Compares distance to the first player of the offense side. The limit 331776 is 576
        // squared: closer than that starts event 3 and sets the play end to 10 at the ball's spot,
        // while farther starts event 2.
        int d = GameController.players[GameController.offenseSide * 11].distanceSqToPlayer(ap.slotIndex);
        if (d < 331776) {
            GameController.startPlayEventForPlayer((byte) 3, ap);
            GameController.setPlayEnd(10, Config.ballX, Config.lineOfScrimmage);
        } else
            GameController.startPlayEventForPlayer((byte) 2, ap);
    }

    /**
     * The leading space lets callers append the short name directly after a player name.
     */
    public static final String teamName(int side) {
        if (side == 0) {
            return " " + Config.homeTeamInfo.getShortName();
        }
        return " " + Config.awayTeamInfo.getShortName();
    }

    /**
     * Sends the ten teammates of a reference player to formation spots around it, keeping the
     * earlier assignment while the zone and team stay the same.
     */
    public static final void arrangePlayers() {
        int ref;
        if (!GameMain.isValidPlayerIndex(ref = GameController.activePlayerIndex)) {
            switch (KickController.mode) {
                case 2:
                case 4:
                case 8:
                case 64:
                case 128:
                    ref = KickController.target;
                    break;
                default:
                    break;
            }
        }
        // Same reference choice as in assignDefenders. An invalid index leads computeFieldZone to
        // 255, and the method then returns without moving anyone.
        int last = fieldZone;
        computeFieldZone(ref);
        if (fieldZone == 255) {
            return;
        }
        int[][] offsets = routeOffsets[fieldZone];
        int px = GameController.players[ref].position.x;
        int py = GameController.players[ref].position.z;
        // Spots are rebuilt every call from the reference player's current position, so the
        // players follow it even when the assignment is kept.
        int[][] spots = new int[10][2];
        for (int s = 0; s != 10; s++) {
            spots[s][0] = px - GameController.getOffenseStatus() * (offsets[s][0] * 288);
            spots[s][1] = py - GameController.getOffenseStatus() * (offsets[s][1] * 288);
        }
        // The earlier assignment is kept only when the zone has not changed and the reference
        // player is on the same team as focusPlayer.
        if (last == fieldZone
                && GameController.players[ref].teamSide == GameController.players[focusPlayer].teamSide) {
            // same formation: bring back queued players that became ready
            int qi = 0;
            // Queued players that became ready take the first empty spot, and the fallback pass
            // below may move them later. The index is not advanced after a removal, so the entry
            // moved into qi is checked next.
            while (qi != substituteQueue.length && substituteQueue[qi] != -1) {
                PlayerUnit unit = GameController.players[substituteQueue[qi]];
                if (unit.behavior.isReady()) {
                    for (int sv = 0; sv != 10; sv++) {
                        if (activePlayers[sv] == null) {
                            activePlayers[sv] = unit;
                            break;
                        }
                    }
                    int last2;
                    // Removal keeps the queue packed: last2 is the last used entry, which moves
                    // into qi while its old place becomes -1. Example: [4, 7, 9, -1] removing
                    // index 0 gives [9, 7, -1, -1].
                    for (last2 = qi; last2 + 1 != substituteQueue.length && substituteQueue[last2 + 1] != -1; last2++) {
                    }
                    substituteQueue[qi] = -1;
                    int t = substituteQueue[qi];
                    substituteQueue[qi] = substituteQueue[last2];
                    substituteQueue[last2] = t;
                    continue;
                }
                qi++;
            }
        } else {
            // Full rebuild: each of the 10 teammates other than the reference player gets a row. A
            // ready player gets its squared distance to every spot; a player that is not ready is
            // queued, and its spot is left null.
            focusPlayer = ref;
            int p = GameController.players[ref].teamSide * 11;
            int e = p + 11;
            int[][] costs = new int[10][10];
            last = -1;
            int missing = 0;
            for (; p != e; p++) {
                PlayerUnit unit = GameController.players[p];
                if (unit.slotIndex != ref) {
                    last++;
                    if (unit.behavior.isReady()) {
                        activePlayers[last] = unit;
                        Vector2 pt = new Vector2();
                        for (int i = 0; i != 10; i++) {
                            pt.offsetX = spots[i][0];
                            pt.offsetY = spots[i][1];
                            costs[last][i] = unit.distanceSqToPoint(pt);
                        }
                    } else {
                        // Rows of queued players hold the same fixed value in every column. The
                        // swap loop below skips them because their spot is null.
                        substituteQueue[missing++] = unit.slotIndex;
                        activePlayers[last] = null;
                        for (int i = 0; i != 10; i++) {
                            costs[last][i] = 1611526157;
                        }
                    }
                }
            }
            // Queue entries past the last queued player are set to -1, ending the list.
            for (; missing != substituteQueue.length; missing++) {
                substituteQueue[missing] = -1;
            }
            boolean swapped;
            do {
                swapped = true;
                // Each cost row moves with its player. The loop ends once no player holds a spot
                // that a later player is closer to.
                for (int i = 0; i != 10; i++) {
                    if (activePlayers[i] != null) {
                        for (int j = i + 1; j < 10; j++) {
                            // Player j takes spot i when it is closer to spot i than the current
                            // holder, and the cost rows move with the players. Example:
                            // costs[0][0] 50 and costs[2][0] 10 swap players 0 and 2.
                            if (activePlayers[j] != null && costs[i][i] > costs[j][i]) {
                                PlayerUnit tmp = activePlayers[i];
                                activePlayers[i] = activePlayers[j];
                                activePlayers[j] = tmp;
                                int[] sv = costs[i];
                                costs[i] = costs[j];
                                costs[j] = sv;
                                swapped = false;
                            }
                        }
                    }
                }
            } while (!swapped);
        }
        // fill empty spots from their fallback spots
        boolean placed;
        do {
            placed = true;
            for (int i = 0; i != 10; i++) {
                if (activePlayers[i] == null) {
                    // An empty spot takes the player from the first filled spot on its fallback
                    // list, which becomes empty in turn. The outer loop repeats until a full pass
                    // makes no move.
                    for (int j = 0; j != 4 && formationSlots[fieldZone][i][j] != 255; j++) {
                        if (activePlayers[formationSlots[fieldZone][i][j]] != null) {
                            PlayerUnit tmp = activePlayers[i];
                            activePlayers[i] = activePlayers[formationSlots[fieldZone][i][j]];
                            activePlayers[formationSlots[fieldZone][i][j]] = tmp;
                            placed = false;
                            break;
                        }
                    }
                }
            }
        } while (!placed);
        // Only spots with a player get a target, given as the spot's coordinates and its index.
        for (int i = 0; i != 10; i++) {
            if (activePlayers[i] != null) {
                activePlayers[i].behavior.setTarget(spots[i][0], spots[i][1], i);
            }
        }
    }

    /**
     * Zone for the spot tables. x ≤ -5664 gives 1 and x ≥ 5664 gives 0. Otherwise, playMode 1 with
     * ball bit 0x20 clear gives 2, bit 0x02 of the current play gives 3, and anything else gives
     * 4. An invalid index gives 255.
     */
    public static final void computeFieldZone(int idx) {
        if (GameMain.isValidPlayerIndex(idx)) {
            int x = GameController.players[idx].position.x;
            if (x <= -5664) {
                fieldZone = 1;
                return;
            }
            if (x >= 5664) {
                fieldZone = 0;
                return;
            }
            if (GameController.playMode == 1 && (KickController.mode & 0x20) == 0) {
                fieldZone = 2;
                return;
            }
            if ((GameController.currentPlay.flags & 0x02) != 0) {
                fieldZone = 3;
                return;
            }
            fieldZone = 4;
            return;
        }
        fieldZone = 255;
    }

    /**
     * Queues the player at spot idx in the first -1 entry and empties the spot. With no free entry
     * the player is not queued, but the spot is still emptied.
     */
    public static final void releaseSubstitute(int idx) {
        for (int free = 0; free != substituteQueue.length; free++) {
            if (substituteQueue[free] == -1) {
                substituteQueue[free] = activePlayers[idx].slotIndex;
                break;
            }
        }
        activePlayers[idx] = null;
    }
}
