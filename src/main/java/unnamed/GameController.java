/*
 * Holds the whole match state in static fields and runs each play from setup to statistics.
 * startNewGame or restartGame resets scores, clocks and possession; startNewGame also loads both
 * teams' play lists from packed resources and creates the 22 PlayerUnits. simulatePlay places the
 * side with the ball (players possession*11 to possession*11+10) and the other side from two Play
 * objects and builds the lineOfScrimmageX table; updatePlayers and tickClock then run each frame.
 * When a play ends, setPlayEnd, saveGameSnapshot and restoreSnapshot carry the result into the
 * next down and credit per-player counters through addPlayerStat into Config.playerStats. Each
 * method first compares checkSeedA or checkSeedB with an entry of SplashCanvas.keyTable and
 * returns at once with false, zero, null or nothing when they differ.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * Every member is static, so all callers share one copy of this state for as long as the class is
 * loaded.
 */
public final class GameController {

    public static boolean isPaused;
    public static int[] runScripts;
    public static int[] standScripts;
    public static int[] getUpScripts;
    public static int[] pushScripts;
    public static int[] fallScripts;
    public static int[] grappleScripts;
    public static int[] shoveScripts;
    public static int[] collisionScripts;
    public static int[] swatScripts;
    public static int[] jukeScripts;
    public static int[] handoffScripts;
    public static int[] shuffleScripts;
    public static boolean hasTarget;
    /**
     * Current screen phase of a match. startNewGame sets 1 for a fresh game and 2 when resuming.
     * applyPendingState treats 5 as the pause menu, and advanceToNextPlayer and
     * computeTackleChance test for 3 and 4.
     */
    public static int playState;
    /**
     * Requested next value of playState. Zero means no change is waiting; applyPendingState copies
     * a nonzero value into playState and clears this back to 0.
     */
    public static int pendingPlayState;
    /**
     * playState as it was just before applyPendingState switched into state 5.
     */
    public static int previousPlayState;
    /**
     * updatePlayers does nothing unless this is 0; simulatePlay leaves it alone and the start and
     * restart paths set it to 0.
     */
    public static int snapPhase;
    /**
     * Counts applyPendingState calls. It restarts at 0 on a state change that neither enters nor
     * leaves state 5, so the count runs on across a pause.
     */
    public static int playClockTicks;
    /**
     * Optional override of the controlled player, -1 for none. getTargetPlayer and
     * getSelectedIndex prefer it whenever GameMain.isValidPlayerIndex accepts it.
     */
    public static int selectedPlayerIndex;
    /**
     * Index into players of the player whose isActive flag is set, or -1. setActivePlayer keeps
     * it, hasTarget and KickController.ballPos consistent, so change it only through that method.
     */
    public static int activePlayerIndex;
    /**
     * Player under user control. isPlayerSelected accepts only 0 to 21, so -1 means nobody is
     * controlled.
     */
    public static int ballHolderIndex;
    public static int progressSpot;
    /**
     * Side index 0 or 1, or -1 after resetGameState. getQuarterback and isOffenseReady read
     * players[offenseSide * 11], so it must be 0 or 1 before either is called.
     */
    public static int offenseSide;
    /**
     * Set by simulatePlay for plays without offense flag bit 1; finalizePlayerStates acts only
     * while it is true and clears it, so the line-set step runs once per setup.
     */
    public static boolean lineSetPending;
    public static boolean playInProgress;
    /**
     * Countdown that tickClock reduces only while timeoutsActive is true. It starts at 15000, and
     * the game clock stops moving once it reaches 0.
     */
    public static int quarterTimeLeft;
    /**
     * Copy of quarterTimeLeft taken by extendQuarterTimer before it adds time; getMinTimeLeft
     * reports the smaller of the two.
     */
    public static int savedTimeLeft;
    /**
     * Gates the Config.gameClock countdown in tickClock; resetPlayClock and roundClockToSecond
     * clear it.
     */
    public static boolean clockRunning;
    public static boolean timeoutsActive;
    /**
     * Set by tickClock when the game clock crosses 120000 in quarter 1 or 3; in this class only
     * resetGameState clears it.
     */
    public static boolean clockStopped;
    public static boolean isHumanControlled;
    /**
     * Set when setFieldGoalDistance moves Config.firstDownLine; clearUiRefresh lowers it.
     */
    public static boolean needsRefresh;
    /**
     * Number of blockerSlots entries filled, raised by simulatePlay and assignBlocker and reset to
     * 0 at the start of each simulatePlay.
     */
    public static int blockerCount;
    public static Random random;
    public static Play[] teamPlays;
    /**
     * After resetGameState, entry i is 1 << i for i from 0 to 7.
     */
    public static int[] bitMasks;
    public static int[] pairedOpponents;
    /**
     * Four entries each, -1 when empty. blockerSlots and receiverSlots hold slot indices of
     * attacking players; defenderSlots holds players indices of defenders covering receiverSlots
     * of the same position.
     */
    public static int[] defenderSlots;
    public static int[] blockerSlots;
    public static int[] receiverSlots;
    /**
     * Twenty-one x positions across the line, with the center lineman at index 10. Moving outward,
     * each lineman adds the midpoint of the gap to the previous entry and then its own x. Unused
     * ends continue in steps of 766. The table is reversed when formationDirection is -1.
     */
    public static int[] lineOfScrimmageX;
    public static TextFont matchFont;
    /**
     * Sorted, de-duplicated play numbers taken from both teams' lists, with two more slots at the
     * end that loadPlays fills with the file's last plays. Index i here matches offensePlays[i],
     * which is why findOffensePlay returns a position in this array.
     */
    public static int[] offensePlayNumbers;
    /**
     * Same layout as offensePlayNumbers, but with four trailing slots; its indices match
     * defensePlays.
     */
    public static int[] defensePlayNumbers;
    public static Play[] offensePlays;
    public static Play[] defensePlays;
    /**
     * The first five route tables, read only from the offense route resource and shared by both
     * sides.
     */
    public static int[][] formationData;
    public static int[][] offenseRoutes;
    public static int[][] defenseRoutes;
    /**
     * Four lists of indices into offensePlays, grouped by the home list's purpose bits.
     * defenseGroups groups defensePlays by each play's yardage value.
     */
    public static int[][] offenseGroups;
    public static int[][] defenseGroups;
    public static int offenseCount;
    public static int defenseCount;
    public static int offenseTagCount;
    public static int defenseTagCount;
    /**
     * Pairs of bytes (id, value) from the away team's section of the offense list resource.
     * offenseTagCount is the number of pairs.
     */
    public static int[] offenseTagIds;
    public static int[] defenseTagIds;
    /**
     * Pairs of bytes (id, value) from the home team's section of the same resource, two ints per
     * entry.
     */
    public static int[] offenseTagMap;
    /**
     * Allocated as four rows of six; nothing in this class reads or writes it after that.
     */
    public static int[][] defensePickWeights;
    /**
     * Eighteen rows of four. Column 0 is a play id from groups 0 to 2 and columns 1 to 3 give, for
     * each of those groups, the index of another play with the same formation, or -1.
     * computeBlockTargets fills them.
     */
    public static int[][] offenseMatchTable;
    public static int[][] defenseMatchTable;
    /**
     * Indices of the last four defense plays and the last two offense plays in the play files,
     * which loadPlays always loads.
     */
    public static int[][] defenseSpecialPlays;
    public static int[][] offenseSpecialPlays;
    public static Play currentPlay;
    /**
     * Per-player squared distance to the ball, refreshed each frame by collectStatesForBlock.
     */
    public static int[] ballDistances;
    /**
     * Mutual pairing between a defender in behavior mode 5 or 6 and its modeParam target, -1 when
     * unpaired. collectStatesForBlock rebuilds it every frame.
     */
    public static short[] nearestMate;
    public static PlayerUnit[] players;
    /**
     * Up to ten attacking players whose role is 13 to 22. simulatePlay sorts them by x to build
     * lineOfScrimmageX.
     */
    public static PlayerUnit[] tackleCandidates;
    /**
     * One value per side, capped at 255.
     */
    public static int[] claimStrengths;
    public static boolean stateReady;
    /**
     * Net lean of the offense, +1 or -1 once simulatePlay has finished. It mirrors defender
     * columns and flips lineOfScrimmageX.
     */
    public static int formationDirection;
    public static boolean boostActive;
    public static boolean boostPending;
    /**
     * 100 when no boost is active; enterPassMode sets 25.
     */
    public static int boostLevel;
    /**
     * Time limit returned by computePassAccuracy when pass mode starts.
     */
    public static int boostTimer;
    public static boolean passMode;
    /**
     * Fixed-point multipliers over 256, so 256 is 1.0 and 358 is about 1.4. computeTackleChance
     * picks one by index 0 to 4.
     */
    public static final int[] yardLineSteps;
    /**
     * Scratch point reused by every getMinDistanceToCover call; its contents are overwritten on
     * each call.
     */
    public static Vector2 tempVector;
    /**
     * Per-play indices into players, set to -1 by resetPlayTracking so that -1 means the event did
     * not happen in this play.
     */
    public static int intendedReceiverIndex;
    public static int brokenUpByIndex;
    public static int catcherIndex;
    public static int tackledByIndex;
    public static int kickerIndex;
    public static int puntIndex;
    public static int returnerIndex;
    public static int tacklerIndex;
    public static int carrierOutside;
    public static int possessionChanges;
    public static int fumbleSpot;
    public static int recoverySpot;
    public static int catchSpot;
    public static int playMode;
    public static int rusherIndex;
    /**
     * 0 while the play is live (see isPlayLive); setPlayEnd stores a nonzero end kind.
     */
    public static int playEndType;
    public static int playEndX;
    /**
     * Spot where the play ended, always rounded by roundYardsToStep to a multiple of 288.
     */
    public static int playEndSpot;
    /**
     * Event kind and optional player recorded by startPlayEvent and startPlayEventForPlayer; both
     * are stored only when option flag 8192 is on.
     */
    public static byte messageType;
    public static PlayerUnit messagePlayer;
    /**
     * Set by savePausedSnapshot. It makes restoreSnapshot use savedOffenseSide for possession and
     * makes creditPlayStats credit nothing.
     */
    public static boolean restoringSnapshot;
    /**
     * Computed by saveGameSnapshot; when true, creditPlayStats books the yards through
     * addYardageStat instead of pass or rush yards.
     */
    public static boolean onePlayerExtra;
    /**
     * Distance gained, in field units, for the play saved in the snapshot; 0 unless playMode was 3
     * with no turnover, kick or end type 6.
     */
    public static int playYards;
    /**
     * Snapshot of possession, spots and down taken by saveGameSnapshot and written back to Config
     * by restoreSnapshot.
     */
    public static int nextPlayKind;
    public static int ballSpot;
    public static int firstDownSpot;
    public static int ballX;
    public static int savedOffenseSide;
    public static int possessionSide;
    public static int nextDown;
    /**
     * Points per side held until restoreSnapshot adds them; saveGameSnapshot zeroes both.
     */
    public static short[] pendingPoints;
    // integrity seeds compared against CheckSeeds.values before each call does its work
    public static int checkSeedA = 9529;
    public static int checkSeedB = 37581;

    static {
        // Only fixed-size buffers are built here; the 22 players entries stay null until
        // startNewGame creates the units.
        isPaused = false;
        isHumanControlled = true;
        random = new Random();
        teamPlays = new Play[2];
        bitMasks = new int[8];
        pairedOpponents = new int[11];
        defenderSlots = new int[4];
        blockerSlots = new int[4];
        receiverSlots = new int[4];
        lineOfScrimmageX = new int[21];
        matchFont = null;
        offenseGroups = new int[4][6];
        defenseGroups = new int[4][6];
        defensePickWeights = new int[4][6];
        offenseMatchTable = new int[18][4];
        defenseMatchTable = new int[18][4];
        defenseSpecialPlays = new int[1][4];
        offenseSpecialPlays = new int[1][2];
        ballDistances = new int[22];
        nearestMate = new short[22];
        players = new PlayerUnit[22];
        tackleCandidates = new PlayerUnit[10];
        claimStrengths = new int[2];
        boostActive = false;
        boostPending = false;
        boostLevel = 100;
        boostTimer = 0;
        passMode = false;
        // Five multipliers in 1/256 steps, read by computeTackleChance.
        yardLineSteps = new int[]{256, 282, 307, 332, 358};
        tempVector = new Vector2();
        pendingPoints = new short[2];
    }

    /**
     * Becomes false as soon as setPlayEnd stores a nonzero end type, and true again after
     * clearPlayEnd.
     */
    public static final boolean isPlayLive() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return false;
        }
        return playEndType == 0;
    }

    /**
     * For example, after extendQuarterTimer raised quarterTimeLeft from 15000 to 15300, this still
     * returns the saved 15000.
     */
    public static final int getMinTimeLeft() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return 0;
        }
        if (quarterTimeLeft > savedTimeLeft) {
            return savedTimeLeft;
        }
        return quarterTimeLeft;
    }

    /**
     * Integer division truncates toward zero. With lineOfScrimmage 5760 and firstDownLine 2880 the
     * result is (5760 - 2880) / 288 = 10, while a gap of 300 gives 1.
     */
    public static final int getYardsToGo() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return 0;
        }
        return (Config.lineOfScrimmage - Config.firstDownLine) / 288;
    }

    /**
     * Returns 1 when the side with the ball equals offenseSide and -1 otherwise. Right after
     * startNewGame or restartGame it is always -1, because offenseSide is set to the opposite of
     * firstPossession.
     */
    public static final int getOffenseStatus() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return 0;
        }
        if (Config.possession == offenseSide) {
            return 1;
        }
        return -1;
    }

    /**
     * Both teams add to Config.passingYards, but only team 0 gets per-player counters. The passer,
     * taken from offenseSide, gains yards at offset 1 of table 0. The receiver, rusherIndex if set
     * and otherwise the ball carrier, gains one at offset 3 and the yards at offset 1 of table 2.
     */
    public static final void addPassYards(int team, int yards) {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        Config.passingYards[team] += yards;
        if (team == 0) {
            addPlayerStat(0, getQuarterback().attributes.id, 1, yards);
            PlayerUnit p;
            if (rusherIndex != -1) {
                p = players[rusherIndex];
            } else {
                p = getBallCarrier();
            }
            addPlayerStat(2, p.attributes.id, 3, 1);
            addPlayerStat(2, p.attributes.id, 1, yards);
        }
    }

    /**
     * Team 0's runner, rusherIndex if set and otherwise the ball carrier, gets one at offset 3 and
     * the yards at offset 1 of stat table 1.
     */
    public static final void addRushYards(int team, int yards) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        Config.rushingYards[team] += yards;
        if (team == 0) {
            PlayerUnit p;
            if (rusherIndex != -1) {
                p = players[rusherIndex];
            } else {
                p = getBallCarrier();
            }
            addPlayerStat(1, p.attributes.id, 3, 1);
            addPlayerStat(1, p.attributes.id, 1, yards);
        }
    }

    /**
     * A 0 value returns before anything changes, which lets restoreSnapshot pass both
     * pendingPoints entries blindly. Only a 6 for team 0 credits players. A completed pass, where
     * the catcher is the intended receiver, credits players[0] in table 0 and the receiver in
     * table 2, both at offset 2. Any other 6 credits the runner in table 1.
     */
    public static final void addPoints(int team, short points) {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        if (points == 0) {
            return;
        }
        Config.scores[team] += points;
        if (team == 0 && points == 6) {   // touchdown
            if (intendedReceiverIndex == catcherIndex && intendedReceiverIndex != -1) {
                addPlayerStat(0, players[0].attributes.id, 2, 1);
                addPlayerStat(2, (rusherIndex != -1 ? players[rusherIndex] : getBallCarrier()).attributes.id, 2, 1);
                return;
            }
            addPlayerStat(1, (rusherIndex != -1 ? players[rusherIndex] : getBallCarrier()).attributes.id, 2, 1);
        }
    }

    /**
     * Runs after possession has changed. If side 0 now has the ball, the catcher gets offset 3 of
     * table 3; otherwise players[0] gets offset 3 of table 0.
     */
    public static final void creditInterception() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        if (Config.possession == 0) {
            addPlayerStat(3, players[catcherIndex].attributes.id, 3, 1);
            return;
        }
        addPlayerStat(0, players[0].attributes.id, 3, 1);
    }

    /**
     * Adds to passingYards for either team. Team 0 credits players[0] in table 1 with one at
     * offset 3 and the yards at offset 1. Any other team credits the tackledByIndex player with
     * one at offset 1 of table 3.
     */
    public static final void addYardageStat(int team, int yards) {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        Config.passingYards[team] += yards;
        if (team == 0) {
            addPlayerStat(1, players[0].attributes.id, 3, 1);
            addPlayerStat(1, players[0].attributes.id, 1, yards);
            return;
        }
        addPlayerStat(3, players[tackledByIndex].attributes.id, 1, 1);
    }

    /**
     * Only team 0 is credited; tackledByIndex must be a valid index when this is called.
     */
    public static final void creditTackle(int team) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        if (team == 0) {
            addPlayerStat(3, players[tackledByIndex].attributes.id, 2, 1);
        }
    }

    /**
     * With Config flag 65536 set, the down, clocks, scores and possession are kept and only the
     * slot and mask tables below are reset. isOffline true keeps the existing PlayerUnits.
     */
    public static final void resetGameState(boolean isOffline) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        if (!Config.hasFlag(65536)) {
            snapPhase = 0;
            playClockTicks = 0;
            Config.mode = 0;
            activePlayerIndex = -1;
            Config.possession = -1;
            Config.lineOfScrimmage = 0;
            Config.firstDownLine = 0;
            Config.ballX = 0;
            progressSpot = 0;
            offenseSide = -1;
            Config.down = 0;
            lineSetPending = false;
            playState = 0;
            pendingPlayState = 0;
            // The game clock starts at the same 180000 that resetPlayClock uses when
            // Config.quarterMinutes is 0.
            Config.gameClock = 180000;
            quarterTimeLeft = 15000;
            savedTimeLeft = 15000;
            Config.quarter = 0;
            Config.timeouts = 3;
            clockRunning = false;
            timeoutsActive = false;
            clockStopped = false;
            needsRefresh = true;
            // zero-fill per-team score and stat arrays
            for (int i = 0; i < 2; i++) {
                Config.scores[i] = 0;
                Config.rushingYards[i] = 0;
                Config.passingYards[i] = 0;
                Config.possessionTime[i] = 0;
            }
        }
        // clear player refs
        if (!isOffline) {
            for (int i = 0; i < 22; i++) {
                players[i] = null;
            }
        }
        // Both claimStrengths start at 179, and simulatePlay raises them by 20 at a time.
        claimStrengths[0] = 179;
        claimStrengths[1] = 179;
        // Rebuilt on every call so bitMasks[i] is always the single bit 1 << i.
        bitMasks[0] = 1;
        bitMasks[1] = 1 << 1;
        bitMasks[2] = 1 << 2;
        bitMasks[3] = 1 << 3;
        bitMasks[4] = 1 << 4;
        bitMasks[5] = 1 << 5;
        bitMasks[6] = 1 << 6;
        bitMasks[7] = 1 << 7;
        // -1 marks an empty slot; simulatePlay and assignBlocker fill the first free entries.
        blockerSlots[0] = -1;
        blockerSlots[1] = -1;
        blockerSlots[2] = -1;
        blockerSlots[3] = -1;
        defenderSlots[0] = -1;
        defenderSlots[1] = -1;
        defenderSlots[2] = -1;
        defenderSlots[3] = -1;
    }

    /**
     * Any method that indexes players, such as updatePlayers or simulatePlay, fails on the null
     * entries until startNewGame creates new units.
     */
    public static final void clearPlayers() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        for (int i = 0; i < 22; i++) {
            players[i] = null;
        }
    }

    /**
     * With Config flag 65536 set, the saved match resumes in playState 2. stateReady is false only
     * when the match is still at its very start: quarter 0 with a full game clock, so 3 minutes
     * gives 3*60*1000 = 180000. Otherwise a fresh game starts in playState 1 with cleared scores
     * and stats. Both paths then load the play lists and build new PlayerUnits, so this must come
     * before restartGame or simulatePlay.
     */
    public static final boolean startNewGame() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return false;
        }
        EditMenu.init();
        PlayScreen.gameOverPending = false;
        PlayScreen.gameWon = false;
        PlayScreen.overtimeDone = false;
        selectedPlayerIndex = -1;
        if (Config.hasFlag(65536)) {
            resetQuarterTimer();
            playState = 2;
            EditMenu.resume();
            playClockTicks = 0;
            if (Config.quarter == 0 && Config.gameClock == Config.quarterMinutes * 60 * 1000) {
                stateReady = false;
            } else {
                stateReady = true;
            }
        } else {
            stateReady = false;
            Config.scores[0] = 0;
            Config.scores[1] = 0;
            resetPlayClock();
            resetQuarterTimer();
            if (Config.firstPossession == -1) {
                // setOffenseSide records firstPossession when it is still -1. The XOR on the next
                // line therefore always sees 0 or 1: if firstPossession was -1, possession becomes
                // 0 and offenseSide becomes 1.
                setOffenseSide(0);
            } else {
                setOffenseSide(Config.firstPossession);
            }
            offenseSide = Config.firstPossession ^ 1;
            playState = 1;
            Config.down = 0;
            Config.quarter = 0;
            Config.mode = 1;
            // Places the line of scrimmage at 5760, inside the ±14112 clamp of setYardLine.
            setYardLine(5760);
            clearUiRefresh();
            MidiPlayer.playTrack(5111816);
            for (int i = 0; i < Config.playerStats.length; i++) {
                Config.playerStats[i] = null;
            }
            resetCameraSettings();
        }
        matchFont = MainCanvas.fonts[0];
        // Offense plays load before defense plays. Both fill the play and route tables that
        // simulatePlay and computeBlockTargets read.
        loadOffensePlays();
        loadDefensePlays();
        // instantiate all 22 PlayerUnits
        for (int i = 0; i < 22; i++) {
            players[i] = new PlayerUnit();
        }
        activePlayerIndex = -1;
        hasTarget = false;
        snapPhase = 0;
        pendingPlayState = 0;
        playClockTicks = 0;
        MainCanvas.clearSoftKeys();
        // Recentres the ball across the field after the players exist.
        setFieldPosition(0);
        return true;
    }

    /**
     * Repeats the fresh-game branch of startNewGame without calling EditMenu.init, reloading plays
     * or creating PlayerUnits. It relies on an earlier startNewGame having built them.
     */
    public static final boolean restartGame() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return false;
        }
        PlayScreen.gameOverPending = false;
        PlayScreen.gameWon = false;
        PlayScreen.overtimeDone = false;
        selectedPlayerIndex = -1;
        stateReady = false;
        Config.scores[0] = 0;
        Config.scores[1] = 0;
        resetPlayClock();
        resetQuarterTimer();
        if (Config.firstPossession == -1) {
            setOffenseSide(0);
        } else {
            setOffenseSide(Config.firstPossession);
        }
        offenseSide = Config.firstPossession ^ 1;
        playState = 1;
        Config.down = 0;
        Config.quarter = 0;
        Config.mode = 1;
        setYardLine(5760);
        clearUiRefresh();
        MidiPlayer.playTrack(5111816);
        for (int i = 0; i < Config.playerStats.length; i++) {
            Config.playerStats[i] = null;
        }
        resetCameraSettings();
        activePlayerIndex = -1;
        hasTarget = false;
        snapPhase = 0;
        pendingPlayState = 0;
        playClockTicks = 0;
        MainCanvas.clearSoftKeys();
        setFieldPosition(0);
        return true;
    }

    /**
     * Absolute value of Random.nextInt. randomRange depends on a nonnegative result for its
     * modulo.
     */
    public static final int randomPositive() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return 0;
        }
        int value = random.nextInt();
        if (value < 0) {
            value = -value;
        }
        return value;
    }

    /**
     * randomRange is inclusive at both ends, so this yields 0 to 255 and a tv or tk threshold of
     * 256 or more always passes in computeTackleChance.
     */
    public static final short randomByte() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return 0;
        }
        return (short) randomRange(0, 255);
    }

    /**
     * Takes the lowest bit of nextInt, giving even odds.
     */
    public static final boolean randomBoolean() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return false;
        }
        if ((random.nextInt() & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Inclusive range. randomRange(3, 5) takes randomPositive() % 3 and adds 3, giving 3, 4 or 5.
     * When min exceeds max, min is returned without drawing a number.
     */
    public static final int randomRange(int min, int max) {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return 0;
        }
        if (min > max) {
            return min;
        }
        return min + randomPositive() % (max + 1 - min);
    }

    /**
     * Two separate countdowns. quarterTimeLeft moves only while timeoutsActive is true.
     * Config.gameClock moves only while clockRunning is true and quarterTimeLeft is nonzero, so an
     * expired quarterTimeLeft freezes the game clock. elapsed * 1000 / 1000 equals elapsed for
     * values small enough not to overflow.
     */
    public static final void tickClock(int elapsed) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        int step = elapsed * 1000 / 1000;
        if (timeoutsActive) {
            if (quarterTimeLeft > step) {
                quarterTimeLeft -= step;
            } else if (quarterTimeLeft != 0) {
                quarterTimeLeft = 0;
            }
        }
        if (clockRunning && quarterTimeLeft != 0) {
            int before = Config.gameClock;
            if (Config.gameClock > step) {
                Config.gameClock -= step;
            } else if (Config.gameClock != 0) {
                Config.gameClock = 0;
            }
            // Whole seconds are rounded up, so a step from 120500 (121 s) to 119900 (120 s) adds
            // one second to the possessing side's time. In quarter 1 or 3 that same step also
            // crosses 120000 and sets clockStopped. Config.possession must be 0 or 1 here.
            int secondsBefore = (before + 999) / 1000;
            int secondsAfter = (Config.gameClock + 999) / 1000;
            if (secondsBefore > secondsAfter) {
                Config.possessionTime[Config.possession] += secondsBefore - secondsAfter;
            }
            // two-minute mark in the second and fourth quarters
            if ((Config.quarter == 1 || Config.quarter == 3) && before > 120000 && Config.gameClock <= 120000) {
                clockStopped = true;
            }
        }
    }

    /**
     * Runs only between plays (snapPhase 0). collectStatesForBlock refreshes distances and
     * pairings first so behaviors see this frame's values. While the play is live, only AI players
     * run their behavior, and user-controlled players keep their pendingInput. Once the play has
     * ended, every player runs its behavior. Every unit then moves in a second pass, so no unit
     * moves before all behaviors have decided.
     */
    public static final void updatePlayers() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        if (snapPhase != 0) {
            return;
        }
        PlayerUnit player;
        long oe = 0;
        long ps = 0;
        collectStatesForBlock();
        long ua = 0;
        for (int i = 21; i >= 0; i--) {
            player = players[i];
            if (player.aiControlled || !isPlayLive()) {
                player.pendingInput = 0;
                player.behavior.update();
            }
        }
        long mh = 0;
        for (int j = 21; j >= 0; j--) {
            player = players[j];
            player.updatePlayer();
        }
    }

    /**
     * Sets up the field for one snap and returns 1, or 2 when a non-flag-1 offense has no player
     * in receiver slot 0; that case also raises the defending side's claimStrengths. Offense bit 1
     * makes t true, which forces offense animation 18, playerType 6 and defense animation 19, and
     * skips the line table. Attacking players come from offense.slots, defenders from
     * defense.slots, each indexed by slot number within its side.
     */
    public static final int simulatePlay(Play offense, Play defense) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return 0;
        }
        currentPlay = offense;
        boolean t;
        if ((offense.flags & 1) != 0) {
            t = true;
        } else {
            t = false;
        }
        int rc = 1;
        int snapZ = Config.lineOfScrimmage;
        int snapX = Config.ballX;
        // possession must be 0 or 1: side 0 uses players 0 to 10 and side 1 uses 11 to 21.
        int offSet = Config.possession * 11;   // ball side
        int defSet = (Config.possession ^ 1) * 11; // opposite ball side
        // All three slot tables are cleared before refilling, so slots from the previous play
        // cannot survive.
        for (int k = 3; k >= 0; k--) {
            blockerSlots[k] = -1;
            defenderSlots[k] = -1;
            receiverSlots[k] = -1;
        }
        blockerCount = 0;
        lineSetPending = !t;
        int tackleCount = 0;
        formationDirection = 0;
        // place offense players
        for (int i = 0; i < 11; i++) {
            PlayerUnit p = players[offSet + i];
            p.controller = offense.slots[i];
            // If the lineup lookup throws, the message is printed and the player keeps its
            // previous attributes.
            try {
                p.attributes = League.lineups[p.teamSide][p.controller.role];
            } catch (Exception e) {
                System.err.println("Crash while setting player info! Exception: " + e.toString());
            }
            p.stateFlags = p.controller.flags;
            int sl = p.stateFlags;
            // Only roles 13 to 22 take part in building the line; at most ten fit in
            // tackleCandidates.
            if (p.controller.role >= 13 && p.controller.role <= 22) {
                tackleCandidates[tackleCount++] = p;
            }
            // When several bits are set the highest tested one wins: flags with both 32768 and
            // 131072 give blocker slot 2.
            int bi = -2;
            if ((sl & 32768) != 0) {
                bi = 0;
            }
            if ((sl & 65536) != 0) {
                bi = 1;
            }
            if ((sl & 131072) != 0) {
                bi = 2;
            }
            if ((sl & 262144) != 0) {
                bi = 3;
            }
            if (bi != -2) {
                blockerSlots[bi] = p.slotIndex;
                blockerCount++;
            }
            // Bits 8, 16, 32 and 64 choose receiver slot 0 to 3; -2 means the player runs no
            // numbered route and is passed on as such to setReceiverIndex.
            int ri = -2;
            if ((sl & 8) != 0) {
                ri = 0;
            }
            if ((sl & 16) != 0) {
                ri = 1;
            }
            if ((sl & 32) != 0) {
                ri = 2;
            }
            if ((sl & 64) != 0) {
                ri = 3;
            }
            if (ri != -2) {
                receiverSlots[ri] = p.slotIndex;
            }
            p.setReceiverIndex(ri);
            // Grid cells are 96 units apart. Column 2, row -1 puts the player at snapX + 192 and
            // snapZ - 96.
            p.position.x = snapX + 96 * offense.slots[i].col;
            p.position.y = 0;
            p.position.z = snapZ + 96 * offense.slots[i].row;
            // Players other than position 5 vote on the formation's lean: each one at or right of
            // the ball adds 1, each one left of it subtracts 1.
            if (p.attributes.position != 5) {
                if (p.position.x >= snapX) {
                    formationDirection++;
                } else {
                    formationDirection--;
                }
            }
            p.reset(p.controller.routeIndex);
            // Earlier tests win, so t overrides every slot flag. Flags 128 and 8192 together then
            // override everything with 146.
            int anim = 21;
            if (t) {
                anim = 18;
            } else if ((sl & 512) != 0) {
                anim = 17;
            } else if ((sl & 4096) != 0) {
                anim = 128;
            } else if ((sl & 8192) != 0) {
                anim = 129;
            } else if ((sl & 128) != 0) {
                anim = 22;
            } else if ((sl & 1) != 0) {
                anim = 19;
            }
            if ((sl & 128) != 0 && (sl & 8192) != 0) {
                anim = 146;
            }
            p.animator.setScript(anim);

            // playerType comes from the same flags: 6 for flag-1 plays, then 4, 5, 2 and the
            // default 1.
            int c = 1;
            if ((offense.flags & 1) != 0) {
                c = 6;
            } else if ((sl & 12416) != 0) {
                c = 4;
            } else if ((sl & 16384) != 0) {
                c = 5;
            } else if ((sl & 0x78) != 0) {
                c = 2;
            }
            p.playerType = c;
        }
        // determine line of scrimmage formation
        if ((offense.flags & 1) == 0) {
            // Without a role-15 player the middle candidate acts as center; with six candidates
            // that is index 3.
            sortPlayersByX(tackleCount);
            boolean hasC = false;
            int ci = 0;
            for (int j = 0; j < tackleCount; j++) {
                if (tackleCandidates[j].controller.role == 15) {
                    hasC = true;
                    ci = j;
                    break;
                }
            }
            if (!hasC) {
                ci = tackleCount / 2;
            }
            PlayerUnit mc = tackleCandidates[ci];
            lineOfScrimmageX[10] = mc.position.x;
            int msi = 9;
            // linemen left of the center
            for (int mb = ci - 1; mb >= 0; mb--) {
                int x = tackleCandidates[mb].position.x;
                int prev = lineOfScrimmageX[msi + 1];
                // Example: center at x 0 and the next lineman left at -766 give entry 9 = 0 - (0 -
                // (-766)) / 2 = -383 and entry 8 = -766.
                lineOfScrimmageX[msi--] = prev - (prev - x) / 2;
                lineOfScrimmageX[msi--] = x;
            }
            for (int j = msi; j >= 0; j--) {
                lineOfScrimmageX[j] = lineOfScrimmageX[j + 1] - 766;
            }
            // linemen right of the center
            int next = 11;
            for (int mi = ci + 1; mi < tackleCount; mi++) {
                int x = tackleCandidates[mi].position.x;
                int prev = lineOfScrimmageX[next - 1];
                lineOfScrimmageX[next++] = prev + (x - prev) / 2;
                lineOfScrimmageX[next++] = x;
            }
            for (int j = next; j < lineOfScrimmageX.length; j++) {
                lineOfScrimmageX[j] = lineOfScrimmageX[j - 1] + 766;
            }
        }
        // Raises the defending side's claim by 20, but 235 or more jumps straight to 255 so the
        // value never passes that cap.
        if ((offense.flags & 1) == 0 && receiverSlots[0] == -1) {
            rc = 2;
            if (claimStrengths[Config.possession ^ 1] >= 235) {
                claimStrengths[Config.possession ^ 1] = 255;
            } else {
                claimStrengths[Config.possession ^ 1] += 20;
            }
        }
        // A zero balance counts as leaning right.
        if (formationDirection < 0) {
            formationDirection = -1;
        } else {
            formationDirection = 1;
        }
        // Swaps ends toward the middle; with 21 entries index 10 stays in place.
        if (formationDirection != 1) {
            int ls = lineOfScrimmageX.length - 1;
            for (int msi = 0; msi != ls; msi++, ls--) {
                int swap = lineOfScrimmageX[ls];
                lineOfScrimmageX[ls] = lineOfScrimmageX[msi];
                lineOfScrimmageX[msi] = swap;
            }
        }
        // place defense players
        for (int i = 0; i < 11; i++) {
            PlayerUnit p = players[defSet + i];
            p.controller = defense.slots[i];
            p.attributes = League.lineups[p.teamSide][p.controller.role];
            p.stateFlags = p.controller.flags;
            int sl = p.stateFlags;
            int bi = -2;
            // A cover bit counts only if the matching receiver slot was filled above; otherwise
            // the defender takes its own column.
            if ((sl & 8) != 0 && receiverSlots[0] != -1) {
                bi = 0;
            }
            if ((sl & 16) != 0 && receiverSlots[1] != -1) {
                bi = 1;
            }
            if ((sl & 32) != 0 && receiverSlots[2] != -1) {
                bi = 2;
            }
            if ((sl & 64) != 0 && receiverSlots[3] != -1) {
                bi = 3;
            }
            if (bi != -2) {
                defenderSlots[bi] = defSet + i;
            }

            // Columns are mirrored by formationDirection so defenders line up across from a
            // left-leaning formation.
            int x = snapX + 96 * defense.slots[i].col * formationDirection;
            // A cover defender lines up on its receiver's x but at least 1340 from the ball's x.
            // With the ball at 0, a receiver at 500 moves to 1340 and one at -200 moves to -1340;
            // one exactly on the ball goes to +1340.
            if (bi != -2) {
                x = players[receiverSlots[bi]].position.x;
                int ballPosX = KickController.ballPos.x;
                if (x > ballPosX - 1340 && x < ballPosX + 1340) {
                    if (x < ballPosX) {
                        x = ballPosX - 1340;
                    } else {
                        x = ballPosX + 1340;
                    }
                }
            }
            // With offense bit 2 set and a defense passing isPassPlay, the eleventh defender is
            // placed straight back from the ball at snapZ - 8640.
            if ((offense.flags & 2) != 0 && i == 10 && isPassPlay(defense)) {
                p.position.x = snapX;
                p.position.y = 0;
                p.position.z = snapZ - 8640;
                if (p.position.z < -17280) {
                    p.position.z = -17280;
                }
            } else {
                p.position.x = x;
                p.position.y = 0;
                // Defenders stand 96 units deeper per row, clamped so z never goes below -17280.
                p.position.z = snapZ - 96 * defense.slots[i].row;
                if (p.position.z < -17280) {
                    p.position.z = -17280;
                }
            }
            p.reset(defense.slots[i].routeIndex);
            p.setReceiverIndex(bi);
            // Flags 1024 and 2048 preset the behavior's ready and skipped markers.
            if ((sl & 1024) != 0) {
                p.behavior.ready = true;
            }
            if ((sl & 2048) != 0) {
                p.behavior.skipped = true;
            }
            int anim = 20;
            if (t) {
                anim = 19;
            } else if ((sl & 1) != 0) {
                anim = 18;
            }
            p.animator.setScript(anim);

            p.playerType = 6;
        }
        return rc;
    }

    /**
     * KickController.ballPos is pointed at the chosen player's own position object, so the ball
     * follows that player without copying. With -1 it goes back to KickController.ballStore and
     * hasTarget turns off.
     */
    public static final void setActivePlayer(int playerIndex) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        if (activePlayerIndex != -1) {
            players[activePlayerIndex].isActive = false;
        }
        activePlayerIndex = playerIndex;
        if (activePlayerIndex != -1) {
            PlayerUnit p = players[activePlayerIndex];
            p.isActive = true;
            hasTarget = true;
            KickController.ballPos = p.position;
            return;
        }
        hasTarget = false;
        KickController.ballPos = KickController.ballStore;
    }

    /**
     * Hands possession to the side of the chosen player (index / 11), plans move 7 for that
     * player, and moves user control onto it unless it already has it.
     */
    public static final void selectPlayer(int playerIndex) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        setActivePlayer(playerIndex);
        setOffenseSide(playerIndex / 11);
        players[playerIndex].behavior.planMove(7, 0);
        if (playerIndex < 11 && playerIndex != -1) {   // first 11 = offense
            if (playerIndex == ballHolderIndex) {
                return;
            }
            setHighlightedPlayer(playerIndex);
        }
    }

    /**
     * While paused, control is always released (-1). The previous player is handed back to AI
     * before the switch. A player with state flag 512 cannot be taken over, and the call leaves
     * nobody controlled.
     */
    public static final void setHighlightedPlayer(int playerIndex) {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        if (isPaused) {
            playerIndex = -1;
        }
        if (ballHolderIndex == playerIndex) {
            return;
        }
        if (isPlayerSelected()) {
            getActivePlayer().releaseToAi();
        }
        if (GameMain.isValidPlayerIndex(playerIndex) && (players[playerIndex].stateFlags & 512) != 0) {
            ballHolderIndex = -1;
            return;
        }
        ballHolderIndex = playerIndex;
        if (isPlayerSelected()) {
            getActivePlayer().handleBallControl();
        }
    }

    /**
     * The first side passed in also becomes Config.firstPossession, which later decides restarts.
     */
    public static final void setOffenseSide(int side) {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        if (Config.firstPossession == -1) {
            Config.firstPossession = side;
        }
        Config.possession = side;
    }

    /**
     * Clamped to -960 to 960, so setFieldPosition(1200) stores 960.
     */
    public static final void setFieldPosition(int x) {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        Config.ballX = x;
        if (Config.ballX < -960) {
            Config.ballX = -960;
        }
        if (Config.ballX > 960) {
            Config.ballX = 960;
        }
    }

    /**
     * Clamped to ±14112; setYardLine(-20000) stores -14112.
     */
    public static final void setYardLine(int y) {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        Config.lineOfScrimmage = y;
        if (y < -14112) {
            Config.lineOfScrimmage = -14112;
        }
        if (y > 14112) {
            Config.lineOfScrimmage = 14112;
        }
    }

    /**
     * Clamped to ±14400, a wider range than setYardLine uses.
     */
    public static final void setFieldGoalDistance(int dist) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        Config.firstDownLine = dist;
        if (dist < -14400) {
            Config.firstDownLine = -14400;
        }
        if (dist > 14400) {
            Config.firstDownLine = 14400;
        }
        needsRefresh = true;   // new marker draw
    }

    public static final void clearUiRefresh() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        needsRefresh = false;
    }

    /**
     * Gives the same planned action to the side with the ball first and then to the other side.
     */
    public static final void applyPlayToSide(int action) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        int start = Config.possession * 11;
        int end = start + 11;
        for (int i = start; i < end; i++) {
            players[i].behavior.planMove(action, 0);
        }
        int defStart = (Config.possession ^ 1) * 11;
        int defEnd = defStart + 11;
        for (int j = defStart; j < defEnd; j++) {
            players[j].behavior.planMove(action, 0);
        }
    }

    /**
     * Runs at most once per setup because it clears lineSetPending. Attackers without flag 524288
     * become type 1, or 3 when active, and all defenders become type 6.
     */
    public static final void finalizePlayerStates() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        if (!lineSetPending) {
            return;
        }
        applyPlayToSide(2);
        lineSetPending = false;
        int offSet = Config.possession * 11;
        int defSet = (Config.possession ^ 1) * 11;
        for (int i = 10; i >= 0; i--) {
            PlayerUnit oppo = players[offSet + i];
            if ((oppo.stateFlags & 524288) == 0) {
                oppo.playerType = 1;
                if (oppo.isActive) {
                    oppo.playerType = 3;
                }
            }
            players[defSet + i].playerType = 6;
        }
    }

    /**
     * Full game clock from Config.quarterMinutes, for example 5 minutes gives 300000; 0 falls back
     * to 180000.
     */
    public static final void resetPlayClock() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        Config.gameClock = (Config.quarterMinutes != 0) ? Config.quarterMinutes * 60 * 1000 : 180000;   // 3mins
        clockRunning = false;
    }

    public static final void resetQuarterTimer() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        quarterTimeLeft = 15000;
        timeoutsActive = false;
    }

    /**
     * Ignored after PlayScreen.timeoutUsed or while already running. It saves the current value,
     * then adds the game clock's sub-second remainder: at 42350 it adds 350.
     */
    public static final void extendQuarterTimer() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        if (PlayScreen.timeoutUsed) {
            return;
        }
        if (timeoutsActive) {
            return;
        }
        savedTimeLeft = quarterTimeLeft;
        quarterTimeLeft += Config.gameClock % 1000;
        timeoutsActive = true;
    }

    /**
     * Rounds the game clock up to a whole second and stops it: 42350 becomes 43000, while 42000
     * stays.
     */
    public static final void roundClockToSecond() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        clockRunning = false;
        Config.gameClock += 999;
        Config.gameClock /= 1000;
        Config.gameClock *= 1000;
    }

    /**
     * Same type scheme as finalizePlayerStates, applied to every player with no flag-524288
     * exception.
     */
    public static final void updatePlayerVisuals() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        for (int i = 0; i < 22; i++) {
            if (players[i].teamSide == Config.possession) {
                if (players[i].isActive) {
                    players[i].playerType = 3;
                } else {
                    players[i].playerType = 1;
                }
            } else {
                players[i].playerType = 6;
            }
        }
    }

    /**
     * Null entries are skipped, so this is usable before startNewGame has built the units.
     */
    public static final void setAllPlayerStates(int state) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        for (int i = 0; i < 22; i++) {
            if (players[i] != null) {
                players[i].playerType = state;
            }
        }
    }

    public static final void resetCameraSettings() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        Config.setFlag(1, true);
        Config.setFlag(1024, false);
    }

    /**
     * Every players entry must be non-null; each resets to route 0 and animation script 16.
     */
    public static final void resetPlayerFormations() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        for (int i = 0; i < 22; i++) {
            PlayerUnit p = players[i];
            p.reset(0);
            p.animator.setScript(16);
        }
    }

    /**
     * In playState 3 control cycles through players 0 to 10 after the current holder, wrapping
     * past 10; a holder of -1 starts at 0. Otherwise it picks the available player from 0 to 10,
     * other than the holder, nearest the kick target in KickController mode 2 or else the ball.
     * Because the test is <=, the later of two equally near players wins. A type-1 player is
     * switched to type 6 before taking control.
     */
    public static final void advanceToNextPlayer() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        int pi = -1;
        if (playState == 3) {
            pi = ballHolderIndex;
            do {
                pi = (pi + 1) % 11;   // offense player count
            } while (!players[pi].isSelectable());
        } else {
            int tx, ty;
            int target;
            if (KickController.mode == 2 && (target = KickController.target) != -1) {
                tx = players[target].position.x;
                ty = players[target].position.z;
            } else {
                tx = KickController.ballPos.x;
                ty = KickController.ballPos.z;
            }
            int md = 0;
            for (int j = 0; j < 11; j++) {   // offense player count
                PlayerUnit pj = players[j];
                int pd;
                if (pj.available && j != ballHolderIndex
                        && ((pd = GameMain.distanceSq(tx, ty, pj.position.x, pj.position.z)) <= md || pi == -1)) {
                    md = pd;
                    pi = j;
                }
            }
        }
        if (pi == -1) {
            return;
        }
        if (players[pi].playerType == 1) {
            players[pi].playerType = 6;
        }
        setHighlightedPlayer(pi);
        MatchOverlay.showPlayerName(pi);
    }

    /**
     * Called once per frame; returns true only on the frame a pending state is applied. EditMenu
     * is paused when leaving state 2 and resumed when entering it.
     */
    public static final boolean applyPendingState() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return false;
        }
        playClockTicks++;
        if (pendingPlayState != 0) {
            if (playState == 2) {
                EditMenu.pause();
            }
            if (pendingPlayState == 5 && playState != 5) {
                previousPlayState = playState;
                // Only the pause menu replaces the soft keys here: the handlers post the next
                // state's keys in the same frame, before this switch.
                MainCanvas.clearSoftKeys();
                MainCanvas.setSoftKey(192938015, 4);
                MainCanvas.setSoftKey(192938008, 2);
            }
            if (playState != 5 && pendingPlayState != 5) {
                playClockTicks = 0;
            }
            playState = pendingPlayState;
            pendingPlayState = 0;
            if (playState == 2) {
                EditMenu.resume();
            }
            return true;
        }
        return false;
    }

    /**
     * Range check only; it does not test whether the entry is null.
     */
    public static final boolean isPlayerSelected() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return false;
        }
        return ballHolderIndex < 22 && ballHolderIndex >= 0;
    }

    public static final boolean isTargetActive() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return false;
        }
        return GameMain.isValidPlayerIndex(selectedPlayerIndex) || isPlayerSelected();
    }

    /**
     * Falls back to players[0] when nobody is controlled, so the result is never null after
     * startNewGame.
     */
    public static final PlayerUnit getActivePlayer() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return null;
        }
        return isPlayerSelected() ? players[ballHolderIndex] : players[0];
    }

    public static final PlayerUnit getTargetPlayer() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return null;
        }
        return GameMain.isValidPlayerIndex(selectedPlayerIndex) ? players[selectedPlayerIndex] : getActivePlayer();
    }

    /**
     * hasTarget is kept by setActivePlayer, so this is players[activePlayerIndex] whenever that
     * index is set and players[0] otherwise.
     */
    public static final PlayerUnit getBallCarrier() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return null;
        }
        return hasTarget ? players[activePlayerIndex] : players[0];
    }

    public static final PlayerUnit getPlayerFromView() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return null;
        }
        return KickController.getActivePlayer();
    }

    /**
     * Returns ballHolderIndex when the override is not valid, which may be -1.
     */
    public static final int getSelectedIndex() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return 0;
        }
        if (GameMain.isValidPlayerIndex(selectedPlayerIndex)) {
            return selectedPlayerIndex;
        }
        return ballHolderIndex;
    }

    /**
     * Tests the sign bit of x XOR y, so zero counts as positive: sameSign(0, -5) is false.
     */
    public static final boolean sameSign(int x, int y) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return false;
        }
        if ((x ^ y) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Tests whether segment (x1,y1)-(x2,y2) meets segment (x3,y3)-(x4,y4) and writes the crossing
     * point into v. Bounding boxes reject early. s and t are the two segment parameters scaled by
     * denom and must lie between 0 and denom. Parallel segments (denom 0) give false. Coordinates
     * must be small enough that products of differences fit in an int.
     */
    public static final boolean computeLineIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, Vector2 v) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return false;
        }
        int dx1 = x2 - x1;
        int dx2 = x3 - x4;
        int minX;
        int maxX;
        if (dx1 < 0) {
            minX = x2;
            maxX = x1;
        } else {
            minX = x1;
            maxX = x2;
        }
        if (dx2 > 0) {
            if (maxX < x4 || x3 < minX) {
                return false;
            }
        } else if (maxX < x3 || x4 < minX) {
            return false;
        }
        int dy1 = y2 - y1;
        int dy2 = y3 - y4;
        int minY;
        int maxY;
        if (dy1 < 0) {
            minY = y2;
            maxY = y1;
        } else {
            minY = y1;
            maxY = y2;
        }
        if (dy2 > 0) {
            if (maxY < y4 || y3 < minY) {
                return false;
            }
        } else if (maxY < y3 || y4 < minY) {
            return false;
        }
        int argX = x1 - x3;
        int argY = y1 - y3;
        int s = dy2 * argX - dx2 * argY;
        int denom = dy1 * dx2 - dx1 * dy2;
        if (denom > 0) {
            if (s < 0 || s > denom) {
                return false;
            }
        } else if (s > 0 || s < denom) {
            return false;
        }
        int t = dx1 * argY - dy1 * argX;
        if (denom > 0) {
            if (t < 0 || t > denom) {
                return false;
            }
        } else if (t > 0 || t < denom) {
            return false;
        }
        if (denom == 0) {
            return false;
        }
        // round to nearest when dividing
        int sum = s * dx1;
        // Example: (0,0)-(10,10) against (0,10)-(10,0) gives s = -100 and denom = -200. sum =
        // -1000 and round = -100, so the x offset is (-1100) / -200 = 5; y is 5 the same way.
        int round = sameSign(sum, denom) ? denom / 2 : -denom / 2;
        v.offsetX = x1 + (sum + round) / denom;
        sum = s * dy1;
        round = sameSign(sum, denom) ? denom / 2 : -denom / 2;
        v.offsetY = y1 + (sum + round) / denom;
        return true;
    }

    /**
     * Returns 0, 1 or 2. It is 0 at once for user-controlled defenders, attackers locked onto
     * someone else, or attackers standing still. Attacker flags 768 with the defender facing
     * within 1, or attacker flag 16 against a sliding defender, give 2 at once. Otherwise a random
     * byte below tv gives 0, and a second byte below tk gives 2. Past that, a lunging attacker
     * gets 0, a sliding defender gets 2 or 0 on a coin flip, and anyone else gets 1.
     */
    public static final int computeTackleChance(PlayerUnit attacker, PlayerUnit defender) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return 0;
        }
        if (!defender.aiControlled) {
            return 0;
        }
        if (attacker.engaged && attacker.targetIndex != defender.slotIndex) {
            return 0;
        }
        if (attacker.velocity.x == 0 && attacker.velocity.z == 0) {
            return 0;
        }
        int tf;
        if ((attacker.animator.flags & 768) != 0
                && (tf = defender.facingOffset(players[attacker.slotIndex])) <= 1) {
            return 2;
        }
        boolean lunging = false;
        if (defender.isSliding() && (attacker.animator.flags & 16) != 0) {
            return 2;
        }
        if ((attacker.animator.flags & 48) != 0) {
            lunging = true;
        }
        // Fixed-point product, shifted right 16. Flags 32 and 64 each cut tv to nine tenths and
        // scale it by agility over 256; flag 16 doubles it.
        int tv = 64 * defender.getRatingScale(1, false) * PlayerUnit.speedScale[attacker.attributes.speed] >> 16;
        if ((attacker.animator.flags & 32) != 0) {
            tv = tv * 9 / 10 * PlayerUnit.speedScale[attacker.attributes.agility] >> 8;
        }
        if ((attacker.animator.flags & 64) != 0) {
            tv = tv * 9 / 10 * PlayerUnit.speedScale[attacker.attributes.agility] >> 8;
        }
        if ((attacker.animator.flags & 16) != 0) {
            tv = tv * 2 / 1;
        }
        if (playState == 4) {
            int p = 0;
            if (defender.engaged) {
                // The bonus index grows with engaged time: engagedFrames 20 gives 20*77>>9 = 3, so tv is
                // scaled by 332/256, about 1.3.
                p = defender.engagedFrames * 77 >> 9;
            }
            // The index is capped at 4, the last entry of yardLineSteps.
            if (p > 4) {
                p = 4;
            }
            tv = tv * yardLineSteps[p] >> 8;
        }
        if (randomByte() < tv) {
            return 0;
        }
        int tk;
        // Lunging attackers with agility above 3 get a chance that depends only on agility. All
        // others use speed and the defender's rating scale.
        if (lunging && attacker.attributes.agility > 3) {
            tk = 50 * PlayerUnit.runFrames[attacker.attributes.agility] * PlayerUnit.runFrames[attacker.attributes.agility] >> 16;
        } else {
            tk = 8 * PlayerUnit.runFrames[attacker.attributes.speed] * defender.getRatingScale(1, true) >> 16;
        }
        if (randomByte() < tk) {
            return 2;
        }
        if (lunging) {
            return 0;
        }
        if (defender.isSliding()) {
            if (randomBoolean()) {
                return 2;
            }
            return 0;
        }
        return 1;
    }

    /**
     * Rebuilds ballDistances and nearestMate for all 22 players. Defenders in behavior mode 5 or 6
     * with a modeParam are linked both ways; if two defenders name the same player, the later one
     * overwrites that player's link.
     */
    public static final void collectStatesForBlock() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        for (int i = 0; i < 22; i++) {
            ballDistances[i] = players[i].distanceSqToBall();
            nearestMate[i] = -1;
        }
        int start = (Config.possession ^ 1) * 11;
        int end = start + 11;
        for (int i = start; i < end; i++) {
            switch (players[i].behavior.mode) {
                case 5:
                case 6: {
                    int m = players[i].behavior.modeParam;
                    if (m != -1) {
                        nearestMate[i] = (short) m;
                        nearestMate[m] = (short) i;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The resource starts with one 4-byte offset per team. Each team section is a count byte
     * followed by pairs of bytes. Home pairs go to offenseTagMap and away pairs to offenseTagIds,
     * and both lists' ids are merged in one buffer of 100. Any exception is swallowed and leaves
     * the tables partly built.
     */
    private static final void loadOffensePlays() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        try {
            DataInputStream stream = ResourceLoader.openStream(3145729);
            int[] ids = new int[100];
            int count = 0;
            stream.skipBytes(4 * Config.homeTeam);
            int offset = stream.readInt();
            // reset() rewinds to the stream's mark before each seek, so both team offsets are
            // taken from the same position.
            stream.reset();
            stream.skipBytes(offset);
            int tagCount = stream.readUnsignedByte();
            offenseTagMap = new int[tagCount * 2];
            for (int i = 0; i < tagCount; i++) {
                ids[count] = stream.readUnsignedByte();
                offenseTagMap[i * 2] = ids[count];
                offenseTagMap[i * 2 + 1] = stream.readUnsignedByte();
                count++;
            }
            int[] homeIds = new int[count];
            System.arraycopy(ids, 0, homeIds, 0, count);
            stream.reset();
            stream.skipBytes(4 * Config.awayTeam);
            int awayOffset = stream.readInt();
            stream.reset();
            stream.skipBytes(awayOffset);
            offenseTagCount = stream.readUnsignedByte();
            offenseTagIds = new int[offenseTagCount * 2];
            for (int i = 0; i < offenseTagIds.length; i += 2) {
                ids[count] = stream.readUnsignedByte();
                offenseTagIds[i] = ids[count];
                offenseTagIds[i + 1] = stream.readUnsignedByte();
                count++;
            }
            stream.close();
            // The merged, de-duplicated ids become offensePlayNumbers, two spare slots are left,
            // and loadPlays fills them and the matching offensePlays.
            int unique = sortAndDedupe(ids, count);
            offensePlayNumbers = new int[unique + 2];
            System.arraycopy(ids, 0, offensePlayNumbers, 0, unique);
            loadPlays(3080194, offensePlayNumbers, unique, 2);
            // Runs on homeIds, a copy made before the merged array was sorted, so only the home
            // team's plays are grouped.
            offenseCount = sortAndDedupe(homeIds, homeIds.length);
            int[] groupSizes = new int[4];
            for (int i = 0; i < offenseCount; i++) {
                Play play = offensePlays[findOffensePlay(homeIds[i])];
                if (play == null) {
                    play = offensePlays[0];
                }
                int group;
                // purpose exactly 1 goes to group 0; any bit 4 goes to group 2, bit 2 alone to
                // group 1, anything else to group 3. So 6 goes to 2 and 3 goes to 1.
                if (play.purpose == 1) {
                    group = 0;
                } else if ((play.purpose & 6) != 0) {
                    if ((play.purpose & 4) != 0) {
                        group = 2;
                    } else {
                        group = 1;
                    }
                } else {
                    group = 3;
                }
                groupSizes[group]++;
            }
            // The first pass only counted. Each group array is now sized exactly and its counter
            // reset to serve as the write position in the second pass.
            for (int i = 0; i < 4; i++) {
                offenseGroups[i] = new int[groupSizes[i]];
                groupSizes[i] = 0;
            }
            for (int i = 0; i < offenseCount; i++) {
                int index = findOffensePlay(homeIds[i]);
                Play play = offensePlays[index];
                if (play == null) {
                    play = offensePlays[0];
                }
                int group;
                if (play.purpose == 1) {
                    group = 0;
                } else if ((play.purpose & 6) != 0) {
                    if ((play.purpose & 4) != 0) {
                        group = 2;
                    } else {
                        group = 1;
                    }
                } else {
                    group = 3;
                }
                offenseGroups[group][groupSizes[group]] = index;
                groupSizes[group]++;
            }
            offenseSpecialPlays = new int[1][2];
            // The two trailing offensePlays entries are the file's last two plays, added by
            // loadPlays.
            offenseSpecialPlays[0][0] = findOffensePlay(offensePlays[offensePlays.length - 2].id);
            offenseSpecialPlays[0][1] = findOffensePlay(offensePlays[offensePlays.length - 1].id);
        } catch (Exception e) {
        }
    }

    // sorts ascending and moves duplicates out of range; returns the unique count
    private static final int sortAndDedupe(int[] ids, int count) {
        // Example [5, 3, 5] with count 3: the sort swaps to [3, 5, 5], then the second 5 becomes
        // 10003 and 2 is returned, giving [3, 5, 10003]. Each replacement uses the current unique
        // count, so replacements differ from each other and, being over 10000, from any byte id.
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return 0;
        }
        int unique = count;
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j != count; j++) {
                if (ids[j] == ids[i]) {
                    ids[j] = 10000 + unique;
                    unique--;
                } else if (ids[j] < ids[i]) {
                    int tmp = ids[i];
                    ids[i] = ids[j];
                    ids[j] = tmp;
                }
            }
        }
        return unique;
    }

    /**
     * Same resource layout as the offense lists, with a 48-entry buffer. Home plays are grouped by
     * their yardage field, which must be 0 to 3. The away list, sorted and de-duplicated, becomes
     * defenseTagIds, and defenseTagCount gives how many of its leading entries are distinct.
     * Exceptions are swallowed.
     */
    private static final void loadDefensePlays() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        try {
            DataInputStream stream = ResourceLoader.openStream(3145728);
            int[] ids = new int[48];
            int count = 0;
            stream.skipBytes(4 * Config.homeTeam);
            int offset = stream.readInt();
            stream.reset();
            stream.skipBytes(offset);
            int homeCount = stream.readUnsignedByte();
            for (int i = 0; i < homeCount; i++) {
                ids[count] = stream.readUnsignedByte();
                count++;
            }
            int[] homeIds = new int[homeCount];
            System.arraycopy(ids, 0, homeIds, 0, homeCount);
            stream.reset();
            stream.skipBytes(4 * Config.awayTeam);
            int awayOffset = stream.readInt();
            stream.reset();
            stream.skipBytes(awayOffset);
            int awayCount = stream.readUnsignedByte();
            for (int i = 0; i < awayCount; i++) {
                ids[count] = stream.readUnsignedByte();
                count++;
            }
            int[] awayIds = new int[awayCount];
            // Copies from the merged buffer before sorting, while the away ids still follow the
            // home ids.
            System.arraycopy(ids, homeIds.length, awayIds, 0, awayCount);
            stream.close();
            int unique = sortAndDedupe(ids, count);
            defensePlayNumbers = new int[unique + 4];
            System.arraycopy(ids, 0, defensePlayNumbers, 0, unique);
            loadPlays(3080195, defensePlayNumbers, unique, 4);
            defenseCount = sortAndDedupe(homeIds, homeIds.length);
            int[] groupSizes = new int[4];
            for (int i = 0; i < defenseCount; i++) {
                groupSizes[defensePlays[findDefensePlay(homeIds[i])].yardage]++;
            }
            for (int i = 0; i < 4; i++) {
                defenseGroups[i] = new int[groupSizes[i]];
                groupSizes[i] = 0;
            }
            for (int i = 0; i < defenseCount; i++) {
                int index = findDefensePlay(homeIds[i]);
                Play play = defensePlays[index];
                defenseGroups[play.yardage][groupSizes[play.yardage]] = index;
                groupSizes[play.yardage]++;
            }
            defenseTagCount = sortAndDedupe(awayIds, awayIds.length);
            defenseTagIds = awayIds;
            defenseSpecialPlays = new int[1][4];
            defenseSpecialPlays[0][0] = findDefensePlay(defensePlays[defensePlays.length - 4].id);
            defenseSpecialPlays[0][1] = findDefensePlay(defensePlays[defensePlays.length - 3].id);
            defenseSpecialPlays[0][2] = findDefensePlay(defensePlays[defensePlays.length - 2].id);
            defenseSpecialPlays[0][3] = findDefensePlay(defensePlays[defensePlays.length - 1].id);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the play file, whose first byte is the play count, and keeps only the plays listed in
     * playNumbers, then loads the matching route tables. playNumbers must be ascending from index
     * 0 to count - 1. Because the trailing extras are the file's last plays, the last needed play
     * is the last play in the file and next does not run past the array as long as listed numbers
     * stay below total - extra.
     */
    private static final void loadPlays(int resourceId, int[] playNumbers, int count, int extra) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        boolean offense = resourceId == 3080194;
        try {
            DataInputStream stream = ResourceLoader.openStream(resourceId);
            InputStreamReader reader = new InputStreamReader(stream, "ISO-8859-1");
            byte total = stream.readByte();
            new StringBuffer().append("TOTAL PLAY COUNT IN FILE = ").append(total).toString();
            // the last plays in the file are always included
            for (int i = 0; i < extra; i++) {
                // With total 40 and extra 2, the extras are 38 and 39.
                playNumbers[count + i] = total - (extra - i);
            }
            int needed = count + extra;
            new StringBuffer().append("TOTAL PLAY COUNT NEEDED = ").append(needed).toString();
            stream.skipBytes(2);
            Play[] plays;
            if (offense) {
                offensePlays = new Play[needed];
                plays = offensePlays;
            } else {
                defensePlays = new Play[needed];
                plays = defensePlays;
            }
            char[] nameChars = new char[20];
            PlayEvent[] slots = new PlayEvent[11];
            int next = 0;
            for (int play = 0; play < total; play++) {
                if (play != playNumbers[next]) {
                    // Skips an unused play: the name plus its header byte, then eleven slots of
                    // four bytes and a flag byte, three more flag bytes unless the top two bits
                    // are 11, and the three trailing bytes.
                    stream.skipBytes(stream.readByte() + 1);
                    for (int s = 0; s < 11; s++) {
                        stream.skipBytes(4);
                        if ((stream.readUnsignedByte() & 0xc0) != 192) {
                            stream.skipBytes(3);
                        }
                    }
                    stream.skipBytes(3);
                } else {
                    byte nameLength = stream.readByte();
                    for (int c = 0; c < nameLength; c++) { nameChars[c] = (char) stream.readUnsignedByte(); }
                    String name = new String(nameChars, 0, nameLength);
                    new StringBuffer().append("Play name = ").append(name).append(" index ").append(play).toString();
                    int header = stream.readUnsignedByte();
                    int high = header >> 4;
                    int low = header & 0xf;
                    for (int s = 0; s < 11; s++) {
                        byte slotX = stream.readByte();
                        byte slotDepth = stream.readByte();
                        byte slotFacing = stream.readByte();
                        int slotRole = stream.readUnsignedByte();
                        int first = stream.readUnsignedByte();
                        int slotFlags;
                        // Top bits 11 mean the low six bits are the whole flag set, so 0xC5 gives
                        // 5. Otherwise this byte and the next three form a big-endian 32-bit
                        // value.
                        if ((first & 0xc0) == 192) {
                            slotFlags = first & 0x3f;
                        } else {
                            slotFlags = first << 24 | stream.readUnsignedByte() << 16
                                    | stream.readUnsignedByte() << 8 | stream.readUnsignedByte();
                        }
                        slots[s] = new PlayEvent((short) slotX, (short) slotDepth, slotFacing, slotRole, slotFlags);
                    }
                    byte formation = stream.readByte();
                    new StringBuffer().append("PLAY FORMATION = ").append(formation).toString();
                    int yardage = stream.readUnsignedByte();
                    new StringBuffer().append("PLAY YARDAGE = ").append(yardage).toString();
                    int purpose = stream.readUnsignedByte();
                    new StringBuffer().append("PLAY PURPOSE = ").append(purpose).toString();
                    // The play keeps its file position as its id, which is the number playNumbers
                    // and the find methods search for.
                    plays[next] = new Play(name, high, low, slots, formation, yardage, purpose, play);
                    next++;
                }
            }
            reader.close();
            stream.close();
            int routeResource;
            if (offense) {
                routeResource = 3080192;
            } else {
                routeResource = 3080193;
            }
            int length = ResourceLoader.getSize(routeResource);
            DataInputStream routes = ResourceLoader.openStream(routeResource);
            // The route file has a header size, a table count, then one unsigned short offset per
            // table, counted in 16-bit words from the file start.
            int headerSize = routes.readUnsignedShort();
            int tableCount = routes.readUnsignedShort();
            int[][] tables;
            if (offense) {
                offenseRoutes = new int[tableCount][];
                tables = offenseRoutes;
            } else {
                defenseRoutes = new int[tableCount][];
                tables = defenseRoutes;
            }
            if (formationData == null) {
                formationData = new int[5][];
            }
            int indexPos = 0;
            routes.reset();
            routes.skipBytes(headerSize);
            // The mark sits just after the header, so byte offsets from the file start are reached
            // by skipping offset - headerSize from the mark.
            routes.mark(length);
            for (int table = 0; table < tableCount; table++) {
                routes.reset();
                routes.skipBytes(indexPos);
                int start = routes.readUnsignedShort();
                int size;
                // Table sizes come from the gap to the next offset; the last table runs to the end
                // of the file, so length 400 and start 180 give (400 - 360) / 2 = 20 entries.
                if (table == tableCount - 1) {
                    size = (length - start * 2) / 2;
                } else {
                    size = routes.readUnsignedShort() - start;
                }
                int byteOffset = start * 2;
                // the first five tables are shared formation data, kept from the offense file
                if (table < 5) {
                    if (offense) {
                        formationData[table] = new int[size];
                    }
                } else {
                    // Entries 0 to 4 of offenseRoutes and defenseRoutes are left null; those
                    // tables live only in formationData.
                    tables[table] = new int[size];
                }
                routes.reset();
                routes.skipBytes(byteOffset - headerSize);
                for (int k = 0; k < size; k++) {
                    if (table < 5) {
                        if (offense) {
                            formationData[table][k] = routes.readShort();
                        }
                    } else {
                        tables[table][k] = routes.readShort();
                    }
                }
                indexPos += 2;
            }
            reader.close();
            routes.close();
        } catch (Exception e) {
        }
    }

    /**
     * Searches from the end. An unknown number returns 0, the same value as the first play, so
     * callers cannot tell the two apart.
     */
    public static final int findDefensePlay(int playNumber) {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return 0;
        }
        for (int i = defensePlayNumbers.length - 1; i >= 0; i--) {
            if (defensePlayNumbers[i] == playNumber) {
                return i;
            }
        }
        return 0;
    }

    public static final int findOffensePlay(int playNumber) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return 0;
        }
        for (int i = offensePlayNumbers.length - 1; i >= 0; i--) {
            if (offensePlayNumbers[i] == playNumber) {
                return i;
            }
        }
        return 0;
    }

    /**
     * For each side, one row per play in groups 0 to 2, in group order. Column n + 1 holds the
     * index of another play in group n with the same formation. The last such play in the group
     * wins, and -1 is kept when there is none. Groups 0 to 2 together must hold at most 18 plays
     * per side.
     */
    public static final void computeBlockTargets() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            int[][] groups;
            Play[] pArr;
            int[][] matchTable;
            if (i == 0) {
                groups = offenseGroups;
                pArr = offensePlays;
                matchTable = offenseMatchTable;
            } else {
                groups = defenseGroups;
                pArr = defensePlays;
                matchTable = defenseMatchTable;
            }
            int row = 0;
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < groups[r].length; c++) {
                    matchTable[row][0] = pArr[groups[r][c]].id;

                    for (int n = 0; n < 3; n++) {
                        matchTable[row][n + 1] = -1;
                        for (int t = 0; t < groups[n].length; t++) {
                            if (pArr[groups[r][c]].formation == pArr[groups[n][t]].formation) {
                                // Only the play itself is skipped.
                                if (groups[r][c] != groups[n][t]) {
                                    for (int idx = 0; idx < pArr.length; idx++) {
                                        if (pArr[idx].id == pArr[groups[n][t]].id) {
                                            matchTable[row][n + 1] = idx;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    row += 1;
                }
            }
        }
    }

    public static final boolean isOnsideKick() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return false;
        }
        // True only in Config.mode 1 when the label of the possessing side's play starts with 'O'.
        return Config.mode == 1 && getPossessionPlay().label.charAt(0) == 'O';
    }

    public static final boolean useAlternateKick() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return false;
        }
        // The CPU's kick takes the second kick play on the same terms as the user's kick in
        // Playbook.isLeadingLate: after the second quarter, under 120000 ms left, side 1 ahead.
        return Config.quarter > 2 && Config.gameClock < 120000 && Config.scores[1] > Config.scores[0];
    }

    /**
     * Exchange sort of the first count candidates by ascending x, done in place.
     */
    public static final void sortPlayersByX(int count) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        for (int i = 0; i != count; i++) {
            for (int j = i + 1; j != count; j++) {
                if (tackleCandidates[j].position.x < tackleCandidates[i].position.x) {
                    PlayerUnit t = tackleCandidates[j];
                    tackleCandidates[j] = tackleCandidates[i];
                    tackleCandidates[i] = t;
                }
            }
        }
    }

    /**
     * Returns the smallest squared distance from any player of the side opposite side to (x, z).
     * The large starting value is replaced by the first player's distance unless that distance is
     * larger still.
     */
    public static final int getMinDistanceToCover(int side, int x, int z) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return 0;
        }
        tempVector.offsetX = x;
        tempVector.offsetY = z;

        int offset;
        int offsetEnd = (offset = (side ^ 1) * 11) + 11;
        int md = 268435455;
        for (int i = offset; i < offsetEnd; i++) {
            int d = players[i].distanceSqToPoint(tempVector);
            if (md > d) {
                md = d;
            }
        }
        return md;
    }

    /**
     * Takes the first free blocker slot, lighting its marker, and the first free receiver slot. If
     * either table is full that step is skipped, but the player still becomes type 2.
     */
    public static final void assignBlocker(PlayerUnit player) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        for (int i = 0; i != 4; i++) {
            if (blockerSlots[i] == -1) {
                blockerSlots[i] = player.slotIndex;
                blockerCount++;
                MatchOverlay.blockerMarkers[i].setActive(true);
                break;
            }
        }
        for (int j = 0; j != 4; j++) {
            if (receiverSlots[j] == -1) {
                receiverSlots[j] = player.slotIndex;
                player.setReceiverIndex(j);
                break;
            }
        }
        player.playerType = 2;
    }

    public static final int kickerRange(int side) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return 0;
        }
        // Adds 40 to the catching value of entry 44 in that side's lineup.
        return 40 + League.lineups[side][44].catching;
    }

    /**
     * Must run before each play so every event index reads -1 and the spots and counters start at
     * 0.
     */
    public static final void resetPlayTracking() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        intendedReceiverIndex = -1;
        brokenUpByIndex = -1;
        catcherIndex = -1;
        rusherIndex = -1;
        tackledByIndex = -1;
        kickerIndex = -1;
        puntIndex = -1;
        returnerIndex = -1;
        tacklerIndex = -1;
        possessionChanges = 0;
        carrierOutside = 0;
        fumbleSpot = 0;
        recoverySpot = 0;
        catchSpot = 0;
        playMode = 0;
    }

    public static final void clearPlayEnd() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        playEndType = 0;
        // Also re-rounds playEndSpot, which is already a multiple of 288, so it is left unchanged.
        roundYardsToStep();
    }

    public static final void setPlayEnd(int endType, int x, int spot) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        playEndType = endType;
        playEndX = x;
        playEndSpot = spot;
        roundYardsToStep();
    }

    /**
     * Rounds to the nearest multiple of 288 with halves going away from zero: 5000 becomes 17*288
     * = 4896, 5100 becomes 5184, -5000 becomes -4896. Spots at or beyond ±14112 are not nudged, so
     * 14200 truncates to 14112.
     */
    public static final void roundYardsToStep() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        int d = playEndSpot;
        if (d > 0 && d < 14112) {
            d += 144;
        }
        if (d < 0 && d > -14112) {
            d -= 144;
        }
        playEndSpot = d / 288 * 288;
    }

    public static final void startPlayEvent(byte pt, int x, int y) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        // Nothing is recorded unless option flag 8192 is on. Kind 0 is stored without moving the
        // view.
        if (!Config.hasFlag(8192)) {
            return;
        }
        messageType = pt;
        messagePlayer = null;
        if (pt != 0) {
            MatchView.focus(null, x, y);
        }
    }

    public static final void startPlayEventForPlayer(byte pt, PlayerUnit player) {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        if (!Config.hasFlag(8192)) {
            return;
        }
        messageType = pt;
        messagePlayer = player;
        if (pt != 0 && Config.hasFlag(8192)) {
            MatchView.focus(player, player.position.x, player.position.z);
        }
    }

    /**
     * Captures the result of the play just ended. onePlayerExtra needs an active carrier of type 4
     * ending past the line of scrimmage, with end types 1, 5 and 6 excluded. Yards count only in
     * playMode 3 with no change of possession, no kick and end type other than 6. The end spot is
     * clamped to ±14400, so a line at 5760 and an end at 2880 give 2880.
     */
    public static final void saveGameSnapshot() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        restoringSnapshot = false;
        onePlayerExtra = hasTarget
                && getBallCarrier().playerType == 4
                && playEndSpot > Config.lineOfScrimmage
                && playEndType != 6
                && playEndType != 5
                && playEndType != 1;
        if (possessionChanges != 0 || kickerIndex != -1 || playMode != 3 || playEndType == 6) {
            playYards = 0;
        } else {
            int d;
            if ((d = playEndSpot) < -14400) {
                d = -14400;
            } else if (d > 14400) {
                d = 14400;
            }
            playYards = Config.lineOfScrimmage - d;
        }
        nextPlayKind = playMode;
        ballSpot = Config.lineOfScrimmage;
        firstDownSpot = Config.firstDownLine;
        ballX = Config.ballX;
        savedOffenseSide = offenseSide;
        possessionSide = Config.possession;
        nextDown = Config.down;
        pendingPoints[0] = 0;
        pendingPoints[1] = 0;
    }

    /**
     * A paused save credits no yards: restoringSnapshot makes creditPlayStats skip everything, and
     * restoreSnapshot gives possession back to savedOffenseSide.
     */
    public static final void savePausedSnapshot() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        saveGameSnapshot();
        playYards = 0;
        onePlayerExtra = false;
        restoringSnapshot = true;
    }

    public static final void restoreSnapshot() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        // Points held in pendingPoints are added before the rest of the state is restored. A zero
        // entry adds nothing.
        addPoints(0, pendingPoints[0]);
        addPoints(1, pendingPoints[1]);
        Config.down = nextDown;
        // Possession goes back through setOffenseSide, then offenseSide is overwritten directly.
        // setFieldGoalDistance also raises needsRefresh.
        setOffenseSide(restoringSnapshot ? savedOffenseSide : possessionSide);
        offenseSide = savedOffenseSide;
        setFieldPosition(ballX);
        setFieldGoalDistance(firstDownSpot);
        setYardLine(ballSpot);
        Config.mode = nextPlayKind;
        // The catch's yards are credited once, below, so creditPlayStats does not add them.
        creditPlayStats(false);
        // Completed catches whose playYards reach the current play's yardage add the catcher's
        // combatRating to its blockTotal, except on end type 6.
        if (playYards >= currentPlay.yardage && intendedReceiverIndex != -1
                && catcherIndex == intendedReceiverIndex && playEndType != 6) {
            players[catcherIndex].blockTotal += players[catcherIndex].combatRating;
        }
        stateReady = true;
    }

    /**
     * Credits one outcome per play. A tackle is credited first, then the first match wins: an
     * interception on a change of possession; a completed catch, which adds pass yards and the
     * blockTotal bonus when firstTime is true; an incomplete pass, which credits nothing; an
     * onePlayerExtra play; otherwise rush yards when nothing was kicked or punted.
     */
    public static final void creditPlayStats(boolean firstTime) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        if (!restoringSnapshot) {
            if (tackledByIndex != -1) {
                creditTackle(Config.possession ^ 1);
            }
            if (possessionChanges != 0) {
                if (intendedReceiverIndex != -1 && catcherIndex != intendedReceiverIndex && catcherIndex != -1) {
                    creditInterception();
                    return;
                }
            } else {
                if (intendedReceiverIndex != -1 && catcherIndex == intendedReceiverIndex && playEndType != 6) {
                    if (firstTime) {
                        players[catcherIndex].blockTotal += players[catcherIndex].combatRating;
                    }
                    addPassYards(Config.possession, playYards);
                    return;
                }
                if (catcherIndex == -1 && intendedReceiverIndex != -1) {
                    return;
                }
                if (onePlayerExtra) {
                    addYardageStat(Config.possession, playYards);
                    return;
                }
                if (kickerIndex == -1 && puntIndex == -1) {
                    addRushYards(Config.possession, playYards);
                }
            }
        }
    }

    /**
     * Down 3 is the last. nextDown 2 becomes 3 and returns false, and the next call returns true
     * without incrementing further.
     */
    public static final boolean isTurnover() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return false;
        }
        if (nextDown == 3) {
            return true;
        }
        nextDown++;
        return false;
    }

    public static final void updateDownMarker() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        // Puts the marker 2880 behind ballSpot, clamped at -14400: a ballSpot of 5760 gives 2880
        // and one of -13000 gives -14400.
        firstDownSpot = ballSpot - 2880;
        if (firstDownSpot < -14400) {
            firstDownSpot = -14400;
        }
    }

    public static final int getPuntYardage() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return 0;
        }
        // Truncating division: firstDownSpot 2880 with ballSpot 5760 gives -10.
        return (firstDownSpot - ballSpot) / 288;
    }

    public static final void moveBall(int x) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        // Spots above -14400 are stored as given; spots at or below it are replaced by a value
        // worked out from the current ballSpot.
        if (x <= -14400) {
            x = (-14400 - ballSpot) / 2 + 96;
        }
        ballSpot = x;
    }

    public static final void vibrate(int ms) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        // Vibrates the midlet's display only while option flag 8 is on.
        if (Config.hasFlag(8)) {
            NFLMidlet.display.vibrate(ms);
        }
    }

    /**
     * Each stat row is four ints: the player id, then three counters at offsets 1 to 3, so
     * statOffset must be 1, 2 or 3.
     */
    public static final void addPlayerStat(int team, int playerId, int statOffset, int value) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        int idx = findStatSlot(team, playerId);
        Config.playerStats[team][idx + statOffset] += value;
    }

    /**
     * Returns the int offset of the player's row, appending a new row with only the id set when
     * none exists. A new row copies the whole array into one four ints larger, so each new player
     * costs a full copy.
     */
    public static final int findStatSlot(int team, int playerId) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return 0;
        }
        boolean found = false;
        int idx = 0;
        boolean empty = false;

        if (Config.playerStats[team] == null) {
            empty = true;
        }

        if (!empty) {
            // search existing entries, four ints per player
            for (idx = 0; idx < Config.playerStats[team].length; idx += 4) {
                if (Config.playerStats[team][idx] == playerId) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            int[] old = Config.playerStats[team];
            int oldCount = 0;
            if (!empty) {
                oldCount = old.length / 4;
            }
            Config.playerStats[team] = new int[(oldCount + 1) * 4];
            if (!empty) {
                System.arraycopy(old, 0, Config.playerStats[team], 0, old.length);
            }
            idx = oldCount * 4;
            Config.playerStats[team][idx] = playerId;
        }
        return idx;
    }

    /**
     * Returns the row offset, not the player id, of the leading row, and -1 when the table is
     * empty; ties keep the earlier row. Table 0 ranks by offset 1, then 2, then the lower offset
     * 3. Table 1 ranks by 1 then 2. Table 2 ranks by 1, 2, 3, all higher. Table 3 ranks by the sum
     * of offsets 1 and 3, then offset 2.
     */
    public static final int findBestPlayer(int team) {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return 0;
        }
        int[] arr = Config.playerStats[team];
        int w = 0;
        if (arr == null) {
            return -1;
        }
        switch (team) {
            case 0:
                for (int i = 4; i < arr.length; i += 4) {
                    if (arr[i + 1] > arr[w + 1]) {
                        w = i;
                    } else if (arr[i + 1] == arr[w + 1]) {
                        if (arr[i + 2] > arr[w + 2]) {
                            w = i;
                        } else if (arr[i + 2] == arr[w + 2] && arr[i + 3] < arr[w + 3]) {
                            w = i;
                        }
                    }
                }
                break;
            case 1:
                for (int i = 4; i < arr.length; i += 4) {
                    if (arr[i + 1] > arr[w + 1]) {
                        w = i;
                    } else if (arr[i + 1] == arr[w + 1] && arr[i + 2] > arr[w + 2]) {
                        w = i;
                    }
                }
                break;
            case 2:
                for (int i = 4; i < arr.length; i += 4) {
                    if (arr[i + 1] > arr[w + 1]) {
                        w = i;
                    } else if (arr[i + 1] == arr[w + 1]) {
                        if (arr[i + 2] > arr[w + 2]) {
                            w = i;
                        } else if (arr[i + 2] == arr[w + 2] && arr[i + 3] > arr[w + 3]) {
                            w = i;
                        }
                    }
                }
                break;
            case 3:
                for (int i = 4; i < arr.length; i += 4) {
                    if (arr[i + 1] + arr[i + 3] > arr[w + 1] + arr[w + 3]) {
                        w = i;
                    } else if (arr[i + 1] + arr[i + 3] == arr[w + 1] + arr[w + 3] && arr[i + 2] > arr[w + 2]) {
                        w = i;
                    }
                }
                break;
            default:
                break;
        }
        return w;
    }

    public static final Play getPossessionPlay() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return null;
        }
        // Side 1 uses PlayScreen.otherPlay; any other value, including -1, uses
        // PlayScreen.currentPlay.
        if (Config.possession != 1) {
            return PlayScreen.currentPlay;
        }
        return PlayScreen.otherPlay;
    }

    public static final boolean isOffenseReady() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return false;
        }
        // The quarterback must be the active player unless KickController is in mode 4, and must
        // then be near the center.
        PlayerUnit qb = players[offenseSide * 11];
        if (!qb.isActive && KickController.mode != 4) {
            return false;
        }
        return qb.isNearCenter();
    }

    public static final PlayerUnit getQuarterback() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return null;
        }
        return players[offenseSide * 11];
    }

    public static final boolean isPassPlay(Play playData) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return false;
        }
        // Matches labels starting "PU" whose sixth character is not 'B'; such labels must be at
        // least six characters long.
        if (playData.label.charAt(0) == 'P' && playData.label.charAt(1) == 'U' && playData.label.charAt(5) != 'B') {
            return true;
        }
        return false;
    }

    /**
     * Turns the boost on at the given level; disablePlayerBoost restores the idle level 100.
     */
    public static final void enablePlayerBoost(int pwr) {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        boostActive = true;
        boostLevel = pwr;
    }

    public static final void disablePlayerBoost() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        boostActive = false;
        boostLevel = 100;
    }

    /**
     * Starts a pass: boost at 25, marked pending, with boostTimer set to the time limit
     * computePassAccuracy returns.
     */
    public static final void enterPassMode() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return;
        }
        passMode = true;
        enablePlayerBoost(25);
        boostPending = true;
        boostTimer = computePassAccuracy();
        MatchOverlay.setMarkersEnabled(true);
    }

    /**
     * Clears pass mode, the boost flags and the timer; boostLevel keeps its last value.
     */
    public static final void leavePassMode() {
        if (checkSeedB != SplashCanvas.keyTable[19]) {
            return;
        }
        passMode = false;
        boostTimer = 0;
        boostActive = false;
        boostPending = false;
        MatchOverlay.setMarkersEnabled(true);
    }

    /**
     * The time limit grows with the passer's rating: rating 5 gives 4000 - 2*500 = 3000 and rating
     * 7 gives 4000. If PlayScreen.otherPlay has purpose bit 32 or 64, the rating is forced to 3,
     * giving 2000.
     */
    public static final int computePassAccuracy() {
        if (checkSeedA != SplashCanvas.keyTable[18]) {
            return 0;
        }
        int acc = getQuarterback().attributes.passRating;
        if ((PlayScreen.otherPlay.purpose & 32) != 0 || (PlayScreen.otherPlay.purpose & 64) != 0) {
            acc = 3;
        }
        int timeout = 4000 - (7 - acc) * 500;
        System.out.println("Pass ACC = " + acc + " TIMEOUT = " + timeout);
        return timeout;
    }
}
