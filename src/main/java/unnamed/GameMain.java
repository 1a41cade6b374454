/*
 * Runs a MIDP game's screen flow as a numbered state machine of menus, roster editors, a coin toss
 * and the match itself. A thread loop calls MainCanvas.instance.run each pass, while update (given
 * a frame delta) advances the current screen and paint (given the Graphics) draws it. A screen
 * change goes through setState, which only starts a fade out: update stops running the old
 * screen's logic, paint advances the fade phases and calls enterState when the fade ends, and
 * enterState runs the old state's exit method, resets the shared list fields and runs the new
 * state's init. All screens share static fields for the list cursor, scroll window, layout
 * rectangles, fonts, images and the transition overlay, so each init must set what its update and
 * draw read, while slow work runs on TaskThread workers behind the overlay. Every method first
 * compares one integrityKey field with the matching SplashCanvas.keyTable entry and returns at
 * once, or returns 0, false or null, when they differ.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Owns the frame loop thread and the menu state machine, and keeps all screen state in static
 * fields. Each state number maps to an init, update and draw method named after its screen, and
 * an optional exit method (initMainMenu, updateMainMenu, drawMainMenu, exitMainMenu for state 3).
 * States 9, 10 and 33 share updateTextScreen, drawTextScreen and exitTextScreen and differ only in
 * their init.
 */
public final class GameMain extends Thread {

    /**
     * Holds the 34 lookup tables read by loadGameData. The element width in the stream depends on
     * the index: tables 0 to 14 are unsigned bytes, 15 and 16 signed bytes, 17 to 27 shorts and 28
     * to 33 ints; each table is then handed to the class that reads it.
     */
    public static int[][] dataTables = new int[34][];

    /**
     * Created by startGame only when null, so later starts reuse it. run waits on this object
     * while paused, forceMainMenu and stopGame notify it, and releaseScreen drops it so the next
     * startGame creates a new one.
     */
    public static GameMain instance;

    /**
     * While true, run blocks in wait() before each pass. pauseGame sets it; forceMainMenu and
     * stopGame clear it and notify instance so the loop wakes.
     */
    public static boolean paused;

    /**
     * Checked once per run pass; stopGame sets it and the loop exits after its current pass.
     */
    public static boolean stopRequested;

    /**
     * Runs on its own thread, started in startGame. Track changes in this class go through the
     * static MidiPlayer.playTrack, not through this reference.
     */
    public static MidiPlayer musicPlayer;

    /**
     * Screen number whose update, draw and exit methods are dispatched. Only enterState writes it.
     */
    public static int state;

    /**
     * Target recorded by setState. paint enters it once the fade out is complete; if setState runs
     * twice before then, the last target wins.
     */
    public static int nextState;

    /**
     * Counts update ticks in the current state, capped at 100. A tick on which the state changed
     * inside update is not counted, so the new state starts at 0. paint draws the screen only once
     * this is at least 1, which means the state's update has run at least once.
     */
    public static int stateTicks;

    /**
     * Sum of the elapsed deltas passed to update since enterState; updateTitle and exitSplash
     * compare it with fixed thresholds.
     */
    public static long stateElapsed;

    /**
     * Main fade phase: 0 fading in, 1 steady, 2 fading out, 3 finished. update moves fadeAlpha in
     * the direction of the phase and paint advances the phase when fadeAlpha reaches its end.
     */
    public static int stateStep;

    /**
     * Phase of the second fade, with the same 0 to 3 steps as stateStep but its own alpha.
     * startSecondFadeOut sets 2 and restartSecondFade sets 0.
     */
    public static int secondFadeStep;

    /**
     * Once stateStep is 1, paint redraws the screen only while this is true; during either fade it
     * draws every frame regardless. enterState clears it, and each init or update sets it when its
     * screen has changed.
     */
    public static boolean needsRepaint;

    /**
     * While true, update counts indicatorTimer and paint may draw the loading overlay instead of
     * the screen. enterState sets it; each init or first update clears it once its content is
     * ready.
     */
    public static boolean transitioning;

    /**
     * True only on the update tick where indicatorTimer passed 95, so paint draws the overlay on
     * that frame and nothing else. exitTextScreen and updateStartup also set it directly to show
     * the overlay at once.
     */
    public static boolean showTransition;

    /**
     * Full-width strip 26 px above the bottom of the screen rectangle, one line of font 0 tall,
     * where paint draws the overlay text.
     */
    public static Rect textBounds;

    /**
     * 3 by 6 bar of the loading indicator. paint repaints its old spot in indicatorColor, moves
     * it, then draws the new spot in white, so the bar walks along the indicator track.
     */
    public static Rect indicatorRect;

    /**
     * Colour painted over the bar's previous spot before it moves; initSplash sets 0 and
     * initMatchLoading sets 4210752.
     */
    public static int indicatorColor = 16777215;

    /**
     * Sum of update deltas since the overlay last advanced; reset to 0 when it passes 95 and by
     * enterState.
     */
    public static long indicatorTimer;

    /**
     * When true, overlay frames first draw the menu background. updateMainMenu sets it while a
     * TaskThread runs and clears it afterwards.
     */
    public static boolean showBackdrop;

    /**
     * Shared scratch rectangle. Most draw methods and several inits overwrite it, so its bounds
     * hold only until the next method that sets them; code must set it right before use.
     */
    public static Rect scratchRect;

    /**
     * State that the text screens' back key enters. initControls and initHowToPlay set 6,
     * initAbout and initConfirm set 3.
     */
    public static int returnState;

    /**
     * Cleared by enterState and by updates that need their soft keys rebuilt. Each update assigns
     * its soft keys on the first tick it sees false and then sets it true, so keys are set once
     * per visit or rebuild.
     */
    public static boolean stateInitialized;

    /**
     * One of off, static, wap or wapstatic after readMoreGamesProperty. It decides whether the
     * main menu gets the extra item and how state 34 behaves.
     */
    public static String moreGamesType;

    /**
     * Six rectangles built by initLayout: the whole area, a 13 px header, the list area, and the
     * left, middle and right columns of the first list row. Row drawers offset the row rectangles
     * by the row height.
     */
    public static Rect[] layoutRects;

    /**
     * Fonts taken from the array passed to initLayout (entries 0, 1, 2, 4 and 5). font draws
     * normal rows, highlightFont the cursor row, altFont unselected card items, headerFont the
     * name ticker and disabledFont rows drawn in colour 16744512.
     */
    public static TextFont font;

    public static TextFont altFont;

    public static TextFont highlightFont;

    public static TextFont headerFont;

    public static TextFont disabledFont;

    /**
     * Index of the highlighted row, counted from the list's first item. pollInput moves it within
     * 0 to itemCount - 1 and caps it at 47; enterState resets it, and a few inits restore a saved
     * value.
     */
    public static int cursor;

    /**
     * Index of the first visible row; drawText and drawChars show rows scrollOffset to
     * scrollOffset + visibleItems - 1. pollInput shifts it by one when the cursor leaves that
     * window.
     */
    public static int scrollOffset;

    /**
     * Number of selectable rows on the current screen. pollInput stops the cursor at itemCount - 1
     * and canScrollDown compares the window end with it.
     */
    public static int itemCount;

    /**
     * Rows that fit in the list area: its height divided by the row height, set once in
     * initLayout.
     */
    public static int visibleItems;

    /**
     * When true, the cursor row is drawn in highlightFont and drawSelection paints the bar behind
     * it; display-only screens set it false.
     */
    public static boolean highlightActive;

    /**
     * Sheet holding the scroll arrows; drawArrows shows 10 by 6 windows of it.
     */
    public static Image arrowImage;

    /**
     * Progress of the main fade from 0 to 256. update adds or removes 49 per tick, so a full fade
     * takes six ticks: 245 after five, then 294 clamped to 256. slideY, drawMenu and drawSelection
     * read it to animate rows.
     */
    public static int fadeAlpha;

    public static int secondFadeAlpha;

    /**
     * Full-screen backdrop drawn by drawBackground and drawMatchLoading; freed by unloadImages and
     * reloaded by loadImages.
     */
    public static Image backgroundImage;

    public static Image logoImage;

    /**
     * Card backgrounds for the card-style menus in drawMenu: selectedCellImage under the cursor
     * item and cellImage under the others.
     */
    public static Image cellImage;

    public static Image selectedCellImage;

    /**
     * Four arrow images cut from resource 43 by loadImages: two 4 by 7 and two 7 by 4. The team,
     * favourite team and season setup screens draw them beside their pickers.
     */
    public static Image[] pickerArrows = new Image[4];

    /**
     * Large picture for whichever screen needs one: the title, match loading and season result
     * screens each load their own into this field, and exitTitle, exitSeasonResult or unloadImages
     * drop it.
     */
    public static Image panelImage;

    public static Image extraImage;

    public static TextFont optionFont;

    /**
     * Screen width times 96 * 256 / 768, which is width * 32; a 240 px screen gives 7680. Computed
     * once at class load, like scaleY, where a 320 px height gives 10240.
     */
    public static int scaleX = MainCanvas.screenRect.width * 96 * 256 / 768;

    public static int scaleY = MainCanvas.screenRect.height * 96 * 256 / 768;

    public static final int screenWidth = MainCanvas.screenWidth;

    /**
     * Is computed once at class load from MainCanvas.screenWidth, so it does not follow later size
     * changes.
     */
    public static final int leftX = screenWidth - 32;

    /**
     * Screen height less 26; on a 320 px screen this is 294, and textY below is 4 px lower at 298.
     */
    public static final int topY = MainCanvas.screenHeight - 15 - 11;

    public static final int textY = topY + 4;

    /**
     * Right and bottom limits 9 px inside the screen rectangle, computed at class load.
     */
    public static int maxX = MainCanvas.screenRect.right - 9;

    public static int maxY = MainCanvas.screenRect.height - 9;

    /**
     * While true, drawBackground scrolls the favourite team's name and info text across the lower
     * screen. initMainMenu sets it and exitMainMenu clears it, so the tickers show only while the
     * main menu is the current state.
     */
    public static boolean showTicker = false;

    /**
     * Indexed by team number, so it needs one entry per team. Here there are 32, which matches the
     * 0..31 wrap in updateFavoriteTeam.
     */
    public static final int[] teamLogoIds = { 3342363, 3342341, 3342342, 3342339, 3342345, 3342343, 3342365, 3342336,
            3342361, 3342351, 3342349, 3342344, 3342352, 3342359, 3342337, 3342356, 3342350, 3342357, 3342346, 3342347,
            3342340, 3342354, 3342358, 3342364, 3342338, 3342367, 3342355, 3342362, 3342360, 3342348, 3342366, 3342353 };

    /**
     * Whether the human plays the home team. drawMatchup lists the human's team first,
     * drawTeamSelect places the bands by it, and confirmTeams clears it when the user swapped
     * sides.
     */
    public static boolean humanIsHome = true;

    public static int[] cycleIndex = { 0, 0 };

    public static boolean cyclingEnabled = false;

    public static int[][] offsetTable = { { 384, 0 }, { 323, 207 }, { 159, 349 }, { -54, 380 }, { -251, 290 },
            { -368, 108 }, { -368, -108 }, { -251, -290 }, { -54, -380 }, { 159, -349 }, { 323, -207 } };

    public static boolean returnToMatch = false;

    /**
     * Scroll positions and repeat widths of the two tickers. drawBackground advances each position
     * by one pixel per call and wraps it at width + 20 for the name and width + 40 for the info
     * text; initMainMenu measures the widths.
     */
    public static int nameTickerX = 0;

    public static int nameTickerWidth = 10;

    public static int cityTickerX = 0;

    public static int cityTickerWidth = 10;

    /**
     * Set at the end of loadGameData; updateStartup then requests the splash screen.
     */
    public static boolean loadComplete = false;

    /**
     * Makes loadGameData run its body only on the first call.
     */
    public static boolean initialized = false;

    /**
     * taskStarted marks that the startup task was launched; updateStartup reads taskFinished to
     * decide whether the soft key may appear, whether a press quits, and whether to drop the
     * overlay.
     */
    public static boolean taskStarted = false;

    public static boolean taskFinished = false;

    /**
     * Main menu text IDs. Slot 0 is filled only when hasFlag(98304) holds and otherwise keeps 0
     * and is hidden; trailing slots that stay -1 are skipped by drawMenu.
     */
    public static int[] menuItems;

    /**
     * True when slot 0 of menuItems is shown. When false, drawMenu starts at index 1 and
     * updateMainMenu adds 1 to the cursor, so cursor 0 selects menuItems[1].
     */
    public static boolean menuIsFull;

    /**
     * Text resource and action code of the confirmation screen; showConfirm sets both, initConfirm
     * lays out the text and updateConfirm switches on the action.
     */
    public static int confirmTextId;

    public static int confirmAction;

    /**
     * Text buffer of the current text screen, filled by showTextResource and released by
     * exitTextScreen.
     */
    public static char[] messageChars;

    /**
     * Options menu IDs. Each toggle entry holds one of two IDs and updateOptions swaps it to the
     * other when its setting flips, so the label follows the flag.
     */
    public static int[] optionItems;

    /**
     * Points at the ID array of the info menu; updateInfoMenu and drawInfoMenu both read it.
     */
    public static int[] activeMenu;

    /**
     * Order sets only the display order of the info menu: updateInfoMenu switches on the ID under
     * the cursor, not on its index.
     */
    public static final int[] infoMenuIds = { 192938032, 192938021, 192938031, 192938022 };

    /**
     * Labels of the six records rows; drawRecords writes the matching values on the same rows.
     */
    public static final int[] recordsMenuIds = { 192938037, 192938038, 192938039, 192938040, 192938041, 192938042 };

    /**
     * Horizontal strip of coin frames, with coinFrameData holding a 6-byte record per frame.
     * initCoinToss loads both and exitCoinToss drops them.
     */
    public static Image coinImage;

    public static byte[] coinFrameData;

    /**
     * Frame shown, 0 to 9; updateCoinToss wraps it at 10.
     */
    public static byte coinFrame;

    /**
     * Coin toss progress: 0 while the user picks a call, 1 while the coin flies, 2 or 3 after it
     * lands.
     */
    public static byte tossPhase = 0;

    /**
     * Frame the coin must show when it lands, 2 or 7, picked at random when the toss starts.
     */
    public static byte landingFrame;

    /**
     * Coin height in fixed point with 8 fractional bits, so 256 is one pixel. coinStartY is the
     * launch height and coinTargetY the landing height.
     */
    public static int coinY;

    public static int coinStartY;

    /**
     * Upward speed in the same fixed point; updateCoinToss subtracts it from coinY each tick and
     * takes 1792 (7 px) off it per tick.
     */
    public static int coinVelocity;

    /**
     * Landing height: 130/204 of the screen height in fixed point. On a 320 px screen, 320 * 130 /
     * 204 = 203, shifted to 51968.
     */
    public static final int coinTargetY = MainCanvas.screenHeight * 130 / 204 << 8;

    /**
     * The user's call; up or down toggles it while tossPhase is 0.
     */
    public static boolean callHeads = true;

    /**
     * Lineup index under the cursor, written by drawRoster; updateRoster reads it to open the
     * ratings screen.
     */
    public static int rosterSelection = -1;

    /**
     * Cursor and scroll of the roster and depth chart lists, kept across visits to other states
     * and reset to 0 when the user backs out to the rosters menu.
     */
    public static int savedRosterCursor = 0;

    public static int savedRosterScroll = 0;

    public static int savedDepthCursor = 0;

    public static int savedDepthScroll = 0;

    /**
     * Row picked first for a depth chart swap, or -1 when none is pending.
     */
    public static int swapIndex = -1;

    /**
     * Set once any swap was completed or attempted; leaving the depth chart then asks for
     * confirmation with action 9.
     */
    public static boolean swapMade = false;

    /**
     * Rosters menu IDs in display order; updateRostersMenu maps each to a state or confirmation.
     */
    public static final int[] rosterMenuIds = { 192938030, 192938118, 192938119, 192938033, 192938121 };

    /**
     * Number of target lineup entries before the first one at movingPosition; drawTradeTargets
     * recomputes it each frame and updateTrade adds it to map list rows to slots.
     */
    public static int targetSlotBase = 0;

    /**
     * -1 while the trade screen shows the selected team's roster; otherwise the row of the player
     * being moved, and the screen lists target players instead.
     */
    public static int movingIndex = -1;

    /**
     * Position code of the moving player, compared with each target lineup entry by
     * drawTradeTargets.
     */
    public static int movingPosition = -1;

    /**
     * One past the last list row drawTradeTargets drew, starting at 2 because rows 0 and 1 are
     * headers; updateTrade keeps the cursor below it.
     */
    public static int listLimit = 3;

    /**
     * Cursor and scroll of the roster view, restored when the move view is left.
     */
    public static int savedMovingCursor = 0;

    public static int savedMovingScroll = 0;

    /**
     * Set after any change on the trade screen; leaving with it set asks for confirmation with
     * action 8.
     */
    public static boolean moved = false;

    /**
     * Home team when the trade screen opened; restored by leaving without changes or by
     * confirmation action 8.
     */
    public static int originalTeam = 0;

    /**
     * Team whose roster the trade screen shows; left and right cycle it across all teams.
     */
    public static int selectedTeam = 0;

    public static int standingsDivision;

    /**
     * Built once by initStandingsScreen: entries 0 to 2 are the tie, loss and win columns from
     * right to left, and entry 3 is reused as the cell rectangle while drawing.
     */
    public static Rect[] standingsColumns;

    /**
     * Player whose ratings screen is shown; updateRoster sets it before entering state 20.
     */
    public static PlayerRatings selectedRating;

    /**
     * Label IDs of each position group's rating rows, one inner array per group; a 0 marks an
     * unused slot that drawPlayerRatings skips. initPlayerRatings picks the group by position and
     * fills statValues in the same order.
     */
    public static int[][] statCategories = { { 192938088, 192938102, 192938090, 192938091 },
            { 192938089, 192938092, 0, 0 }, { 192938093, 192938094, 0, 0 }, { 192938088, 192938095, 192938096, 0 },
            { 192938088, 192938097, 192938098, 0 }, { 192938098, 192938099, 0, 0 },
            { 192938088, 192938098, 192938099, 0 }, { 192938100, 192938101, 192938096, 0 } };

    /**
     * Rating levels for the four labels, computed and rounded by initPlayerRatings.
     */
    public static int[] statValues = new int[4];

    public static int[] statIds;

    /**
     * Splash image, loaded by initSplash and released by exitSplash and unloadImages.
     */
    public static Image[] splashImages = new Image[1];

    /**
     * Wall-clock time from System.currentTimeMillis when the splash began; updateSplash leaves
     * after 5000 ms.
     */
    public static long splashStart;

    /**
     * Makes loadReusableImages run at most once.
     */
    public static boolean imagesLoaded = false;

    /**
     * Text resource shown on the season result screen; initSeasonResult also picks the panel by it
     * and updateSeasonResult the next state.
     */
    public static int seasonResultId = 0;

    /**
     * Set by a complete preloadAssets run; exitMatch then stores the match buffers once more and
     * clears it.
     */
    public static boolean needsReload;

    public static boolean matchActive = false;

    /**
     * Cleared by initMatch and by updateMainMenu while a task runs; exitMatch sets it again, so
     * updateMainMenu calls exitMatch only when it has not run since.
     */
    public static boolean resourcesReady = true;

    /**
     * Only its length is used, as the item count of the team select screen.
     */
    public static int[] teamMenuIds = { 192938062, 192938063 };

    /**
     * Images of the team select screen, loaded by initTeamSelect and loadTeamGraphics and all
     * released by exitTeamSelect.
     */
    public static Image homeLogo = null;

    public static Image awayLogo = null;

    public static Image leftLabel = null;

    public static Image rightLabel = null;

    public static Image headerImage = null;

    public static Image footerImage = null;

    public static Image homeColumn = null;

    public static Image awayColumn = null;

    public static Image humanBand = null;

    public static Image cpuBand = null;

    public static Image statCell = null;

    public static Image sideArrow = null;

    /**
     * Colours from League.teamColors for the current home and away teams, used to tint the column
     * and band images and to fill the rating bars.
     */
    public static int homeColor;

    public static int awayColor;

    /**
     * True when up and down change the home team, false when they change the away team;
     * drawTeamSelect frames the active column.
     */
    public static boolean editingHome = true;

    /**
     * Toggled together with editingHome. While set, confirmTeams swaps home and away before the
     * match, and the next initTeamSelect swaps them while it is still set and then clears it.
     */
    public static boolean swapTeams = false;

    /**
     * Per-direction x and y offsets from tables 17 and 18, set by loadGameData.
     */
    public static int[] dirX;

    public static int[] dirY;

    /**
     * Table 1; lookupDirection reads entries 0 to 11 as quadrant * 3 + slope.
     */
    public static int[] directionTable;

    /**
     * Table 0; lookupSqrt reads only indexes 0 to 255.
     */
    public static int[] sqrtTable;

    /**
     * 62 shared images built once by loadReusableImages when the splash ends.
     */
    public static Image[] reusableImages;

    /**
     * Logo of Config.favoriteTeam for the favourite team screen; reloaded each time the choice
     * changes.
     */
    public static Image favoriteLogo = null;

    /**
     * Season setup choices, each 0 to 2; updateSeasonSetup copies them into Config every tick.
     */
    public static int quarterLengthChoice = 0;

    public static int modeChoice = 0;

    /**
     * Description text shown under the season setup list for the chosen mode.
     */
    public static int seasonInfoId = 192938056;

    /**
     * Two rows of the season setup list: the mode label and the quarter length label, rewritten
     * every tick.
     */
    public static int[] setupItems = { 192938048, 192938051 };

    // Each method runs only while the matching integrity table entry holds these values.
    public static int integrityKey0 = 35296;

    public static int integrityKey1 = 56031;

    public static int integrityKey2 = 3884;

    public static int integrityKey3 = 50526;

    public static int integrityKey4 = 25969;

    public static int integrityKey5 = 19962;

    public static int integrityKey6 = 25956;

    public static int integrityKey7 = 860;

    /**
     * Prepares the shared rectangles and the music thread, then enters state 0. instance is
     * created here but its thread is not started by this method.
     */
    public static final void startGame() {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        if (instance == null)
            instance = new GameMain();
        paused = false;
        stopRequested = false;
        textBounds = new Rect();
        // One line of font 0 placed 26 px above the bottom of the screen rectangle.
        textBounds.setBounds(MainCanvas.screenRect.left, MainCanvas.screenRect.bottom - 26, MainCanvas.screenRect.width,
                MainCanvas.fonts[0].getHeight());
        indicatorRect = new Rect();
        // Starts the bar at centerX + 57, past the centerX + 55 wrap point in paint, so the first
        // overlay frame puts it at the start of the track, centerX - 59.
        indicatorRect.setBounds(MainCanvas.centerX - 62 + 3 + 116, MainCanvas.screenHeight - 12, 3, 6);
        scratchRect = new Rect();
        returnToMatch = false;
        musicPlayer = new MidiPlayer();
        // The player gets its own thread so music runs beside the frame loop.
        new Thread(musicPlayer).start();
        // moreGamesType must be set before any menu is built. initMainMenu and update state 34 read
        // it.
        readMoreGamesProperty();
        // On the first call state is still 0, which has no exit method, so this runs only the
        // shared resets and initStartup.
        enterState(0);
    }

    /**
     * Calls MainCanvas.instance.run once per pass until stopRequested is set, blocking while
     * paused and waiting up to 1 ms between passes.
     */
    public final void run() {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        // Drops key state gathered before the loop starts.
        MainCanvas.clearInput();
        paused = false;
        stopRequested = false;
        long lastTime = 0L;
        while (!stopRequested) {
            // wait() must hold this object's lock; forceMainMenu and stopGame notify through
            // instance, which is this object when the loop runs on instance.
            synchronized (this) {
                while (paused) {
                    try {
                        wait();
                    } catch (Exception e) {
                    }
                }
            }
            // Any exception from a frame is swallowed, so one failing frame does not end the loop.
            try {
                MainCanvas.instance.run();
            } catch (Exception e) {
            }
            synchronized (this) {
                try {
                    // The short timed wait lets the task and music threads run; a notify ends it
                    // early.
                    wait(1L);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Advances the current screen by one tick, then steps the indicator timer and both fades. Screen
     * logic runs only while stateStep is 0 or 1, that is fading in or steady. Once setState starts
     * the fade out (step 2), input is ignored until the next state is entered.
     */
    public static final void update(long elapsed) {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        // Saved so stateTicks is not advanced on a tick where the screen switched states itself,
        // such as updateTitle calling enterState.
        int oldState = state;
        if (stateStep <= 1) {
            switch (state) {
                case 0:
                    updateStartup(elapsed);
                    break;
                case 1:
                    updateSplash(elapsed);
                    break;
                case 2:
                    updateTitle(elapsed);
                    break;
                case 3:
                    updateMainMenu(elapsed);
                    break;
                case 4:
                    updateMatch(elapsed);
                    break;
                case 5:
                    updateOptions(elapsed);
                    break;
                case 6:
                    updateInfoMenu(elapsed);
                    break;
                case 8:
                    updateRecords(elapsed);
                    break;
                case 9:
                case 10:
                case 33:
                    updateTextScreen(elapsed);
                    break;
                case 11:
                    updateRoster(elapsed);
                    break;
                case 12:
                    updateTeamSelect(elapsed);
                    break;
                case 13:
                    updateMatchLoading(elapsed);
                    break;
                case 14:
                    updateMatchup(elapsed);
                    break;
                case 15:
                    updateSeasonResult(elapsed);
                    break;
                case 16:
                    updateStandingsScreen(elapsed);
                    break;
                case 17:
                    updateSeasonSetup();
                    break;
                case 18:
                    updateConfirm(elapsed);
                    break;
                case 20:
                    updatePlayerRatings(elapsed);
                    break;
                case 21:
                    updateCoinToss(elapsed);
                    break;
                case 30:
                    updateTrade(elapsed);
                    break;
                case 31:
                    updateDepthChart(elapsed);
                    break;
                case 32:
                    updateRostersMenu(elapsed);
                    break;
                case 34:
                    // The wap and wapstatic types go straight to confirmation action 5.
                    // showConfirm calls setState, so stateStep becomes 2 and this branch stops
                    // running after one tick.
                    if (!moreGamesType.equals("wap") && !moreGamesType.equals("wapstatic")) {
                        if (!stateInitialized) {
                            MainCanvas.setSoftKey(192938029, 7);
                            stateInitialized = true;
                        }
                        // For static and off the screen has one soft key, labelled 192938029, that
                        // returns to the main menu; paint draws the page text only for static.
                        switch (pollInput()) {
                            case 0:
                            case 2:
                            case 3:
                                needsRepaint = true;
                                break;
                            case 1:
                                if (MainCanvas.softKeyLabel == 192938029)
                                    setState(3);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    showConfirm(192938002, 5);
                    break;
                case 35:
                    updateFavoriteTeam();
                    break;
                default:
                    break;
            }
        }
        // During a transition showTransition is true for a single tick once the deltas add up to
        // more than 95 (a few ms each, see MainCanvas.run), so the loading indicator advances every
        // few dozen ticks and not once per frame.
        if (transitioning) {
            // Example: with deltas of 30 the timer reaches 120 on the fourth tick, so that tick
            // shows the overlay and the count restarts.
            indicatorTimer += elapsed;
            if (indicatorTimer > 95L) {
                showTransition = true;
                indicatorTimer = 0L;
            } else {
                showTransition = false;
            }
        }
        // Capped at 100; drawTitle's blink and updateMatchLoading's wait read it.
        if (oldState == state && stateTicks < 100)
            stateTicks++;
        stateElapsed += elapsed;
        // Only phases 0 and 2 move the main alpha; in phase 1 it rests at 256 and in phase 3 at 0.
        if (stateStep == 0)
            fadeAlpha += 49;
        else if (stateStep == 2)
            fadeAlpha -= 49;
        if (fadeAlpha > 256)
            fadeAlpha = 256;
        else if (fadeAlpha < 0)
            fadeAlpha = 0;
        // This is a second fade, 30 per tick, so 0 to 256 takes 9 ticks. startSecondFadeOut reverses it
        // (direction 2), and paint then delays the state change until it reaches 0.
        if (secondFadeStep == 0)
            secondFadeAlpha += 30;
        else if (secondFadeStep == 2)
            secondFadeAlpha -= 30;
        if (secondFadeAlpha > 256)
            secondFadeAlpha = 256;
        else if (secondFadeAlpha < 0)
            secondFadeAlpha = 0;
    }

    /**
     * Draws either the transition overlay or the current screen. It also moves stateStep and
     * secondFadeStep forward once their fades are complete. Because of this, a state changes only
     * while frames are being painted.
     */
    public static final void paint(Graphics g) {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return;
        // Overlay frames never happen in state 0. On an overlay frame paint returns before drawing
        // the screen and before advancing any fade phase.
        if (transitioning && showTransition && state != 0) {
            if (showBackdrop)
                drawBackground(g, true, true);
            // Covers the bar's old spot in indicatorColor before it moves.
            MainCanvas.drawRectArea(g, indicatorRect, indicatorColor, true);
            MainCanvas.drawText(g, MainCanvas.fonts[0], 16777215, 192937984, textBounds, 17);
            // The bar runs from centerX - 59 until its left edge reaches centerX + 55, then jumps
            // back to the start.
            if (indicatorRect.left >= MainCanvas.centerX + 62 - 7)
                indicatorRect.moveTo(MainCanvas.centerX - 62 + 3,
                        MainCanvas.instance.getHeight() - MainCanvas.softKeyBarHeight - 12, true);
            else
                indicatorRect.moveTo(4, 0, false);
            MainCanvas.drawRectArea(g, indicatorRect, 16777215, true);
            return;
        }
        // stateTicks >= 1 means the state's update has run at least once since enterState. While
        // steady (step 1) the screen is redrawn only on request; during either fade it is redrawn
        // every frame because rows slide with fadeAlpha.
        if (stateTicks >= 1 && (needsRepaint || stateStep != 1)) {
            switch (state) {
                case 0:
                    drawStartup(g);
                    break;
                case 1:
                    drawSplash(g);
                    break;
                case 2:
                    drawTitle(g);
                    break;
                case 3:
                    drawMainMenu(g);
                    break;
                case 4:
                    drawMatch(g);
                    break;
                case 5:
                    drawOptions(g);
                    break;
                case 6:
                    drawInfoMenu(g);
                    break;
                case 8:
                    drawRecords(g);
                    break;
                case 9:
                case 10:
                case 33:
                    drawTextScreen(g);
                    break;
                case 11:
                    drawRoster(g);
                    break;
                case 12:
                    drawTeamSelect(g);
                    break;
                case 13:
                    drawMatchLoading(g);
                    break;
                case 14:
                    drawMatchup(g);
                    break;
                case 15:
                    drawSeasonResult(g);
                    break;
                case 16:
                    drawStandingsScreen(g);
                    break;
                case 17:
                    drawSeasonSetup(g);
                    break;
                case 18:
                    drawConfirm(g);
                    break;
                case 20:
                    drawPlayerRatings(g);
                    break;
                case 21:
                    drawCoinToss(g);
                    break;
                case 30:
                    drawTrade(g);
                    break;
                case 31:
                    drawDepthChart(g);
                    break;
                case 32:
                    drawRostersMenu(g);
                    break;
                case 34: {
                    String text = null;
                    // Only the static type draws; its string is read and laid out again on every
                    // repaint.
                    if (moreGamesType.equals("static")) {
                        text = ResourceLoader.readString(192938001);
                        drawBackground(g, true, true);
                        MainCanvas.layoutText(text.toCharArray(), font, MainCanvas.screenRect, 67);
                        MainCanvas.drawLayoutText(g, 16777215, 17, true);
                    }
                    break;
                }
                case 35:
                    drawFavoriteTeam(g);
                    break;
                default:
                    break;
            }
            // State 2 is left out: its stateStep stays 0, so a setState there would fade fadeAlpha
            // to 0 but never reach step 3, and the title leaves through enterState instead.
            if (state != 2) {
                // Example: after entry fadeAlpha reaches 256 on the sixth update, and the next
                // painted frame moves stateStep from 0 to 1.
                if ((stateStep == 0 && fadeAlpha == 256) || (stateStep == 2 && fadeAlpha == 0))
                    stateStep++;
                if ((secondFadeStep == 0 && secondFadeAlpha == 256) || (secondFadeStep == 2 && secondFadeAlpha == 0))
                    secondFadeStep++;
                // Step 3 means the fade out is finished. If startSecondFadeOut set direction 2, the
                // switch also waits until secondFadeAlpha has dropped to 0 and the direction has moved
                // on to 3.
                if (stateStep == 3 && secondFadeStep != 2)
                    enterState(nextState);
            }
        }
    }

    /**
     * Requests a switch to newState after the current screen fades out. Soft keys are cleared now;
     * because update skips screen logic from step 2 on, the rest of the calling update still runs
     * but no later tick of the old screen does.
     */
    public static final void setState(int newState) {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return;
        MainCanvas.clearSoftKeys();
        nextState = newState;
        stateStep = 2;
    }

    /**
     * Switches at once without a fade: the old state's exit method runs while state still names
     * it, the shared list and fade fields are reset, and only then the new init runs, so an init
     * can override cursor, scrollOffset, itemCount or transitioning.
     */
    public static final void enterState(int newState) {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        switch (state) {
            case 1:
                exitSplash();
                break;
            case 2:
                exitTitle();
                break;
            case 3:
                exitMainMenu();
                break;
            case 4:
                exitMatch();
                break;
            case 9:
            case 10:
            case 33:
                exitTextScreen();
                break;
            case 12:
                exitTeamSelect();
                break;
            case 13:
                exitMatchLoading();
                break;
            case 15:
                exitSeasonResult();
                break;
            case 21:
                exitCoinToss();
                break;
            case 35:
                exitFavoriteTeam();
                break;
            default:
                break;
        }
        // Setting nextState too discards any target an earlier setState left pending.
        state = nextState = newState;
        stateTicks = 0;
        stateElapsed = 0L;
        needsRepaint = false;
        fadeAlpha = 0;
        stateStep = 0;
        // The overlay is on by default; each init whose content is ready clears transitioning,
        // while initStartup and initMatch leave it on for their background tasks.
        transitioning = true;
        indicatorTimer = 0L;
        MainCanvas.clearInput();
        MainCanvas.clearSoftKeys();
        stateInitialized = false;
        cursor = 0;
        scrollOffset = 0;
        itemCount = 0;
        switch (state) {
            case 0:
                initStartup();
                break;
            case 1:
                initSplash();
                break;
            case 2:
                initTitle();
                break;
            case 3:
                initMainMenu();
                break;
            case 4:
                initMatch();
                break;
            case 5:
                initOptions();
                break;
            case 6:
                initInfoMenu();
                break;
            case 8:
                initRecords();
                break;
            case 9:
                initControls();
                break;
            case 10:
                initHowToPlay();
                break;
            case 11:
                initRoster();
                break;
            case 12:
                initTeamSelect();
                break;
            case 13:
                initMatchLoading();
                break;
            case 14:
                initMatchup();
                break;
            case 15:
                initSeasonResult();
                break;
            case 16:
                initStandingsScreen();
                break;
            case 17:
                initSeasonSetup();
                break;
            case 18:
                initConfirm();
                break;
            case 20:
                initPlayerRatings();
                break;
            case 21:
                initCoinToss();
                break;
            case 30:
                initTrade();
                break;
            case 31:
                initDepthChart();
                break;
            case 32:
                initRostersMenu();
                break;
            case 33:
                initAbout();
                break;
            case 34:
                showTransition = false;
                transitioning = false;
                needsRepaint = true;
                break;
            case 35:
                initFavoriteTeam();
                break;
            default:
                break;
        }
        MainCanvas.lastFrameTime = 0L;
        MainCanvas.currentTime = 0L;
    }

    /**
     * Shows confirmation screen 18 with text resId. action selects what updateConfirm does on
     * confirm or cancel.
     */
    public static final void showConfirm(int resId, int action) {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        confirmTextId = resId;
        confirmAction = action;
        setState(18);
    }

    /**
     * Stops the loop at its next pass and asks any running TaskThread to cancel. During a match it
     * sets pendingPlayState 5, the same value updateMatch sets when its soft key is used.
     */
    public static final void pauseGame() {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        paused = true;
        needsRepaint = false;
        TaskThread.cancelRequested = true;
        if (state == 4)
            GameController.pendingPlayState = 5;
    }

    /**
     * Brings the game back after a pause. States 0 and 1 restart themselves, the title moves on to
     * the main menu, and any later state is replaced by the main menu with task cancellation
     * lifted; the loop is then unpaused and woken.
     */
    public final synchronized void forceMainMenu() {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        if (state == 2)
            enterState(3);
        else if (state < 3)
            enterState(state);
        else {
            paused = false;
            needsRepaint = true;
            TaskThread.cancelRequested = false;
            System.out.println("forcing main menu");
            enterState(3);
        }
        paused = false;
        // Wakes run if it is blocked in wait(); the lock of this synchronized method is already
        // held when this is instance.
        synchronized (instance) {
            instance.notify();
        }
    }

    /**
     * Ends the loop: the flag is checked on the next pass, and notify wakes a paused loop so it
     * can reach that check.
     */
    public final synchronized void stopGame() {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        TaskThread.cancelRequested = true;
        needsRepaint = false;
        paused = false;
        stopRequested = true;
        synchronized (instance) {
            instance.notify();
        }
    }

    /**
     * Drops the screen-wide references. startGame rebuilds instance and its three rectangles;
     * layoutRects and the fonts are rebuilt only by initLayout.
     */
    public static final void releaseScreen() {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return;
        instance = null;
        textBounds = null;
        indicatorRect = null;
        scratchRect = null;
        layoutRects = null;
        font = altFont = highlightFont = headerFont = disabledFont = null;
        arrowImage = null;
    }

    /**
     * The fonts array needs at least six entries; entry 3 is not taken.
     */
    public static final void initLayout(Rect r, TextFont[] fonts) {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        font = fonts[0];
        altFont = fonts[1];
        highlightFont = fonts[2];
        headerFont = fonts[4];
        disabledFont = fonts[5];
        layoutRects = new Rect[6];
        for (int i = 0; i < layoutRects.length; i++)
            layoutRects[i] = new Rect();
        // Example with a 240 px wide area: rowWidth is 30, the middle column starts 10 px left of
        // the first column's right edge and is 240 - 60 + 20 = 200 wide, and the right column
        // starts where it ends.
        int rowWidth = r.width / 8;
        layoutRects[0].copyFrom(r);
        layoutRects[1].setBounds(layoutRects[0].left, layoutRects[0].top, layoutRects[0].width, 13);
        // List area: below the 13 px header with a 3 px gap, leaving 6 px at the bottom.
        layoutRects[2].setBounds(layoutRects[1].left, layoutRects[1].bottom + 3, layoutRects[1].width,
                layoutRects[0].height - (layoutRects[1].height + 3 + 6));
        layoutRects[3].setBounds(layoutRects[2].left, layoutRects[2].top, rowWidth, font.getHeight());
        layoutRects[4].setBounds(layoutRects[3].right - 10, layoutRects[2].top, layoutRects[2].width - rowWidth * 2 + 20,
                layoutRects[3].height);
        layoutRects[5].setBounds(layoutRects[4].right, layoutRects[2].top, rowWidth, layoutRects[3].height);
        // Example: a list area 239 px tall with 12 px rows gives 19 visible rows, by integer
        // division.
        visibleItems = layoutRects[2].height / layoutRects[4].height;
        cursor = 0;
        scrollOffset = 0;
        itemCount = 0;
        highlightActive = false;
    }

    // Slides a row's y position in from the bottom of the screen as the fade progresses.
    public static final int slideY(int target, int progress) {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return 0;
        // Rows whose target is 256 or more stay off-screen up to progress 255 and reach their
        // place only when fadeAlpha is 256.
        if (target >= 256)
            return interpolate(MainCanvas.screenHeight, target, 255, 128, progress);
        // Each row starts moving when progress equals its target y, so lower rows start later.
        // Example on a 320 px screen, target 100: progress 164 gives 320 + 64 * (100 - 320) / 128
        // = 210.
        return interpolate(MainCanvas.screenHeight, target, target, 128, progress);
    }

    /**
     * Draws text resource id on list row index only when that row is inside the visible window;
     * its y is the row's place in the window, slid in by slideY.
     */
    public static final void drawText(Graphics g, int index, int id, int alignment) {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        if (index >= scrollOffset && index < visibleItems + scrollOffset) {
            scratchRect.setBounds(layoutRects[4].left,
                    slideY(layoutRects[4].top + layoutRects[4].height * (index - scrollOffset), fadeAlpha),
                    layoutRects[4].width, layoutRects[4].height);
            // The cursor row uses highlightFont in colour 16776960; other rows use font in white.
            if (cursor == index && highlightActive) {
                MainCanvas.drawText(g, highlightFont, 16776960, id, scratchRect, alignment);
                return;
            }
            MainCanvas.drawText(g, font, 16777215, id, scratchRect, alignment);
        }
    }

    /**
     * Draws a string on a list row through drawChars, with count -1 for the whole array.
     */
    public static final void drawText(Graphics g, int index, String text, int flags) {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        drawChars(g, index, text.toCharArray(), 0, -1, flags);
    }

    /**
     * count 0 draws nothing and -1 is replaced by data.length, so callers pass -1 together with
     * start 0.
     */
    public static final void drawChars(Graphics g, int row, char[] data, int start, int count, int align) {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        if (count == 0)
            return;
        if (count == -1)
            count = data.length;
        if (row >= scrollOffset && row < visibleItems + scrollOffset) {
            scratchRect.setBounds(layoutRects[4].left,
                    slideY(layoutRects[4].top + layoutRects[4].height * (row - scrollOffset), fadeAlpha),
                    layoutRects[4].width, layoutRects[4].height);
            // The trade (30) and depth chart (31) screens draw some rows in disabledFont and
            // colour 16744512; other states only set the cursor row apart.
            switch (state) {
                case 30:
                    // Roster view: a row whose assignment entry names another team is drawn in the
                    // disabled style.
                    if (movingIndex == -1) {
                        if (PlayData.assignments[selectedTeam][row][1] != selectedTeam) {
                            MainCanvas.drawText(g, disabledFont, 16744512, data, start, count, scratchRect, align);
                            return;
                        }
                        if (cursor == row && highlightActive) {
                            MainCanvas.drawText(g, highlightFont, 16776960, data, start, count, scratchRect, align);
                            return;
                        }
                        MainCanvas.drawText(g, font, 16777215, data, start, count, scratchRect, align);
                        return;
                    }
                    // In the move view, rows 0 and 1 are the header lines. List row r maps to away
                    // slot r - 2 + targetSlotBase, the same mapping updateTrade uses.
                    if (row >= 2) {
                        if (PlayData.assignments[Config.awayTeam][row - 2 + targetSlotBase][1] != Config.awayTeam) {
                            MainCanvas.drawText(g, disabledFont, 16744512, data, start, count, scratchRect, align);
                            return;
                        }
                        if (cursor == row && highlightActive) {
                            MainCanvas.drawText(g, highlightFont, 16776960, data, start, count, scratchRect, align);
                            return;
                        }
                        MainCanvas.drawText(g, font, 16777215, data, start, count, scratchRect, align);
                        return;
                    }
                    // Header row 1 holds the target team name; it takes the disabled style when
                    // the target team is the home team.
                    if (Config.awayTeam == Config.homeTeam && row == 1) {
                        MainCanvas.drawText(g, disabledFont, 16744512, data, start, count, scratchRect, align);
                        return;
                    }
                    MainCanvas.drawText(g, font, 16777215, data, start, count, scratchRect, align);
                    return;
                case 31:
                    // The row chosen first for a swap keeps the disabled style until the swap
                    // ends.
                    if (row == swapIndex) {
                        MainCanvas.drawText(g, disabledFont, 16744512, data, start, count, scratchRect, align);
                        return;
                    }
                    if (cursor == row && highlightActive) {
                        MainCanvas.drawText(g, highlightFont, 16776960, data, start, count, scratchRect, align);
                        return;
                    }
                    MainCanvas.drawText(g, font, 16777215, data, start, count, scratchRect, align);
                    return;
                default:
                    if (cursor == row && highlightActive) {
                        MainCanvas.drawText(g, highlightFont, 16776960, data, start, count, scratchRect, align);
                        return;
                    }
                    MainCanvas.drawText(g, font, 16777215, data, start, count, scratchRect, align);
                    return;
            }
        }
    }

    /**
     * Paints a black bar behind the cursor row, growing from 0 to the row width plus 4 as
     * fadeAlpha goes from 128 to 256. It uses the row's unslid y, unlike the text.
     */
    public static final void drawSelection(Graphics g) {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        if (highlightActive) {
            g.setColor(0);
            g.fillRect(layoutRects[4].left - 2, layoutRects[4].top + layoutRects[4].height * (cursor - scrollOffset),
                    interpolate(0, layoutRects[4].width + 4, 128, 128, fadeAlpha), layoutRects[3].height);
        }
    }

    /**
     * Loads the menu imagery that unloadImages frees. The four picker arrows are regions of
     * resource 43; the first two, at x 0 and x 3, share column 3.
     */
    public static final void loadImages() {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        backgroundImage = ResourceLoader.loadImage(30);
        logoImage = ResourceLoader.loadImage(77);
        arrowImage = ResourceLoader.loadImage(29);
        cellImage = ResourceLoader.loadImage(31);
        selectedCellImage = ResourceLoader.loadImage(32);
        Image img = ResourceLoader.loadImage(43);
        pickerArrows[0] = Image.createImage(img, 0, 0, 4, 7, 0);
        pickerArrows[1] = Image.createImage(img, 3, 0, 4, 7, 0);
        pickerArrows[2] = Image.createImage(img, 7, 0, 7, 4, 0);
        pickerArrows[3] = Image.createImage(img, 7, 3, 7, 4, 0);
    }

    /**
     * Frees menu imagery before a match so its memory is available. loadImages must run again
     * before menus draw, which exitTitle and exitMatch do.
     */
    public static final void unloadImages() {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        // logoImage is not among the images cleared here.
        panelImage = null;
        extraImage = null;
        for (int i = 0; i < splashImages.length; i++)
            splashImages[i] = null;
        backgroundImage = null;
        arrowImage = null;
        cellImage = null;
        selectedCellImage = null;
        for (int i = 0; i < pickerArrows.length; i++)
            pickerArrows[i] = null;
        NFLMidlet.resetState();
    }

    /**
     * Linear step from a to b: returns a before now reaches t, b once now reaches t + len or 256,
     * and the proportional value in between. Example: interpolate(0, 204, 128, 128, 192) = 64 *
     * 204 / 128 = 102.
     */
    public static final int interpolate(int a, int b, int t, int len, int now) {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return 0;
        int result;
        if (now < t)
            result = a;
        else if (now < t + len && now < 256)
            result = a + (now - t) * (b - a) / len;
        else
            result = b;
        return result;
    }

    /**
     * Starts the second fade again from 0, fading in.
     */
    public static final void restartSecondFade() {
        if (integrityKey3 != SplashCanvas.keyTable[3])
            return;
        secondFadeAlpha = 0;
        secondFadeStep = 0;
    }

    public static final void startSecondFadeOut() {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        secondFadeStep = 2;
    }

    /**
     * Fills the screen with colour 1251400, draws the backdrop with MIDP anchor 36 (BOTTOM | LEFT)
     * at the screen bottom, then the tickers, the logo with anchor 33 (BOTTOM | HCENTER) and the
     * scroll arrows.
     */
    public static final void drawBackground(Graphics g, boolean fullRedraw, boolean drawLogo) {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        MainCanvas.fillScreen(g, 1251400);
        g.drawImage(backgroundImage, 0, MainCanvas.screenHeight, 36);
        if (showTicker) {
            // Name copies repeat every nameTickerWidth + 20 px from -nameTickerX, so raising
            // nameTickerX by 1 per call moves the text left one pixel, and wrapping at the repeat
            // length keeps the copies evenly spaced. Example: width 60 gives copies 80 px apart,
            // and after 80 calls the offset is back at 0.
            for (int x = -nameTickerX; x < MainCanvas.screenWidth; x += nameTickerWidth + 20) {
                scratchRect.setBounds(x, MainCanvas.instance.getHeight() - 36 - MainCanvas.softKeyBarHeight,
                        MainCanvas.screenWidth, 21);
                MainCanvas.drawText(g, headerFont, 16777215, Team.textChars,
                        League.teams[Config.favoriteTeam].textOffset,
                        League.teams[Config.favoriteTeam].textLength, scratchRect, 20);
            }
            if (++nameTickerX >= nameTickerWidth + 20)
                nameTickerX = 0;
            // Info copies repeat every cityTickerWidth + 40 px, starting one repeat to the left
            // and shifted right by cityTickerX, so this line moves the other way.
            for (int x = -(cityTickerWidth + 40) + cityTickerX; x < MainCanvas.screenWidth; x += cityTickerWidth + 40) {
                scratchRect.setBounds(x, MainCanvas.instance.getHeight() - 46 - MainCanvas.softKeyBarHeight,
                        MainCanvas.screenWidth, 10);
                MainCanvas.drawText(g, font, 16777215, Team.textChars,
                        League.teams[Config.favoriteTeam].infoOffset,
                        League.teams[Config.favoriteTeam].infoLength, scratchRect, 20);
            }
            if (++cityTickerX >= cityTickerWidth + 40)
                cityTickerX = 0;
        }
        if (drawLogo)
            g.drawImage(logoImage, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight, 33);
        // Text screens 9, 10 and 33 get no scroll arrows.
        if (state != 10 && state != 9 && state != 33)
            drawArrows(g);
    }

    // Recolours pure green pixels with mainColor and pure red pixels with accentColor.
    public static final Image tintImage(Image src, int mainColor, int accentColor, boolean processAlpha) {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return null;
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        int pixelCount = pixels.length;
        src.getRGB(pixels, 0, width, 0, 0, width, height);
        int mainR = (0xff0000 & mainColor) >> 16;
        int mainG = (0xff00 & mainColor) >> 8;
        int mainB = 0xff & mainColor;
        int accentR = (0xff0000 & accentColor) >> 16;
        int accentG = (0xff00 & accentColor) >> 8;
        int accentB = 0xff & accentColor;
        for (int i = 0; i < pixelCount; i++) {
            int r = (0xff0000 & pixels[i]) >> 16;
            int g = (0xff00 & pixels[i]) >> 8;
            int b = 0xff & pixels[i];
            // Brightness is the channel times 1.5: green 128 gives level 192, and a main red of
            // 200 becomes 200 * 192 >> 8 = 150. Full 255 gives level 382, which can push a channel
            // past 255 before the clamp.
            if (g > 0 && r == 0 && b == 0) {
                int level = g + (g >> 1);
                int outR = mainR * level >> 8;
                int outG = mainG * level >> 8;
                int outB = mainB * level >> 8;
                if (outR > 255)
                    outR = 255;
                if (outG > 255)
                    outG = 255;
                if (outB > 255)
                    outB = 255;
                // Recoloured pixels become fully opaque; all other pixels keep their colour and
                // alpha.
                pixels[i] = 255 << 24 | outR << 16 | outG << 8 | outB;
            } else if (r > 0 && g == 0 && b == 0) {
                int level = r + (r >> 1);
                int outR = accentR * level >> 8;
                int outG = accentG * level >> 8;
                int outB = accentB * level >> 8;
                if (outR > 255)
                    outR = 255;
                if (outG > 255)
                    outG = 255;
                if (outB > 255)
                    outB = 255;
                pixels[i] = 255 << 24 | outR << 16 | outG << 8 | outB;
            }
        }
        // Returns null when createRGBImage throws.
        Image result = null;
        try {
            // With processAlpha false, MIDP treats every pixel of the new image as opaque.
            result = Image.createRGBImage(pixels, width, height, processAlpha);
        } catch (Exception e) {
            System.out.println("createRGBImage Exception: " + e.toString());
        }
        return result;
    }

    public static final boolean canScrollUp() {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return false;
        if (scrollOffset > 0)
            return true;
        return false;
    }

    /**
     * Example: scrollOffset 2, visibleItems 5 and itemCount 8 give 7 < 8, so one more row lies
     * below the window.
     */
    public static final boolean canScrollDown() {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return false;
        if (scrollOffset + visibleItems < itemCount)
            return true;
        return false;
    }

    /**
     * Draws up to four arrows: indexes 0 and 1 at the top left and right when rows lie above the
     * window, 2 and 3 at the bottom when rows lie below. Each is a 10 by 6 clip of arrowImage,
     * offset by 22 and 3 px for the top arrows and 12 and 0 px for the bottom ones; the caller's
     * clip is saved in ResourceLoader.scratchBounds and restored.
     */
    public static final void drawArrows(Graphics g) {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        ResourceLoader.scratchBounds.setBounds(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        for (int i = 0; i < 4; i++) {
            if (i < 2 && canScrollUp() || i >= 2 && canScrollDown()) {
                int x = (i & 1) * (MainCanvas.screenWidth - 10);
                int y = i < 2 ? layoutRects[2].top : layoutRects[2].bottom - 8;
                g.setClip(x, y, 10, 6);
                g.drawImage(arrowImage, x - (i < 2 ? 22 : 12), y - (i < 2 ? 3 : 0), 20);
            }
        }
        ResourceLoader.scratchBounds.applyClip(g);
    }

    /**
     * Reads the previous frame's input and returns 0 for nothing, 1 when a soft key action is
     * pending, 2 after an action in mask 0x4010 (cursor + 1) or 0x1001 (cursor - 1), 3 for masks
     * 0x2004 or 0x8040, and 4 for keys in 0x10100. Screens switch on this code.
     */
    public static final int pollInput() {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return 0;
        int result = 0;
        if (MainCanvas.actionPending) {
            result = 1;
        } else if (MainCanvas.prevPressedFlag) {
            // Key bits in 0xf0ff go through the action checks; only when none of them is set does
            // a key in 0x10100 give 4.
            if ((MainCanvas.prevLastPressedKey & 0xf0ff) != 0) {
                if ((MainCanvas.prevLastPressedAction & 0x4010) != 0) {
                    if (cursor != itemCount - 1) {
                        cursor++;
                        // Caps the cursor at 47, matching the 48-row lists.
                        if (cursor >= 48)
                            cursor = 47;
                        // Example: visibleItems 5, scrollOffset 0 and cursor 4 moving down give
                        // cursor 5, outside the window, so scrollOffset becomes 1.
                        if (cursor >= scrollOffset + visibleItems)
                            scrollOffset++;
                    }
                    // Returns 2 even when the cursor is already at an end, so screens still
                    // repaint.
                    result = 2;
                } else if ((MainCanvas.prevLastPressedAction & 0x1001) != 0) {
                    if (cursor != 0) {
                        cursor--;
                        if (cursor < scrollOffset)
                            scrollOffset--;
                    }
                    result = 2;
                } else if ((MainCanvas.prevLastPressedAction & 0x2004) != 0 || (MainCanvas.prevLastPressedAction & 0x8040) != 0) {
                    result = 3;
                }
            } else if ((MainCanvas.prevLastPressedKey & 0x10100) != 0) {
                result = 4;
            }
        }
        return result;
    }

    /**
     * Draws a list of text IDs from startIndex on, skipping -1 entries. Six context IDs select the
     * card style, where items slide in from x = -120 one after another; any other context draws
     * plain rows with the selection bar.
     */
    public static final void drawMenu(Graphics g, int[] itemIds, int startIndex, int context, int align) {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        drawBackground(g, true, true);
        if (context != 192937985 && context != 192938023 && context != 192938012 && context != 192938117
                && context != 192938016 && context != 192938047) {
            drawSelection(g);
            for (int i = startIndex; i < itemIds.length; i++) {
                if (itemIds[i] != -1)
                    drawText(g, i - startIndex, itemIds[i], align);
            }
        } else {
            // Each item starts 20 alpha units after the previous one, skipped -1 slots included.
            // Example: the fourth item (delay 60) at fadeAlpha 124 sits at -120 + 64 * 120 / 128 =
            // -60.
            int delay = 0;
            int y = layoutRects[2].top;
            y += 40;
            for (int i = startIndex; i < itemIds.length; i++) {
                if (itemIds[i] != -1) {
                    int x = interpolate(-120, 0, delay, 128, fadeAlpha);
                    scratchRect.setBounds(x, y, 120, 14);
                    // cursor is compared with the position after startIndex, matching the offset
                    // updateMainMenu adds back.
                    if (cursor == i - startIndex) {
                        g.drawImage(selectedCellImage, x, y, 20);
                        MainCanvas.drawText(g, font, 16777215, itemIds[i], scratchRect, align);
                    } else {
                        g.drawImage(cellImage, x, y, 20);
                        MainCanvas.drawText(g, altFont, 0, itemIds[i], scratchRect, align);
                    }
                    // Season setup (192938047) spaces its cards 34 px apart, the same gap as the
                    // two arrow rows drawSeasonSetup draws at y 125 and 159; other card menus use
                    // 14 px.
                    if (context == 192938047)
                        y += 34;
                    else
                        y += 14;
                }
                delay += 20;
            }
        }
    }

    public static final void toggleSound() {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        // Bit 4 is the sound flag read by initOptions, and bit 8 the vibration flag.
        Config.flags ^= 4;
        // Plays the track right after the flip, whatever the new value of the bit.
        MidiPlayer.playTrack(5111811);
    }

    public static final void toggleVibration() {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        // Flips the vibration bit and vibrates for 200 whatever the new value.
        Config.flags ^= 8;
        GameController.vibrate(200);
    }

    /**
     * Starts background task 3 with the overlay shown. updateStartup waits for taskFinished.
     */
    public static final void initStartup() {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        // Marking the task started keeps updateStartup from launching a second one.
        taskStarted = true;
        new TaskThread(3, 200);
        transitioning = true;
    }

    /**
     * Waits for the startup task; the soft key appears only once no task is running or the task
     * has finished.
     */
    public static final void updateStartup(long elapsed) {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        if (!stateInitialized && (!taskStarted || taskFinished)) {
            MainCanvas.setSoftKey(192937998, 4);
            needsRepaint = true;
            stateInitialized = true;
        }
        int result;
        switch (result = pollInput()) {
            case 1:
            case 4:
                // Acts only on the soft key labelled 192937998 or on fire, and never while the
                // task is still running.
                if (MainCanvas.softKeyLabel != 192937998 && result != 4 || taskStarted && !taskFinished)
                    break;
                transitioning = true;
                showTransition = true;
                MainCanvas.clearSoftKeys();
                stateInitialized = false;
                // Without a task the press starts one; after the task has finished the same press
                // quits the midlet.
                if (!taskStarted) {
                    taskStarted = true;
                    new TaskThread(3, 200);
                    break;
                }
                if (taskFinished)
                    NFLMidlet.instance.quit();
                break;
            default:
                break;
        }
        // setState repeats on each tick while loadComplete holds, but from the next tick stateStep
        // is 2 and this update no longer runs.
        if (loadComplete)
            setState(1);
        if (taskFinished) {
            transitioning = false;
            needsRepaint = true;
        }
    }

    /**
     * Nothing is drawn in state 0; this only clears the repaint request.
     */
    public static final void drawStartup(Graphics g) {
        if (integrityKey3 != SplashCanvas.keyTable[3])
            return;
        needsRepaint = false;
    }

    /**
     * Loads the layout, fonts and data tables once, then the league and saved settings, and sets
     * loadComplete last. If TaskThread.isCancelled reports true after the layout is built it
     * returns early with initialized already set.
     */
    public static final void loadGameData() {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        if (initialized)
            return;
        initialized = true;
        // List area starts 48 px below the top of the screen and leaves 11 px at the bottom.
        scratchRect.setBounds(MainCanvas.screenRect.left, MainCanvas.screenRect.top + 48, MainCanvas.screenRect.width, MainCanvas.screenRect.height - 48 - 11);
        initLayout(scratchRect, MainCanvas.fonts);
        if (TaskThread.isCancelled())
            return;
        optionFont = new FontRenderer(3014659, 16777215);
        try {
            DataInputStream in = ResourceLoader.openStream(3014657);
            // Each table starts with a short count followed by that many values of the width
            // chosen by the table index.
            for (int j = 0; j < 34; j++) {
                short count = in.readShort();
                dataTables[j] = new int[count];
                for (int i = 0; i < count; i++) {
                    if (j <= 14)
                        dataTables[j][i] = in.readUnsignedByte();
                    else if (j <= 16)
                        dataTables[j][i] = in.readByte();
                    else if (j <= 27)
                        dataTables[j][i] = in.readShort();
                    else
                        dataTables[j][i] = in.readInt();
                }
            }
            sqrtTable = dataTables[0];
            directionTable = dataTables[1];
            GameController.runScripts = dataTables[2];
            GameController.standScripts = dataTables[3];
            GameController.getUpScripts = dataTables[4];
            GameController.pushScripts = dataTables[5];
            GameController.fallScripts = dataTables[6];
            GameController.grappleScripts = dataTables[7];
            GameController.shoveScripts = dataTables[8];
            GameController.collisionScripts = dataTables[10];
            GameController.swatScripts = dataTables[11];
            GameController.jukeScripts = dataTables[12];
            GameController.handoffScripts = dataTables[13];
            GameController.shuffleScripts = dataTables[14];
            RecIndicator.offsets = dataTables[15];
            Playbook.buttonOffsets = dataTables[16];
            dirX = dataTables[17];
            dirY = dataTables[18];
            PlayerUnit.walkFrames = dataTables[19];
            PlayerUnit.runFrames = dataTables[20];
            PlayerUnit.speedScale = dataTables[21];
            PlayerUnit.normalScale = dataTables[22];
            PlayerUnit.boostScale = dataTables[23];
            PlayerUnit.dodgeFrames = dataTables[24];
            PlayerUnit.tackleFrames = dataTables[25];
            PlayerUnit.diveFrames = dataTables[26];
            PlayerUnit.staminaRates = dataTables[27];
            PlayerUnit.pushOffsetX = dataTables[28];
            PlayerUnit.pushOffsetZ = dataTables[29];
            PlayerUnit.dirOffsetX = dataTables[30];
            PlayerUnit.dirOffsetY = dataTables[31];
            SpriteAnimator.xOffsets = dataTables[32];
            SpriteAnimator.yOffsets = dataTables[33];
            // 147 animation scripts follow, each a short count and that many shorts.
            for (int i = 0; i < 147; i++) {
                short count = in.readShort();
                SpriteAnimator.scripts[i] = new short[count];
                for (int j = 0; j < count; j++)
                    SpriteAnimator.scripts[i][j] = in.readShort();
            }
            // Then one length-prefixed byte list per arrowOffsets entry, read into the existing
            // arrays, which must be long enough for that length.
            for (int i = 0; i < Playbook.arrowOffsets.length; i++) {
                short listLen = in.readShort();
                in.readFully(Playbook.arrowOffsets[i], 0, listLen);
            }
            in.close();
            DataInputStream playIn = ResourceLoader.openStream(3211264);
            int offset = 0;
            for (int i = 0; i < 6; i++) {
                // Each section begins with a 2-byte length. The offset skips that length, so
                // groupOffsets points at the data. Entries are 8 bytes, so a length of 80 gives 10
                // plays.
                offset += 2;
                Playbook.groupOffsets[i] = offset;
                short listLen = playIn.readShort();
                Playbook.groupSizes[i] = listLen / 8;
                // Example: lengths 80 and 40 give offsets 2 and 84 with sizes 10 and 5.
                offset += listLen;
                playIn.skipBytes(listLen);
            }
            playIn.close();
        } catch (Exception e) {
        }
        // Runs whether or not the stream reads above failed; a read failure leaves the tables read
        // so far set and the rest null.
        League.loadLeague();
        try {
            // If loading settings throws, the five record stores are cleared and the load runs
            // once more; a second failure propagates to the caller.
            Config.load();
        } catch (Exception e) {
            ResourceLoader.clearStore(65536);
            ResourceLoader.clearStore(65537);
            ResourceLoader.clearStore(65538);
            ResourceLoader.clearStore(65539);
            ResourceLoader.clearStore(65540);
            Config.load();
        }
        ImageCache.allocate();
        loadComplete = true;
    }

    /**
     * Builds the main menu for the current game state and starts the tickers.
     */
    public static final void initMainMenu() {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        Config.setTeams(Config.homeTeam, Config.awayTeam);
        // Length is seven fixed slots, slot 0 included, plus one when hasFlag(98304) is false and
        // one when moreGamesType is not off. Example: no game and off give 8 slots and an item
        // count of 7.
        int len = 6;
        if (!Config.hasFlag(98304))
            len++;
        len++;
        if (moreGamesType != null && !moreGamesType.equals("off"))
            len++;
        int i = 0;
        menuItems = new int[len];
        for (int j = 0; j < len; j++)
            menuItems[j] = -1;
        menuItems[i++] = 0;
        menuItems[i++] = 192938011;
        menuItems[i++] = 192938013;
        if (!Config.hasFlag(98304))
            menuItems[i++] = 192938014;
        menuItems[i++] = 192938117;
        menuItems[i++] = 192938012;
        menuItems[i++] = 192938016;
        menuItems[i++] = 192938023;
        if (moreGamesType != null && !moreGamesType.equals("off"))
            menuItems[i] = 192938026;
        highlightActive = true;
        // With hasFlag(98304) slot 0 gets one of three IDs chosen by flags 32768 and 65536 and
        // every slot is selectable; otherwise slot 0 stays hidden and itemCount is one less.
        if (Config.hasFlag(98304)) {
            itemCount = menuItems.length;
            menuIsFull = true;
            if (Config.hasFlag(32768)) {
                if (Config.hasFlag(65536))
                    menuItems[0] = 192938010;
                else
                    menuItems[0] = 192938009;
            } else {
                menuItems[0] = 192938008;
            }
        } else {
            itemCount = menuItems.length - 1;
            menuIsFull = false;
        }
        transitioning = false;
        needsRepaint = true;
        tossPhase = 0;
        showTicker = true;
        // Ticker widths are measured in their fonts; a width of 0 falls back to 10.
        nameTickerWidth = headerFont.textWidth(Team.textChars, League.teams[Config.favoriteTeam].textOffset,
                League.teams[Config.favoriteTeam].textLength);
        cityTickerWidth = font.textWidth(Team.textChars, League.teams[Config.favoriteTeam].infoOffset,
                League.teams[Config.favoriteTeam].infoLength);
        if (nameTickerWidth == 0)
            nameTickerWidth = 10;
        if (cityTickerWidth == 0)
            cityTickerWidth = 10;
        restartSecondFade();
        NFLMidlet.resetState();
    }

    public static final void updateMainMenu(long elapsed) {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        // While a TaskThread is running (the save after a match), the menu shows the overlay and
        // ignores input. Once it ends, exitMatch is run a single time, because resourcesReady
        // was cleared.
        if (TaskThread.current != null) {
            transitioning = true;
            needsRepaint = false;
            showBackdrop = true;
            resourcesReady = false;
            return;
        }
        if (!resourcesReady)
            exitMatch();
        transitioning = false;
        needsRepaint = true;
        showBackdrop = false;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938005, 4);
            MainCanvas.setSoftKey(192938015, 7);
            stateInitialized = true;
        }
        // A soft key other than 192938005 asks confirmation action 0; 192938005 falls through and
        // selects the row under the cursor, like fire.
        switch (pollInput()) {
            case 0:
            case 2:
            case 3:
                needsRepaint = true;
                break;
            case 1:
                if (MainCanvas.softKeyLabel != 192938005) {
                    showConfirm(192937995, 0);
                    break;
                }
            case 4:
                // The +1 maps the cursor past the hidden slot 0 when menuIsFull is false.
                switch (menuItems[cursor + (menuIsFull ? 0 : 1)]) {
                    case 192938008:
                    case 192938010:
                        // Prepares the match and goes to the loading screen; the second fade out
                        // makes the switch wait for it too.
                        Config.prepareMatch();
                        Playbook.newMatch = true;
                        setState(13);
                        startSecondFadeOut();
                        break;
                    case 192938009:
                        // Flag 32 chooses between the matchup screen and the standings.
                        if (Config.hasFlag(32)) {
                            setState(14);
                            break;
                        }
                        setState(16);
                        break;
                    case 192938011:
                        // With a game already running, starting a new one asks for confirmation
                        // first (actions 1 and 2 in updateConfirm).
                        if (menuIsFull) {
                            showConfirm(Config.hasFlag(32768) ? 192938075 : 192938079, 1);
                            break;
                        }
                        // Flag 256 is cleared before season setup; updateTeamSelect, updateMatchup
                        // and confirmTeams test it.
                        Config.setFlag(256, false);
                        setState(17);
                        break;
                    case 192938012:
                        setState(6);
                        break;
                    case 192938013:
                        System.out.println("EXHIBITION");
                        if (menuIsFull) {
                            showConfirm(Config.hasFlag(32768) ? 192938075 : 192938079, 2);
                            break;
                        }
                        League.setupExhibition();
                        setState(12);
                        break;
                    case 192938014:
                        playNow();
                        break;
                    case 192938016:
                        setState(5);
                        break;
                    case 192938023:
                        setState(33);
                        break;
                    case 192938026:
                        setState(34);
                        break;
                    case 192938117:
                        setState(32);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The menu repaints every tick once no task is running.
        needsRepaint = true;
    }

    /**
     * Starts a match from the title or menu: with hasFlag(98304) the existing game is prepared,
     * otherwise League sets up a quick game, and the loading screen follows.
     */
    public static final void playNow() {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        System.out.println("PLAY NOW");
        if (Config.hasFlag(98304)) {
            Config.prepareMatch();
            Playbook.newMatch = true;
            Config.setTeams(Config.homeTeam, Config.awayTeam);
        } else {
            League.setupQuickGame();
        }
        setState(13);
        startSecondFadeOut();
    }

    public static final void drawMainMenu(Graphics g) {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        // Skips the frame unless a repaint was asked for; slot 0 is left out when menuIsFull is
        // false.
        if (!needsRepaint)
            return;
        drawMenu(g, menuItems, menuIsFull ? 0 : 1, 192937985, 3);
    }

    public static final void exitMainMenu() {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        // Turns the tickers off so later screens that call drawBackground show none.
        showTicker = false;
    }

    /**
     * Lays out confirmTextId in a frame inset 10 px. Actions not handled in updateConfirm return to
     * the main menu.
     */
    public static final void initConfirm() {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        scratchRect.setBounds(10, 10, MainCanvas.screenRect.width - 20, MainCanvas.screenRect.height - 20);
        MainCanvas.layoutText(confirmTextId, font, scratchRect, 3);
        returnState = 3;
        transitioning = false;
        needsRepaint = true;
    }

    /**
     * Handles the confirmation screen: the soft key labelled 192938044 or fire runs the action for
     * confirmAction, and the other soft key runs its cancel path.
     */
    public static final void updateConfirm(long elapsed) {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        // Repaint follows whether the text scrolled; the first tick forces one.
        needsRepaint = MainCanvas.scrollText(4);
        if (stateTicks == 1)
            needsRepaint = true;
        // The first pass only assigns soft keys and returns, so input on that tick is ignored.
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938044, 4);
            MainCanvas.setSoftKey(192938045, 3);
            stateInitialized = true;
            return;
        }
        if (pollInput() == 1 || pollInput() == 4) {
            if (MainCanvas.softKeyLabel == 192938044 || pollInput() == 4) {
                switch (confirmAction) {
                    case 0:
                        // Action 0 starts task 1.
                        new TaskThread(1, 200);
                        break;
                    case 1:
                        // Actions 1 and 2 clear the game-in-progress flags and free match
                        // resources; 1 then resets and saves the season and opens season setup, 2
                        // sets up an exhibition and opens team select.
                        Config.setFlag(98304, false);
                        releaseMatchResources();
                        League.resetSeason();
                        Config.saveSeason();
                        setState(17);
                        break;
                    case 2:
                        Config.setFlag(98304, false);
                        releaseMatchResources();
                        League.setupExhibition();
                        setState(12);
                        break;
                    case 3:
                        Config.resetStats();
                        setState(6);
                        break;
                    case 5: {
                        showTransition = false;
                        String url = NFLMidlet.instance.getAppProperty("MoreGames_WAP_URI");
                        try {
                            NFLMidlet.instance.platformRequest(url);
                        } catch (ConnectionNotFoundException e) {
                            System.out.println("Exception: " + e.toString());
                        } catch (NullPointerException e) {
                            System.out.println("Exception: " + e.toString());
                        }
                        new TaskThread(1, 200);
                        break;
                    }
                    case 6:
                        // Action 6 points every slot of every team back at itself: field 0 takes
                        // the slot's own index from field 2 and field 1 the owning team.
                        for (byte team = 0; team < League.teamCount; team++) {
                            for (byte slot = 0; slot < 48; slot++) {
                                PlayData.assignments[team][slot][0] = PlayData.assignments[team][slot][2];
                                PlayData.assignments[team][slot][1] = team;
                            }
                        }
                        Config.setTeams(Config.homeTeam, Config.awayTeam);
                        Config.saveRosterEdits();
                        setState(32);
                        break;
                    case 7:
                        // Action 7 rebuilds each team's 48 slots in order of field 2, so slot s
                        // receives the entry whose field 2 is s. Example: an entry at index 5 with
                        // field 2 = 0 moves to slot 0; a slot with no match stays all zeros.
                        for (byte team = 0; team < League.teamCount; team++) {
                            byte[][] sorted = new byte[48][3];
                            for (byte slot = 0; slot < 48; slot++) {
                                for (byte other = 0; other < 48; other++) {
                                    if (PlayData.assignments[team][other][2] == slot) {
                                        sorted[slot][0] = PlayData.assignments[team][other][0];
                                        sorted[slot][1] = PlayData.assignments[team][other][1];
                                        sorted[slot][2] = PlayData.assignments[team][other][2];
                                        break;
                                    }
                                }
                            }
                            for (byte slot = 0; slot < 48; slot++) {
                                PlayData.assignments[team][slot][0] = sorted[slot][0];
                                PlayData.assignments[team][slot][1] = sorted[slot][1];
                                PlayData.assignments[team][slot][2] = sorted[slot][2];
                            }
                        }
                        Config.setTeams(Config.homeTeam, Config.awayTeam);
                        Config.saveRosterEdits();
                        setState(32);
                        break;
                    case 8:
                        // Action 8 saves the edits after rebuilding the lineups with the team the
                        // trade screen started on.
                        Config.setTeams(originalTeam, Config.awayTeam);
                        Config.saveRosterEdits();
                        setState(32);
                        break;
                    case 9:
                        Config.saveRosterEdits();
                        setState(32);
                        break;
                    default:
                        break;
                }
                return;
            }
            // Cancel returns to the screen that asked: 3 goes to the info menu, roster actions to
            // the rosters menu, anything else to the main menu.
            switch (confirmAction) {
                case 3:
                    setState(6);
                    return;
                case 6:
                case 7:
                    setState(32);
                    return;
                case 8:
                    // Cancelling a roster edit reloads the saved edits, or the default rosters
                    // when no record exists.
                    PlayData.dataReady = false;
                    Config.setTeams(Config.homeTeam, Config.awayTeam, true);
                    setState(32);
                    return;
                case 9:
                    PlayData.dataReady = false;
                    Config.setTeams(Config.homeTeam, Config.awayTeam);
                    setState(32);
                    return;
                default:
                    setState(3);
                    break;
            }
        }
    }

    public static final void drawConfirm(Graphics g) {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        needsRepaint = false;
        drawBackground(g, true, true);
        MainCanvas.drawLayoutText(g, 16777215, 17, true);
    }

    /**
     * On its first tick it only clears the overlay and returns, so the soft key and scrolling
     * start on the next tick.
     */
    public static final void updateTextScreen(long elapsed) {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        if (transitioning) {
            transitioning = false;
            needsRepaint = true;
            return;
        }
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938029, 2);
            stateInitialized = true;
        }
        // Repaint follows the text scroll; the soft key labelled 192938029 goes to returnState.
        needsRepaint = MainCanvas.scrollText(4);
        if (pollInput() == 1 && MainCanvas.softKeyLabel == 192938029)
            setState(returnState);
    }

    public static final void drawTextScreen(Graphics g) {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        needsRepaint = false;
        drawBackground(g, true, true);
        MainCanvas.drawLayoutText(g, 16777215, 17, true);
    }

    /**
     * Setting showTransition here makes the next state show the overlay on its first frame instead
     * of after the 95 delta wait, since enterState also sets transitioning.
     */
    public static final void exitTextScreen() {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        messageChars = null;
        showTransition = true;
        NFLMidlet.resetState();
    }

    /**
     * Reads the whole text resource into a new buffer sized by getSize and lays it out in a box 15
     * px in from each side, starting 58 px down and 84 px shorter than the screen.
     */
    public static final void showTextResource(int textResId) {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        int length;
        messageChars = new char[length = ResourceLoader.getSize(textResId)];
        ResourceLoader.readCharsFrom(textResId, messageChars, 0, length);
        scratchRect.setBounds(15, 58, MainCanvas.screenRect.width - 30, MainCanvas.screenRect.height - 84);
        MainCanvas.layoutText(messageChars, 0, length, font, scratchRect, 0);
    }

    /**
     * Each text screen sets returnState, the state its back key returns to.
     */
    public static final void initControls() {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        showTextResource(55);
        returnState = 6;
    }

    public static final void initHowToPlay() {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        showTextResource(52);
        returnState = 6;
    }

    public static final void initAbout() {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        showTextResource(53);
        returnState = 3;
    }

    /**
     * Builds four or five rows: sound, vibration, the 8192 setting, a row shown only when
     * subscriptionEnabled is 1, and the row opening the favourite team screen. Each toggle row
     * takes the ID matching its current flag.
     */
    public static final void initOptions() {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        int len = 3;
        len++;
        if (NFLMidlet.subscriptionEnabled == 1)
            len++;
        optionItems = new int[len];
        itemCount = optionItems.length;
        for (int i = 0; i < itemCount; i++)
            optionItems[i] = -1;
        highlightActive = true;
        System.out.println("OPTIONS MENU LEN = " + itemCount);
        transitioning = false;
        needsRepaint = true;
        restartSecondFade();
        NFLMidlet.resetState();
        int i = 0;
        int id = 192938017;
        // Example: with bit 4 clear the first row shows 192938018 instead of 192938017.
        if (!Config.hasFlag(4)) {
            System.out.println("SOUND IS OFF!");
            id = 192938018;
        }
        optionItems[i++] = id;
        id = 192938027;
        if (!Config.hasFlag(8))
            id = 192938028;
        optionItems[i++] = id;
        id = 192938104;
        if (!Config.hasFlag(8192))
            id = 192938105;
        optionItems[i++] = id;
        id = 192938003;
        if (NFLMidlet.subscriptionEnabled == 1) {
            optionItems[i++] = id;
        }
        optionItems[i] = 192938125;
    }

    /**
     * Input 0 returns without repainting; every select path falls through into case 2 and
     * repaints.
     */
    public static final void updateOptions(long elapsed) {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938029, 2);
            MainCanvas.setSoftKey(192938004, 4);
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                // Back saves options. If returnToMatch is set it goes straight to the match,
                // otherwise to the menu. Any other soft key falls through to select.
                if (MainCanvas.softKeyLabel == 192938029) {
                    Config.saveSettings();
                    if (returnToMatch) {
                        returnToMatch = false;
                        Config.prepareMatch();
                        Playbook.newMatch = true;
                        setState(13);
                        startSecondFadeOut();
                        return;
                    }
                    setState(3);
                    return;
                }
            case 3:
            case 4:
                // Each toggle flips its Config bit, saves at once and swaps the row to its other
                // ID.
                switch (optionItems[cursor]) {
                    // This row calls the midlet's shutdownServices.
                    case 192938003:
                        NFLMidlet.shutdownServices();
                        break;
                    case 192938017:
                    case 192938018:
                        toggleSound();
                        Config.saveSettings();
                        if (optionItems[cursor] == 192938017) {
                            optionItems[cursor] = 192938018;
                            break;
                        }
                        optionItems[cursor] = 192938017;
                        break;
                    case 192938027:
                    case 192938028:
                        toggleVibration();
                        Config.saveSettings();
                        if (optionItems[cursor] == 192938027) {
                            optionItems[cursor] = 192938028;
                            break;
                        }
                        optionItems[cursor] = 192938027;
                        break;
                    case 192938104:
                    case 192938105:
                        Config.flags ^= 0x2000;
                        Config.saveSettings();
                        if (optionItems[cursor] == 192938104) {
                            optionItems[cursor] = 192938105;
                            break;
                        }
                        optionItems[cursor] = 192938104;
                        break;
                    case 192938125:
                        setState(35);
                        break;
                    default:
                        break;
                }
            case 2:
                needsRepaint = true;
                break;
            default:
                break;
        }
    }

    /**
     * Draws the rows 12 px lower and 3 px taller than the shared layout, then restores
     * layoutRects[4] because other screens read it.
     */
    public static final void drawOptions(Graphics g) {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        layoutRects[4].top += 12;
        layoutRects[4].height += 3;
        drawMenu(g, optionItems, 0, 192938016, 3);
        layoutRects[4].top -= 12;
        layoutRects[4].height -= 3;
    }

    public static final void initInfoMenu() {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        highlightActive = true;
        activeMenu = infoMenuIds;
        itemCount = activeMenu.length;
        transitioning = false;
        needsRepaint = true;
        restartSecondFade();
        NFLMidlet.resetState();
    }

    /**
     * Back returns to the main menu, or straight to match loading when returnToMatch is set;
     * select opens the screen for the row under the cursor.
     */
    public static final void updateInfoMenu(long elapsed) {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938005, 4);
            MainCanvas.setSoftKey(192938029, 2);
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (MainCanvas.softKeyLabel == 192938029) {
                    if (returnToMatch) {
                        returnToMatch = false;
                        Config.prepareMatch();
                        Playbook.newMatch = true;
                        setState(13);
                        startSecondFadeOut();
                        return;
                    }
                    setState(3);
                    return;
                }
            case 4:
                switch (activeMenu[cursor]) {
                    // 192938021 opens state 10, 192938031 the records, 192938032 state 9, and
                    // 192938022 asks confirmation action 3 before resetting stats.
                    case 192938021:
                        setState(10);
                        return;
                    case 192938022:
                        showConfirm(192938043, 3);
                        return;
                    case 192938031:
                        setState(8);
                        return;
                    case 192938032:
                        setState(9);
                        return;
                    case 192938117:
                        setState(32);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
            case 3:
                needsRepaint = true;
                return;
            default:
                break;
        }
    }

    /**
     * Same temporary row shift as drawOptions.
     */
    public static final void drawInfoMenu(Graphics g) {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        layoutRects[4].top += 12;
        layoutRects[4].height += 3;
        drawMenu(g, activeMenu, 0, 192938012, 3);
        layoutRects[4].top -= 12;
        layoutRects[4].height -= 3;
    }

    public static final void initRecords() {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        // Display only: no highlight and six rows, so pollInput scrolls the window.
        highlightActive = false;
        itemCount = recordsMenuIds.length;
        transitioning = false;
        needsRepaint = true;
    }

    public static final void updateRecords(long elapsed) {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938029, 2);
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (MainCanvas.softKeyLabel == 192938029)
                    setState(6);
                break;
            case 2:
            case 3:
            case 4:
                needsRepaint = true;
                return;
            default:
                break;
        }
    }

    /**
     * Labels on the six rows, then values on the same rows with alignment 8. Losses are games
     * minus wins and ties; 10 games, 6 wins and 1 tie give 3.
     */
    public static final void drawRecords(Graphics g) {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        drawMenu(g, recordsMenuIds, 0, 192938036, 4);
        int gp = Config.totalGames;
        int w = Config.totalWins;
        int t = Config.totalTies;
        drawText(g, 0, Integer.toString(gp), 8);
        drawText(g, 1, Integer.toString(w), 8);
        drawText(g, 2, Integer.toString(gp - (w + t)), 8);
        // With no games the three averages show text 192938058 instead of dividing by 0.
        if (gp == 0) {
            for (int i = 3; i < 6; i++)
                drawText(g, i, 192938058, 8);
        } else {
            // Integer percentages: 7 wins in 10 games gives 70.
            drawText(g, 3, Integer.toString(w * 100 / gp), 8);
            drawText(g, 4, Integer.toString(Config.totalPointsFor / gp), 8);
            drawText(g, 5, Integer.toString(Config.totalPointsAgainst / gp), 8);
        }
    }

    /**
     * Prepares the next season game when flag 32768 is set, then saves the season.
     */
    public static final void initMatchup() {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        highlightActive = false;
        itemCount = 5;
        transitioning = false;
        needsRepaint = true;
        if (Config.hasFlag(32768))
            League.prepareSeasonGame();
        Config.saveSeason();
    }

    /**
     * Soft key 192938046 or fire goes to the coin toss. Back goes to team select under flag 256,
     * to the main menu or standings (chosen by flag 32) during a season with games played, and to
     * team select otherwise.
     */
    public static final void updateMatchup(long elapsed) {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938046, 4);
            MainCanvas.setSoftKey(192938029, 2);
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (MainCanvas.softKeyLabel == 192938046) {
                    setState(21);
                    return;
                }
                if (MainCanvas.softKeyLabel == 192938029) {
                    if (Config.hasFlag(256)) {
                        setState(12);
                        return;
                    }
                    if (Config.hasFlag(32768) && Config.seasonGames > 0) {
                        if (Config.hasFlag(32)) {
                            setState(3);
                            return;
                        }
                        setState(16);
                        return;
                    }
                    setState(12);
                }
                break;
            case 4:
                needsRepaint = true;
                setState(21);
                return;
            default:
                break;
        }
    }

    /**
     * Row 0 holds the human's team, row 2 text 192938074 and row 4 the other team.
     */
    public static final void drawMatchup(Graphics g) {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return;
        drawBackground(g, true, true);
        int team1 = humanIsHome ? Config.homeTeam : Config.awayTeam;
        int team2 = humanIsHome ? Config.awayTeam : Config.homeTeam;
        drawChars(g, 0, Team.textChars, League.teams[team1].textOffset, League.teams[team1].textLength,
                4);
        drawText(g, 2, 192938074, 1);
        drawChars(g, 4, Team.textChars, League.teams[team2].textOffset, League.teams[team2].textLength,
                8);
    }

    /**
     * Sets up the coin toss. tossPhase keeps 2 or 3 from an earlier visit, so coming back skips
     * the toss. The base y is the image centred, in fixed point with 8 fractional bits.
     */
    public static final void initCoinToss() {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        highlightActive = false;
        itemCount = 7;
        transitioning = false;
        needsRepaint = true;
        coinImage = ResourceLoader.loadImage(59);
        coinFrameData = ResourceLoader.readBytes(58, 0, 0);
        coinFrame = 0;
        if (tossPhase != 2 && tossPhase != 3)
            tossPhase = 0;
        // Example: halfHeight 160 and a 40 px tall strip give (160 - 20) << 8 = 35840; the
        // subtraction binds before the shift.
        coinStartY = coinY = MainCanvas.halfHeight - (coinImage.getHeight() >> 1) << 8;
        coinVelocity = 0;
        Config.setFlag(16384, false);
    }

    /**
     * Runs the toss by tossPhase: picking a call, flying the coin, then choosing after landing.
     */
    public static final void updateCoinToss(long elapsed) {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        switch (tossPhase) {
            case 0:
                // The coin spins through its ten frames while waiting for the call.
                if (++coinFrame == 10)
                    coinFrame = 0;
                if (!stateInitialized) {
                    MainCanvas.setSoftKey(192938029, 7);
                    MainCanvas.setSoftKey(192938116, 4);
                    stateInitialized = true;
                }
                switch (pollInput()) {
                    case 1:
                        if (MainCanvas.softKeyLabel == 192938029) {
                            setState(14);
                            break;
                        }
                    case 4:
                        // Launch: landing frame from bit 0x80 of randomPositive, upward speed 7680
                        // (30 px per tick), and soft keys rebuilt for the next phase.
                        landingFrame = (GameController.randomPositive() & 0x80) != 0 ? (byte) 7 : (byte) 2;
                        coinVelocity = 7680;
                        tossPhase++;
                        MainCanvas.clearSoftKeys();
                        stateInitialized = false;
                        break;
                    case 2:
                        callHeads = !callHeads;
                        break;
                    default:
                        break;
                }
                needsRepaint = true;
                return;
            case 1:
                // Trace from speed 7680: the first tick leaves 5888 and lifts the coin 23 px, then
                // 4096, 2304 and 512, and from the fifth tick (-1280) it falls.
                if (coinY < coinTargetY) {
                    coinVelocity -= 1792;
                    coinY -= coinVelocity;
                    // On passing the target the speed reverses at a quarter and the coin is put 1
                    // unit (1/256 px) above the target. Example: speed -8000 becomes 2000 and
                    // bounces; once the bounce speed is 512 (2 px per tick) or less the coin
                    // settles on the target.
                    if (coinY >= coinTargetY) {
                        coinVelocity = -(coinVelocity >> 2);
                        coinY -= 1 + (coinY - coinTargetY);
                        if (coinVelocity <= 512) {
                            coinY = coinTargetY;
                            coinVelocity = 0;
                        }
                    }
                }
                // The frame keeps cycling while the coin is above its start height or not yet on
                // the target frame, so it lands showing landingFrame.
                if ((coinY <= coinStartY || coinFrame != landingFrame) && ++coinFrame == 10)
                    coinFrame = 0;
                if (coinFrame == landingFrame && coinY == coinTargetY) {
                    // The human wins when the landed side matches the call in callHeads. Frame 2
                    // pairs with callHeads false and frame 7 with true.
                    if (landingFrame == 2) {
                        if (callHeads)
                            tossPhase = 3;
                        else
                            tossPhase = 2;
                    } else if (callHeads) {
                        tossPhase = 2;
                    } else {
                        tossPhase = 3;
                    }
                }
                // The choice bit starts set on the landing tick when the phase is 2; phase 2 lets
                // up and down flip it.
                if (tossPhase == 2)
                    Config.flags |= 0x4000;
                needsRepaint = true;
                return;
            case 2:
            case 3:
                // After landing, the soft key labelled 192938029 returns to the matchup; 192938046
                // or fire sets first possession and goes to loading.
                if (!stateInitialized) {
                    MainCanvas.setSoftKey(192938029, 2);
                    MainCanvas.setSoftKey(192938046, 4);
                    stateInitialized = true;
                }
                switch (pollInput()) {
                    case 1:
                        if (MainCanvas.softKeyLabel == 192938029) {
                            setState(14);
                            return;
                        }
                        if (MainCanvas.softKeyLabel != 192938046)
                            return;
                        break;
                    case 2:
                        if (tossPhase == 2) {
                            Config.flags ^= 0x4000;
                            needsRepaint = true;
                            return;
                        }
                        return;
                    case 4:
                        break;
                    default:
                        return;
                }
                // Bit 16384 is the human's choice in phase 2. initCoinToss clears it, so a lost
                // toss gives firstPossession 1.
                Config.firstPossession = Config.hasFlag(16384) ? 0 : 1;
                setState(13);
                startSecondFadeOut();
                break;
            default:
                break;
        }
    }

    public static final void drawCoinToss(Graphics g) {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        // Each frame record is 6 bytes. Byte 0 is the frame's left x in the strip, byte 2 its
        // right x, and byte 4 the anchor offset from centerX. coinFrame runs from 0 to 9.
        int base = coinFrame * 6;
        int frameX = coinFrameData[base] & 0xff;
        int frameW = (coinFrameData[base + 2] & 0xff) - frameX;
        int height = coinImage.getHeight();
        int anchorX = coinFrameData[base + 4] & 0xff;
        int y = slideY(coinY >> 8, fadeAlpha);
        drawBackground(g, true, true);
        switch (tossPhase) {
            case 0:
                highlightActive = true;
                // The highlight sits on row 1 or 2 to show the current call.
                cursor = callHeads ? 1 : 2;
                drawSelection(g);
                drawText(g, 0, 192938106, 1);
                drawText(g, 1, 192938107, 1);
                drawText(g, 2, 192938108, 1);
                break;
            case 2:
                highlightActive = true;
                cursor = Config.hasFlag(16384) ? 1 : 2;
                drawSelection(g);
                drawText(g, 0, 192938109, 1);
                drawText(g, 1, 192938111, 1);
                drawText(g, 2, 192938110, 1);
                break;
            case 3:
                highlightActive = false;
                // In phase 3 both rows start with the away team's short name.
                drawText(g, 0, Config.awayTeamInfo.getShortName() + ResourceLoader.readString(192938112), 1);
                drawText(g, 1, Config.awayTeamInfo.getShortName() + ResourceLoader.readString(192938113), 1);
                break;
            default:
                break;
        }
        // The clip shows frameW px of the strip; shifting the image left by frameX puts that frame
        // inside the clip. Example: frameX 30, right edge 50 and anchor 10 give a 20 px clip at
        // centerX - 10 with the image at centerX - 40.
        g.setClip(MainCanvas.centerX - anchorX, y + 20, frameW, height);
        g.drawImage(coinImage, MainCanvas.centerX - (frameX + anchorX), y + 20, 20);
    }

    public static final void exitCoinToss() {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        coinFrameData = null;
        coinImage = null;
        NFLMidlet.resetState();
    }

    /**
     * Counts lineup entries with an id of 0 or more as rows, restores the saved cursor and scroll,
     * and starts the second fade out, so a state change in the next few ticks waits for it.
     */
    public static final void initRoster() {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        highlightActive = true;
        itemCount = 0;
        for (int i = 0; i < 48; i++) {
            System.out.println("" + i + ". Player ID: " + League.lineups[0][i].id);
            if (League.lineups[0][i].id >= 0)
                itemCount++;
        }
        transitioning = false;
        needsRepaint = true;
        startSecondFadeOut();
        cursor = savedRosterCursor;
        scrollOffset = savedRosterScroll;
    }

    public static final void updateRoster(long elapsed) {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938087, 4);
            MainCanvas.setSoftKey(192938029, 2);
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (MainCanvas.softKeyLabel != 192938087) {
                    savedRosterScroll = 0;
                    savedRosterCursor = 0;
                    setState(32);
                } else {
                    // rosterSelection is set by drawRoster to the roster index on the cursor
                    // row. Select uses it, so a frame must have been drawn first.
                    selectedRating = League.lineups[0][rosterSelection];
                    // The cursor is saved after setState because the switch happens later, in
                    // paint.
                    setState(20);
                    savedRosterCursor = cursor;
                    savedRosterScroll = scrollOffset;
                }
                restartSecondFade();
                break;
            case 2:
            case 3:
                needsRepaint = true;
                return;
            case 4:
                selectedRating = League.lineups[0][rosterSelection];
                setState(20);
                savedRosterCursor = cursor;
                savedRosterScroll = scrollOffset;
                return;
            default:
                break;
        }
    }

    /**
     * Rows advance with every one of the 48 entries, so rosterSelection ends equal to the cursor;
     * drawText skips rows outside the window.
     */
    public static final void drawRoster(Graphics g) {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        drawBackground(g, true, false);
        scratchRect.setBounds(layoutRects[1].left, slideY(layoutRects[1].top, fadeAlpha), layoutRects[1].width,
                layoutRects[1].height);
        MainCanvas.drawText(g, font, 16777215, Config.homeTeamInfo.getShortName(), layoutRects[1], 3);
        int row = 0;
        for (int item = 0; item < 48; item++) {
            PlayerRatings p = League.lineups[0][item];
            drawText(g, row, League.positionNames[p.position], 4);
            drawText(g, row, p.getName(), 8);
            if (row == cursor)
                rosterSelection = item;
            row++;
        }
    }

    /**
     * Same setup as initRoster, with no swap pending or made.
     */
    public static final void initDepthChart() {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        swapMade = false;
        highlightActive = true;
        itemCount = 0;
        for (int i = 0; i < 48; i++) {
            if (League.lineups[0][i].id >= 0)
                itemCount++;
        }
        transitioning = false;
        needsRepaint = true;
        startSecondFadeOut();
        cursor = savedDepthCursor;
        scrollOffset = savedDepthScroll;
        swapIndex = -1;
    }

    /**
     * The first call marks the cursor row; the second swaps the two home-team assignment entries
     * only when both lineup rows share a position, then clears the mark either way and rebuilds
     * the lineups. swapMade is set even when the positions differ.
     */
    public static final void commitSwap() {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        if (swapIndex == -1) {
            swapIndex = cursor;
            return;
        }
        swapMade = true;
        PlayerRatings p1 = League.lineups[0][cursor];
        PlayerRatings p2 = League.lineups[0][swapIndex];
        if (p1.position == p2.position) {
            byte temp0 = PlayData.assignments[Config.homeTeam][cursor][0];
            byte temp1 = PlayData.assignments[Config.homeTeam][cursor][1];
            byte temp2 = PlayData.assignments[Config.homeTeam][cursor][2];
            PlayData.assignments[Config.homeTeam][cursor][0] = PlayData.assignments[Config.homeTeam][swapIndex][0];
            PlayData.assignments[Config.homeTeam][cursor][1] = PlayData.assignments[Config.homeTeam][swapIndex][1];
            PlayData.assignments[Config.homeTeam][cursor][2] = PlayData.assignments[Config.homeTeam][swapIndex][2];
            PlayData.assignments[Config.homeTeam][swapIndex][0] = temp0;
            PlayData.assignments[Config.homeTeam][swapIndex][1] = temp1;
            PlayData.assignments[Config.homeTeam][swapIndex][2] = temp2;
        }
        swapIndex = -1;
        Config.setTeams(Config.homeTeam, Config.awayTeam);
    }

    /**
     * Select or fire calls commitSwap; back after a swap attempt asks confirmation action 9,
     * otherwise it returns to the rosters menu.
     */
    public static final void updateDepthChart(long elapsed) {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938005, 4);
            MainCanvas.setSoftKey(192938029, 2);
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (MainCanvas.softKeyLabel != 192938005) {
                    savedDepthScroll = 0;
                    savedDepthCursor = 0;
                    if (swapMade)
                        showConfirm(192938123, 9);
                    else
                        setState(32);
                } else {
                    commitSwap();
                    savedDepthCursor = cursor;
                    savedDepthScroll = scrollOffset;
                }
                restartSecondFade();
                break;
            case 2:
            case 3:
                needsRepaint = true;
                return;
            case 4:
                commitSwap();
                return;
            default:
                break;
        }
    }

    public static final void drawDepthChart(Graphics g) {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        drawBackground(g, true, false);
        scratchRect.setBounds(layoutRects[1].left, slideY(layoutRects[1].top, fadeAlpha), layoutRects[1].width,
                layoutRects[1].height);
        MainCanvas.drawText(g, font, 16777215, Config.homeTeamInfo.getShortName(), layoutRects[1], 3);
        for (int item = 0; item < 48; item++) {
            PlayerRatings p = League.lineups[0][item];
            drawText(g, item, League.positionNames[p.position], 4);
            drawText(g, item, p.getName(), 8);
        }
    }

    public static final void initRostersMenu() {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        itemCount = rosterMenuIds.length;
        transitioning = false;
        needsRepaint = true;
        restartSecondFade();
        NFLMidlet.resetState();
    }

    /**
     * 192938030 opens the roster list, 192938033 the depth chart and 192938118 the trade screen;
     * 192938119 and 192938121 ask confirmation actions 6 and 7.
     */
    public static final void updateRostersMenu(long elapsed) {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938005, 4);
            MainCanvas.setSoftKey(192938029, 2);
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (MainCanvas.softKeyLabel == 192938029) {
                    setState(3);
                    return;
                }
            case 4:
                switch (rosterMenuIds[cursor]) {
                    case 192938030:
                        setState(11);
                        return;
                    case 192938033:
                        setState(31);
                        return;
                    case 192938118:
                        setState(30);
                        return;
                    case 192938119:
                        showConfirm(192938120, 6);
                        return;
                    case 192938121:
                        showConfirm(192938122, 7);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
            case 3:
                needsRepaint = true;
                return;
            default:
                break;
        }
    }

    /**
     * Same temporary row shift as drawOptions.
     */
    public static final void drawRostersMenu(Graphics g) {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        layoutRects[4].top += 12;
        layoutRects[4].height += 3;
        drawMenu(g, rosterMenuIds, 0, 192938117, 3);
        layoutRects[4].top -= 12;
        layoutRects[4].height -= 3;
    }

    /**
     * When flag 1 is set the screen only shows a message, so the trade fields are not reset.
     */
    public static final void initTrade() {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        if (!Config.hasFlag(1)) {
            targetSlotBase = 0;
            movingIndex = -1;
            movingPosition = -1;
            moved = false;
            originalTeam = Config.homeTeam;
            selectedTeam = Config.homeTeam;
            highlightActive = true;
            itemCount = 0;
            for (int i = 0; i < 48; i++) {
                if (League.lineups[0][i].id >= 0)
                    itemCount++;
            }
        }
        transitioning = false;
        needsRepaint = true;
        startSecondFadeOut();
    }

    /**
     * Trade screen with two views: the selected team's roster (movingIndex -1) and the list of
     * target players for the one being moved. Soft keys depend on the row under the cursor and are
     * rebuilt whenever stateInitialized is cleared.
     */
    public static final void updateTrade(long elapsed) {
        if (integrityKey3 != SplashCanvas.keyTable[3])
            return;
        if (Config.hasFlag(1)) {
            if (!stateInitialized) {
                MainCanvas.setSoftKey(192938029, 2);
                stateInitialized = true;
            }
            if (pollInput() == 1 && MainCanvas.softKeyLabel != 192938005)
                setState(32);
            return;
        }
        if (!stateInitialized) {
            if (movingIndex == -1) {
                if (PlayData.assignments[selectedTeam][cursor][1] == selectedTeam)
                    MainCanvas.setSoftKey(192938006, 4);
                else
                    MainCanvas.setSoftKey(192938007, 4);
                MainCanvas.setSoftKey(192938029, 2);
            } else {
                // Rows 0 and 1 are headers, so the cursor row maps to away slot cursor - 2 +
                // targetSlotBase.
                int slot = targetSlotBase + cursor - 2;
                // Over a target row that now belongs to another team the select key is removed and
                // only back is set again.
                if (PlayData.assignments[Config.awayTeam][slot][1] == Config.awayTeam)
                    MainCanvas.setSoftKey(192938006, 4);
                else
                    MainCanvas.clearSoftKeys();
                MainCanvas.setSoftKey(192938029, 2);
            }
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 1:
                if (MainCanvas.softKeyLabel == 192938029) {
                    // Back from the roster view leaves the screen, asking confirmation 8 after
                    // changes; back from the move view returns to the roster at its saved row.
                    if (movingIndex == -1) {
                        if (moved) {
                            showConfirm(192938123, 8);
                        } else {
                            Config.setTeams(originalTeam, Config.awayTeam);
                            setState(32);
                        }
                    } else {
                        movingIndex = -1;
                        cursor = savedMovingCursor;
                        scrollOffset = savedMovingScroll;
                    }
                    restartSecondFade();
                    return;
                }
            case 4:
                if (movingIndex == -1) {
                    int temp = cursor;
                    // Selecting a row whose player belongs to another team undoes that pair: the
                    // partner entry, found where its field 2 equals this row's field 0, and this
                    // row both point back at themselves, as action 6 of updateConfirm does for all
                    // slots.
                    if (PlayData.assignments[selectedTeam][temp][1] != selectedTeam) {
                        moved = true;
                        int savedHome = Config.homeTeam;
                        Config.homeTeam = selectedTeam;
                        byte position = PlayData.assignments[selectedTeam][temp][0];
                        byte team = PlayData.assignments[selectedTeam][temp][1];
                        byte slot = PlayData.assignments[selectedTeam][temp][2];
                        int index = -1;
                        for (int i = 0; i < 48; i++) {
                            if (PlayData.assignments[team][i][2] == position) {
                                index = i;
                                break;
                            }
                        }
                        PlayData.assignments[team][index][0] = position;
                        PlayData.assignments[team][index][1] = team;
                        PlayData.assignments[selectedTeam][temp][0] = slot;
                        PlayData.assignments[selectedTeam][temp][1] = (byte) selectedTeam;
                        Config.setTeams(selectedTeam, Config.awayTeam, true);
                        Config.homeTeam = savedHome;
                    } else {
                        // Opens the move view: remembers the row, puts the cursor on the first
                        // list row 2 and targets the team after selectedTeam, wrapping to 0.
                        movingIndex = temp;
                        savedMovingCursor = cursor;
                        savedMovingScroll = scrollOffset;
                        cursor = 2;
                        scrollOffset = 0;
                        Config.awayTeam = selectedTeam + 1;
                        if (Config.awayTeam >= League.teamCount)
                            Config.awayTeam = 0;
                        Config.setTeams(Config.homeTeam, Config.awayTeam);
                        movingPosition = League.lineups[0][movingIndex].position;
                        Config.setTeams(selectedTeam, Config.awayTeam, true);
                    }
                } else {
                    moved = true;
                    // A move happens only onto a target row still owned by the target team; the
                    // two entries then name each other's slot and team.
                    if (PlayData.assignments[Config.awayTeam][cursor - 2 + targetSlotBase][1] == Config.awayTeam) {
                        byte movedIndex = (byte) movingIndex;
                        byte targetIndex = (byte) (targetSlotBase + cursor - 2);
                        PlayData.assignments[selectedTeam][movedIndex][0] = targetIndex;
                        PlayData.assignments[selectedTeam][movedIndex][1] = (byte) Config.awayTeam;
                        PlayData.assignments[Config.awayTeam][targetIndex][0] =
                                PlayData.assignments[selectedTeam][movingIndex][2];
                        PlayData.assignments[Config.awayTeam][targetIndex][1] = (byte) selectedTeam;
                        movingIndex = -1;
                        Config.setTeams(selectedTeam, Config.awayTeam, true);
                        cursor = savedMovingCursor;
                        scrollOffset = savedMovingScroll;
                    }
                }
                stateInitialized = false;
                break;
            case 2:
                // In the move view the cursor is held within rows 2 to listLimit - 1, the rows
                // drawTradeTargets listed.
                if (movingIndex >= 0) {
                    if (cursor < 2)
                        cursor = 2;
                    if (cursor >= listLimit)
                        cursor = listLimit - 1;
                }
                stateInitialized = false;
                needsRepaint = true;
                return;
            case 3:
                // Left and right cycle the shown team in the roster view and the target team in
                // the move view.
                if (movingIndex == -1) {
                    if ((MainCanvas.prevLastPressedAction & 0x8040) != 0) {
                        selectedTeam--;
                        if (selectedTeam < 0)
                            selectedTeam = League.teamCount - 1;
                    } else {
                        selectedTeam++;
                        if (selectedTeam >= League.teamCount)
                            selectedTeam = 0;
                    }
                    Config.setTeams(selectedTeam, Config.awayTeam, true);
                } else {
                    if ((MainCanvas.prevLastPressedAction & 0x8040) != 0) {
                        Config.awayTeam--;
                        if (Config.awayTeam < 0)
                            Config.awayTeam = League.teamCount - 1;
                        // Skips the selected team when cycling targets, wrapping at either end.
                        if (Config.awayTeam == selectedTeam)
                            Config.awayTeam = (selectedTeam + League.teamCount - 1) % League.teamCount;
                    } else {
                        Config.awayTeam++;
                        if (Config.awayTeam >= League.teamCount)
                            Config.awayTeam = 0;
                        if (Config.awayTeam == selectedTeam)
                            Config.awayTeam = (selectedTeam + 1) % League.teamCount;
                    }
                    Config.setTeams(selectedTeam, Config.awayTeam, true);
                }
                stateInitialized = false;
                needsRepaint = true;
                return;
            default:
                break;
        }
    }

    public static final void drawTrade(Graphics g) {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        drawBackground(g, true, false);
        if (Config.hasFlag(1)) {
            String s = ResourceLoader.readString(192938124);
            MainCanvas.layoutText(s.toCharArray(), font, MainCanvas.screenRect, 3);
            MainCanvas.drawLayoutText(g, 16777215, 17, true);
            return;
        }
        if (movingIndex == -1) {
            drawTradeRoster(g);
            return;
        }
        drawTradeTargets(g);
    }

    public static final void drawTradeRoster(Graphics g) {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        scratchRect.setBounds(layoutRects[1].left, slideY(layoutRects[1].top, fadeAlpha), layoutRects[1].width,
                layoutRects[1].height);
        MainCanvas.drawText(g, font, 16777215, Config.homeTeamInfo.getShortName(), layoutRects[1], 3);
        for (int item = 0; item < 48; item++) {
            PlayerRatings p = League.lineups[0][item];
            drawText(g, item, League.positionNames[p.position], 4);
            drawText(g, item, p.getName(), 8);
        }
    }

    /**
     * Lists only the target team's players at movingPosition. targetSlotBase counts the slots
     * before the first match, so rows line up with slots only if those players are consecutive.
     */
    public static final void drawTradeTargets(Graphics g) {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        scratchRect.setBounds(layoutRects[1].left, slideY(layoutRects[1].top, fadeAlpha), layoutRects[1].width,
                layoutRects[1].height);
        MainCanvas.drawText(g, font, 16777215, Config.homeTeamInfo.getShortName(), layoutRects[1], 3);
        drawText(g, 0, League.positionNames[League.lineups[0][movingIndex].position], 4);
        drawText(g, 0, League.lineups[0][movingIndex].getName(), 8);
        drawText(g, 1, Config.awayTeamInfo.getShortName(), 1);
        listLimit = 2;
        targetSlotBase = 0;
        boolean temp = false;
        // Example: matches at entries 5, 6 and 7 give targetSlotBase 5 and listLimit 5, so rows 2
        // to 4 map to slots 5 to 7.
        for (int item = 0; item < 48; item++) {
            PlayerRatings p = League.lineups[1][item];
            if (p.position == movingPosition) {
                temp = true;
                drawText(g, listLimit, League.positionNames[p.position], 4);
                drawText(g, listLimit, p.getName(), 8);
                listLimit++;
            } else if (!temp) {
                targetSlotBase++;
            }
        }
    }

    /**
     * Rebuilds team records and starts on the home team's division.
     */
    public static final void initStandingsScreen() {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        League.rebuildTeamRecords();
        highlightActive = true;
        itemCount = 6;
        // standingsDivision packs a conference and a division: conference << 2 | division. For example,
        // conference 1, division 2 gives 6.
        standingsDivision = Config.homeTeamInfo.conference << 2 | Config.homeTeamInfo.division;
        if (standingsColumns == null) {
            standingsColumns = new Rect[4];
            // Columns are as wide as "99" plus 2 px and sit right to left from the row's right
            // edge, two rows below the list top.
            int w = font.textWidth("99".toCharArray(), 0, 2) + 2;
            int x = layoutRects[4].right;
            int h = layoutRects[4].height;
            int y = layoutRects[4].top + 2 * h;
            for (int i = 0; i < 4; i++) {
                standingsColumns[i] = new Rect();
                standingsColumns[i].setBounds(x - w - w * i, y, w, h);
            }
        }
        transitioning = false;
        needsRepaint = true;
    }

    /**
     * Left and right step through the eight divisions; select moves on to a season result when
     * flag 32 is set, otherwise to the matchup.
     */
    public static final void updateStandingsScreen(long elapsed) {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938029, 7);
            MainCanvas.setSoftKey(192937998, 4);
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (MainCanvas.softKeyLabel == 192938029) {
                    setState(3);
                    return;
                }
                if (Config.hasFlag(32)) {
                    if (League.isDivisionWinner()) {
                        showSeasonResult(192938070);
                        return;
                    }
                    if (League.isWildCard()) {
                        showSeasonResult(192938072);
                        return;
                    }
                    showSeasonResult(192938071);
                    return;
                }
                setState(14);
                break;
            case 2:
                // Up and down do not scroll here; the cursor is pinned to 0.
                cursor = 0;
                return;
            case 3:
                if ((MainCanvas.prevLastPressedAction & 0x2004) != 0)
                    standingsDivision++;
                else
                    standingsDivision--;
                // Keeps the value in 0 to 7: 7 + 1 gives 0 and 0 - 1 gives 7.
                standingsDivision &= 7;
                return;
            case 4:
                if (Config.hasFlag(32)) {
                    // Division winner, wild card or neither picks the result text.
                    if (League.isDivisionWinner())
                        showSeasonResult(192938070);
                    else if (League.isWildCard())
                        showSeasonResult(192938072);
                    else
                        showSeasonResult(192938071);
                } else {
                    setState(14);
                }
                needsRepaint = true;
                return;
            default:
                break;
        }
    }

    /**
     * Header rows give the conference and division (text IDs offset by each part) and the week;
     * rows 3 to 6 list the division's teams with wins, losses and ties.
     */
    public static final void drawStandingsScreen(Graphics g) {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        int[] standings = new int[4];
        drawBackground(g, true, true);
        MainCanvas.drawArrow(g, 65280, 2, layoutRects[4].top + 9, 9, 2);
        MainCanvas.drawArrow(g, 65280, MainCanvas.screenWidth - 2, layoutRects[4].top + 9, 9, 5);
        drawText(g, 0, ResourceLoader.readString(192938080 + (standingsDivision >> 2)) + " "
                + ResourceLoader.readString(192938082 + (standingsDivision & 3)), 1);
        drawText(g, 1, ResourceLoader.readString(192938065) + Config.week, 1);
        int found = 0;
        int team = 0;
        // Takes the first four teams of the division in team order; the loop stops after the
        // fourth.
        while (found < 4) {
            if (League.teams[team].conference == standingsDivision >> 2
                    && League.teams[team].division == (standingsDivision & 3))
                standings[found++] = team;
            team++;
        }
        // Sorts by wins, highest first, with fewer losses breaking ties.
        for (int i = 0; i < 3; i++) {
            for (int j = i + 1; j < 4; j++) {
                Team p1 = League.teams[standings[i]];
                Team p2 = League.teams[standings[j]];
                // Example: a 5-3 team and a 5-2 team tie on wins, so the 5-2 team moves up.
                if (p2.wins > p1.wins || p2.wins == p1.wins && p2.losses < p1.losses) {
                    int temp = standings[i];
                    standings[i] = standings[j];
                    standings[j] = temp;
                }
            }
        }
        // standingsColumns[3] is a scratch rectangle reused for each cell.
        standingsColumns[3].setBounds(standingsColumns[2].left, slideY(standingsColumns[2].top, fadeAlpha), standingsColumns[3].width, standingsColumns[3].height);
        MainCanvas.drawText(g, font, 16777215, "W", standingsColumns[3], 3);
        standingsColumns[3].setBounds(standingsColumns[1].left, slideY(standingsColumns[1].top, fadeAlpha), standingsColumns[3].width, standingsColumns[3].height);
        MainCanvas.drawText(g, font, 16777215, "L", standingsColumns[3], 3);
        standingsColumns[3].setBounds(standingsColumns[0].left, slideY(standingsColumns[0].top, fadeAlpha), standingsColumns[3].width, standingsColumns[3].height);
        MainCanvas.drawText(g, font, 16777215, "T", standingsColumns[3], 3);
        for (int i = 0; i < 4; i++) {
            Team p = League.teams[standings[i]];
            drawChars(g, 3 + i, Team.textChars, p.textOffset, p.textLength, 4);
            standingsColumns[3].setBounds(standingsColumns[2].left, slideY(standingsColumns[2].top + (i + 1) * standingsColumns[1].height, fadeAlpha),
                    standingsColumns[3].width, standingsColumns[3].height);
            MainCanvas.drawText(g, font, 16777215, "" + p.wins, standingsColumns[3], 3);
            standingsColumns[3].setBounds(standingsColumns[1].left, slideY(standingsColumns[1].top + (i + 1) * standingsColumns[0].height, fadeAlpha),
                    standingsColumns[3].width, standingsColumns[3].height);
            MainCanvas.drawText(g, font, 16777215, "" + p.losses, standingsColumns[3], 3);
            standingsColumns[3].setBounds(standingsColumns[0].left, slideY(standingsColumns[0].top + (i + 1) * standingsColumns[0].height, fadeAlpha),
                    standingsColumns[3].width, standingsColumns[3].height);
            // Ties are the games played that were neither won nor lost.
            MainCanvas.drawText(g, font, 16777215, "" + (p.gamesPlayed - p.wins - p.losses), standingsColumns[3], 3);
        }
    }

    /**
     * Turns the player's attributes into up to four ratings for the position group. Each formula
     * is a weighted sum whose weights add to 100, divided by 10, so the raw value is ten times the
     * weighted average.
     */
    public static final void initPlayerRatings() {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        highlightActive = true;
        itemCount = 6;
        switch (selectedRating.position) {
            case 0:
                statIds = statCategories[0];
                statValues[0] = selectedRating.awareness * 10;
                statValues[1] = (selectedRating.speed + selectedRating.agility) * 50 / 10;
                statValues[2] = selectedRating.strength * 10;
                statValues[3] = selectedRating.passRating * 10;
                break;
            case 1:
            case 2:
                statIds = statCategories[1];
                statValues[0] = (selectedRating.speed + selectedRating.agility) * 50 / 10;
                // Example: tackling 5 and blocking 7 give (330 + 238) / 10 = 56.
                statValues[1] = (selectedRating.tackling * 66 + selectedRating.blocking * 34) / 10;
                break;
            case 3:
            case 4:
            case 18:
            case 19:
                statIds = statCategories[2];
                statValues[0] = (selectedRating.speed * 40 + selectedRating.agility * 20
                        + selectedRating.catching * 40) / 10;
                statValues[1] = (selectedRating.tackling * 20 + selectedRating.blocking * 80) / 10;
                break;
            case 5:
            case 6:
            case 7:
                statIds = statCategories[3];
                statValues[0] = selectedRating.awareness * 10;
                statValues[1] = selectedRating.agility * 10;
                statValues[2] = (selectedRating.blocking + selectedRating.tackling) * 50 / 10;
                break;
            case 8:
            case 9:
                statIds = statCategories[4];
                statValues[0] = selectedRating.awareness * 10;
                statValues[1] = (selectedRating.speed * 33 + selectedRating.agility * 34
                        + selectedRating.blocking * 33) / 10;
                statValues[2] = (selectedRating.strength * 80 + selectedRating.tackling * 20) / 10;
                break;
            case 10:
            case 11:
            case 12:
                statIds = statCategories[5];
                statValues[0] = (selectedRating.speed * 20 + selectedRating.agility * 30
                        + selectedRating.strength * 30 + selectedRating.blocking * 20) / 10;
                statValues[1] = ((selectedRating.passRating + selectedRating.catching) * 40
                        + selectedRating.blocking * 20) / 10;
                break;
            case 13:
            case 14:
            case 15:
                statIds = statCategories[6];
                statValues[0] = selectedRating.awareness * 10;
                statValues[1] = ((selectedRating.speed + selectedRating.blocking) * 20
                        + (selectedRating.agility + selectedRating.strength) * 30) / 10;
                statValues[2] = (selectedRating.passRating * 50 + selectedRating.catching * 50) / 10;
                break;
            case 16:
            case 17:
                statIds = statCategories[7];
                statValues[0] = selectedRating.catching * 10;
                statValues[1] = selectedRating.blocking * 10;
                statValues[2] = selectedRating.tackling * 10;
                break;
            default:
                break;
        }
        // Slots the group does not set keep older values, but drawPlayerRatings skips them because
        // their statIds entry is 0.
        statValues[0] = (statValues[0] + 5) / 10;
        // Rounds to the nearest whole level: 56 becomes 6 and 54 becomes 5.
        statValues[1] = (statValues[1] + 5) / 10;
        statValues[2] = (statValues[2] + 5) / 10;
        statValues[3] = (statValues[3] + 5) / 10;
        transitioning = false;
        needsRepaint = true;
    }

    /**
     * Levels 0 and 1 share the lowest label, 2 to 6 each have one, and any other value, negatives
     * included, gets the last label.
     */
    public static final String getRatingLabel(int rating) {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return null;
        switch (rating) {
            case 0:
            case 1:
                return ResourceLoader.readString(192938210);
            case 2:
                return ResourceLoader.readString(192938211);
            case 3:
                return ResourceLoader.readString(192938212);
            case 4:
                return ResourceLoader.readString(192938213);
            case 5:
                return ResourceLoader.readString(192938214);
            case 6:
                return ResourceLoader.readString(192938215);
            default:
                return ResourceLoader.readString(192938216);
        }
    }

    public static final void updatePlayerRatings(long elapsed) {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938029, 2);
            stateInitialized = true;
        }
        if (pollInput() == 1 && MainCanvas.softKeyLabel == 192938029)
            setState(11);
    }

    /**
     * Name and position on row 1, then each used stat on rows 3 to 6 with its label text.
     */
    public static final void drawPlayerRatings(Graphics g) {
        if (integrityKey3 != SplashCanvas.keyTable[3])
            return;
        drawBackground(g, true, true);
        drawText(g, 1, selectedRating.getName(), 4);
        drawText(g, 1, League.positionNames[selectedRating.position], 8);
        for (int i = 0; i < 4; i++) {
            if (statIds[i] != 0) {
                drawText(g, 3 + i, statIds[i], 4);
                drawText(g, 3 + i, getRatingLabel(statValues[i]), 8);
            }
        }
    }

    /**
     * Sets the overlay trail colour, loads the splash image and records the wall-clock start.
     */
    public static final void initSplash() {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        indicatorColor = 0;
        highlightActive = false;
        itemCount = 1;
        splashImages[0] = ResourceLoader.loadImage(63);
        splashStart = System.currentTimeMillis();
    }

    /**
     * The first tick only clears the overlay; afterwards the splash leaves for the title once 5000
     * ms of wall-clock time have passed, whatever the frame deltas.
     */
    public static final void updateSplash(long elapsed) {
        if (integrityKey3 != SplashCanvas.keyTable[3])
            return;
        if (transitioning) {
            transitioning = false;
        } else {
            if ((int) (System.currentTimeMillis() - splashStart) > 5000)
                setState(2);
        }
        needsRepaint = true;
    }

    /**
     * White screen with the image centred.
     */
    public static final void drawSplash(Graphics g) {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        MainCanvas.fillScreen(g, 16777215);
        int x = MainCanvas.centerX;
        int y = MainCanvas.halfHeight;
        g.drawImage(splashImages[0], x - (splashImages[0].getWidth() >> 1), y - (splashImages[0].getHeight() >> 1), 20);
    }

    public static final void exitSplash() {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        for (int i = 0; i < splashImages.length; i++)
            splashImages[i] = null;
        // Loads the shared images once, and only once the splash's deltas add up to more than 10.
        if (stateElapsed > 10L && !imagesLoaded) {
            imagesLoaded = true;
            loadReusableImages();
        }
    }

    /**
     * Loads the title panel and starts its music track.
     */
    public static final void initTitle() {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        highlightActive = false;
        itemCount = 1;
        panelImage = ResourceLoader.loadImage(65);
        transitioning = false;
        needsRepaint = true;
        MidiPlayer.playTrack(5111808);
        GameController.randomPositive();
    }

    public static final void updateTitle(long elapsed) {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        // Fire skips the title and goes straight to a quick game. Once the deltas add up to more
        // than 150 (a few ms each, see MainCanvas.run) the title moves on to the menu, some
        // seconds on. Both use enterState with no fade, since paint does not run fade steps in
        // this state.
        if (MainCanvas.prevPressedFlag && (MainCanvas.prevLastPressedKey & 0x10100) != 0) {
            enterState(13);
            playNow();
        }
        if (stateElapsed > 150L)
            enterState(3);
    }

    public static final void drawTitle(Graphics g) {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return;
        g.drawImage(panelImage, 0, MainCanvas.screenHeight, 36);
        // Blink: stateTicks * 16 mod 200 above 100 shows the prompt, so ticks 7 to 12 (112 to 192)
        // show it and tick 13 (208, giving 8) hides it.
        if ((stateTicks << 4) % 200 > 100) {
            scratchRect.setBounds(0, MainCanvas.screenHeight - 10, MainCanvas.screenWidth, 10);
            MainCanvas.drawText(g, highlightFont, 16776960, "PRESS OK TO PLAY NOW", scratchRect, 17);
        }
        needsRepaint = false;
    }

    /**
     * Releases the title panel and loads the menu images before the first menu draws.
     */
    public static final void exitTitle() {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return;
        panelImage = null;
        NFLMidlet.resetState();
        loadImages();
    }

    public static final void initMatchLoading() {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        highlightActive = false;
        itemCount = 1;
        NFLMidlet.resetState();
        panelImage = ResourceLoader.loadImage(64);
        extraImage = ResourceLoader.loadImage(33);
        transitioning = false;
        needsRepaint = true;
        // Resets the overlay bar to its starting spot and sets its trail colour for the loading
        // screen.
        indicatorColor = 4210752;
        indicatorRect.setBounds(MainCanvas.centerX - 62 + 3 + 116, MainCanvas.screenHeight - 12, 3, 6);
    }

    public static final void updateMatchLoading(long elapsed) {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        // Leaves for the match on the sixth counted tick.
        if (stateTicks > 5)
            setState(4);
    }

    public static final void drawMatchLoading(Graphics g) {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        g.drawImage(backgroundImage, 0, MainCanvas.screenHeight, 36);
        g.drawImage(panelImage, MainCanvas.screenRect.width >> 1, MainCanvas.screenRect.height >> 1, 3);
        // The strip sits 62 px left of centre, the same offset the indicator bar starts from.
        g.drawImage(extraImage, (MainCanvas.screenRect.width >> 1) - 62, MainCanvas.screenRect.bottom - 15, 20);
    }

    public static final void exitMatchLoading() {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        extraImage = null;
    }

    /**
     * The argument is the text ID to show.
     */
    public static final void showSeasonResult(int action) {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        seasonResultId = action;
        setState(15);
    }

    public static final void initSeasonResult() {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        highlightActive = false;
        itemCount = 1;
        // The ID picks the panel: 192938066 and 192938067 share one, 192938069 has another, and
        // 192938070 to 192938072 a third.
        switch (seasonResultId) {
            case 192938066:
            case 192938067:
                panelImage = ResourceLoader.loadImage(60);
                break;
            case 192938069:
                panelImage = ResourceLoader.loadImage(62);
                break;
            case 192938070:
            case 192938071:
            case 192938072:
                panelImage = ResourceLoader.loadImage(61);
                break;
            default:
                break;
        }
        scratchRect.setBounds(10, 58, MainCanvas.screenRect.width - 20, MainCanvas.screenRect.height - 20);
        MainCanvas.layoutText(seasonResultId, font, scratchRect, 65);
        transitioning = false;
        needsRepaint = true;
    }

    public static final void updateSeasonResult(long elapsed) {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192937998, 4);
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
            case 4:
                if (MainCanvas.softKeyLabel != 192937998 && pollInput() != 4)
                    break;
                // 192938066, 192938067 and 192938069 end the season: reset, clear the game flags,
                // save and return to the menu. 192938070 to 192938072 continue to the matchup.
                switch (seasonResultId) {
                    case 192938066:
                    case 192938067:
                    case 192938069:
                        League.resetSeason();
                        Config.setFlag(98304, false);
                        Config.saveSeason();
                        setState(3);
                        return;
                    case 192938070:
                    case 192938071:
                    case 192938072:
                        setState(14);
                        return;
                    default:
                        return;
                }
            case 2:
            case 3:
                needsRepaint = true;
                return;
            default:
                break;
        }
    }

    /**
     * Panel centred horizontally around y 135, with the laid-out text over it.
     */
    public static final void drawSeasonResult(Graphics g) {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        drawBackground(g, true, true);
        g.drawImage(panelImage, MainCanvas.centerX - (panelImage.getWidth() >> 1), 135 - (panelImage.getHeight() >> 1),
                20);
        MainCanvas.drawLayoutText(g, 16777215, 17, false);
    }

    public static final void exitSeasonResult() {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        panelImage = null;
        NFLMidlet.resetState();
    }

    /**
     * Drops roster data and starts task 2, which loads the match. Until it finishes, the overlay
     * shows and updateMatch does nothing.
     */
    public static final void initMatch() {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        PlayData.assignments = null;
        PlayData.dataReady = false;
        NFLMidlet.resetState();
        transitioning = true;
        needsRepaint = false;
        resourcesReady = false;
        needsReload = false;
        new TaskThread(2, 200);
    }

    /**
     * Once preloadAssets clears transitioning, drives the match with wall-clock time; when the
     * round ends Config.seasonState chooses the next screen.
     */
    public static final void updateMatch(long elapsed) {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        if (!transitioning) {
            matchActive = true;
            if (!stateInitialized) {
                MainCanvas.setSoftKey(192938114, 2);
                stateInitialized = true;
            }
            PlayScreen.updateFrame(System.currentTimeMillis());
            if (PlayScreen.roundOver) {
                // 0 goes to the menu, 1 and 3 to the standings, 2, 4 and 7 to result texts and 5
                // to the matchup; other values stay in the match.
                switch (Config.seasonState) {
                    case 0:
                        setState(3);
                        break;
                    case 1:
                    case 3:
                        setState(16);
                        break;
                    case 2:
                        showSeasonResult(192938067);
                        break;
                    case 4:
                        showSeasonResult(192938066);
                        break;
                    case 5:
                        setState(14);
                        break;
                    case 7:
                        showSeasonResult(192938069);
                        break;
                    default:
                        break;
                }
                return;
            }
            // Soft key 192938114 clears the overlay message and sets pendingPlayState 5.
            if (MainCanvas.actionPending && MainCanvas.softKeyLabel == 192938114) {
                MatchOverlay.clearMessage();
                GameController.pendingPlayState = 5;
            }
        }
    }

    public static final void drawMatch(Graphics g) {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        if (!transitioning)
            PlayScreen.paint(g);
    }

    /**
     * Frees match-only images, caches and players.
     */
    public static final void releaseMatchResources() {
        if (integrityKey3 != SplashCanvas.keyTable[3])
            return;
        Playbook.clearImages();
        KickController.releaseImages();
        ImageCache.clear();
        MatchOverlay.releaseResources();
        MatchView.cache = null;
        SpriteLayer.release();
        GameController.clearPlayers();
        NFLMidlet.resetState();
    }

    /**
     * Frees match resources, saves unless flag 1 is set, stores the match buffers again after a
     * complete preload, reloads menu images and marks resources ready.
     */
    public static final void exitMatch() {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        releaseMatchResources();
        if (!Config.hasFlag(1)) {
            Config.setFlag(65536, false);
            Config.writeMatchBuffers();
            Config.storeMatchBuffers();
            Config.saveSeason();
        }
        if (needsReload) {
            Config.storeMatchBuffers();
            needsReload = false;
        }
        loadImages();
        restartSecondFade();
        resourcesReady = true;
    }

    /**
     * Runs on the loader task. It checks for cancellation between steps so that an abort stops
     * early. Only a full run clears the overlay and sets needsReload, so exitMatch saves rosters
     * again.
     */
    public static final void preloadAssets() {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        try {
            unloadImages();
            if (TaskThread.isCancelled())
                return;
            GameController.resetGameState(false);
            if (TaskThread.isCancelled())
                return;
            if (TaskThread.isCancelled())
                return;
            PlayScreen.initScreen();
            if (TaskThread.isCancelled())
                return;
            Config.setFlag(65536, true);
            if (TaskThread.isCancelled())
                return;
            Config.saveSeason();
            Config.writeMatchBuffers();
            Config.storeMatchBuffers();
            if (TaskThread.isCancelled())
                return;
            transitioning = false;
            needsRepaint = true;
            needsReload = true;
            return;
        } catch (Exception e) {
            // An exception ends the load silently with the overlay still up.
            return;
        }
    }

    /**
     * Swaps home and away while swapTeams is still set from a previous visit, then resets the
     * editor to the home column and picks the opponent before the logos load.
     */
    public static final void initTeamSelect() {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return;
        if (swapTeams) {
            int away = Config.awayTeam;
            Config.awayTeam = Config.homeTeam;
            Config.homeTeam = away;
        }
        // Flag 256 or mode 0 puts the human at home.
        if (Config.hasFlag(256) || Config.gameMode == 0)
            humanIsHome = true;
        editingHome = true;
        swapTeams = false;
        highlightActive = true;
        itemCount = teamMenuIds.length;
        transitioning = false;
        needsRepaint = true;
        chooseOpponent();
        homeLogo = ResourceLoader.loadImage(teamLogoIds[Config.homeTeam]);
        awayLogo = ResourceLoader.loadImage(teamLogoIds[Config.awayTeam]);
        leftLabel = ResourceLoader.loadImage(38);
        rightLabel = ResourceLoader.loadImage(39);
        headerImage = ResourceLoader.loadImage(40);
        footerImage = ResourceLoader.loadImage(37);
        statCell = ResourceLoader.loadImage(41);
        sideArrow = ResourceLoader.loadImage(42);
        loadTeamGraphics();
    }

    /**
     * Up and down change the team in the active column, wrapping over League.teams, and a new home
     * team re-picks the opponent. Left and right swap the active column only under flag 256 or
     * mode 0. Graphics reload when either team changed.
     */
    public static final void updateTeamSelect(long elapsed) {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return;
        int oldHome = Config.homeTeam;
        int oldAway = Config.awayTeam;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938005, 4);
            MainCanvas.setSoftKey(192938029, 2);
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (MainCanvas.softKeyLabel == 192938005) {
                    confirmTeams();
                    break;
                }
                if (Config.hasFlag(256)) {
                    setState(3);
                    break;
                }
                setState(17);
                break;
            case 2:
                // Same masks that pollInput used to move the cursor.
                if ((MainCanvas.prevLastPressedAction & 0x4010) != 0) {
                    if (editingHome) {
                        Config.homeTeam++;
                        if (Config.homeTeam >= League.teams.length)
                            Config.homeTeam = 0;
                        chooseOpponent();
                    } else {
                        Config.awayTeam++;
                        if (Config.awayTeam >= League.teams.length)
                            Config.awayTeam = 0;
                    }
                } else if ((MainCanvas.prevLastPressedAction & 0x1001) != 0) {
                    if (editingHome) {
                        Config.homeTeam--;
                        if (Config.homeTeam < 0)
                            Config.homeTeam = League.teams.length - 1;
                        chooseOpponent();
                    } else {
                        Config.awayTeam--;
                        if (Config.awayTeam < 0)
                            Config.awayTeam = League.teams.length - 1;
                    }
                }
                needsRepaint = true;
                break;
            case 3:
                if ((MainCanvas.prevLastPressedAction & 0x2004) != 0) {
                    if (Config.hasFlag(256) || Config.gameMode == 0) {
                        editingHome = !editingHome;
                        swapTeams = !swapTeams;
                    }
                } else if (Config.hasFlag(256) || Config.gameMode == 0) {
                    editingHome = !editingHome;
                    swapTeams = !swapTeams;
                }
                needsRepaint = true;
                break;
            case 4:
                confirmTeams();
                break;
            default:
                break;
        }
        if (oldHome != Config.homeTeam || oldAway != Config.awayTeam)
            loadTeamGraphics();
    }

    /**
     * Fixes the matchup and goes straight to the matchup screen without a fade.
     */
    public static final void confirmTeams() {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        // A swapped pick makes the human play as the away team.
        if (swapTeams) {
            System.out.println("Swapping user with CPU team");
            int away = Config.awayTeam;
            Config.awayTeam = Config.homeTeam;
            Config.homeTeam = away;
            humanIsHome = false;
        }
        League.assignMatchup();
        if (!Config.hasFlag(256))
            Config.flags &= 0x201c;
        if (Config.gameMode > 0)
            Config.setFlag(32768, true);
        enterState(14);
    }

    /**
     * Mode 2 finds an opponent in entries week * 16 to week * 16 + 16 (week 3 gives 48 to 64);
     * mode 1 builds the home team's schedule and takes this week's team; mode 0 leaves the away
     * team unchanged.
     */
    public static final void chooseOpponent() {
        if (integrityKey3 != SplashCanvas.keyTable[3])
            return;
        if (Config.gameMode == 2) {
            int low;
            int high = (low = Config.week * 16) + 16;
            Config.awayTeam = League.findOpponent(low, high, Config.homeTeam);
            return;
        }
        if (Config.gameMode == 1) {
            League.buildSchedule(Config.homeTeam, true);
            Config.awayTeam = Config.schedule[Config.week];
        }
    }

    /**
     * Tints the column and band images in the two team colours and reloads both logos. Accent -1
     * has all channels at 255, so red areas become grey levels scaled by their red value.
     */
    public static final void loadTeamGraphics() {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        homeColor = League.teamColors[Config.homeTeam];
        awayColor = League.teamColors[Config.awayTeam];
        homeColumn = ResourceLoader.loadImage(34);
        homeColumn = tintImage(homeColumn, homeColor, -1, false);
        awayColumn = ResourceLoader.loadImage(34);
        awayColumn = tintImage(awayColumn, awayColor, -1, false);
        humanBand = ResourceLoader.loadImage(36);
        humanBand = tintImage(humanBand, homeColor, -1, false);
        cpuBand = ResourceLoader.loadImage(35);
        cpuBand = tintImage(cpuBand, awayColor, -1, false);
        homeLogo = ResourceLoader.loadImage(teamLogoIds[Config.homeTeam]);
        awayLogo = ResourceLoader.loadImage(teamLogoIds[Config.awayTeam]);
        // In modes 1 and 2 the lineups are rebuilt for the new pair.
        if (Config.gameMode > 0)
            Config.setTeams(Config.homeTeam, Config.awayTeam);
    }

    /**
     * Draws at fixed coordinates of a 240 px wide layout: the two team columns at x 21 and 151,
     * four rating rows 28 px apart between them, the bands, logos and names, and a frame with
     * arrows around the active column.
     */
    public static final void drawTeamSelect(Graphics g) {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        drawBackground(g, false, false);
        int outlineColor = 3815994;
        g.setColor(2368548);
        g.fillRect(0, 77, 240, 11);
        scratchRect.setBounds(10, 77, 230, 11);
        MainCanvas.drawText(g, font, 16777215, 192937987, scratchRect, 6);
        g.drawImage(headerImage, 16, 92, 20);
        g.drawImage(leftLabel, 16, 97, 20);
        g.drawImage(rightLabel, 221, 97, 20);
        g.drawImage(footerImage, 16, 209, 20);
        g.drawImage(homeColumn, 21, 97, 20);
        g.drawImage(awayColumn, 151, 97, 20);
        int[] labels = { 192937988, 192937989, 192937990, 192937991 };
        for (int i = 0; i < 4; i++) {
            g.drawImage(statCell, 91, i * 28 + 97, 20);
            scratchRect.setBounds(91, i * 28 + 97, 60, 12);
            MainCanvas.drawText(g, font, 16777215, labels[i], scratchRect, 3);
            int homeY = i * 28 + 107;
            g.setColor(homeColor);
            // Bar length is (rating + 1) * 8: rating 4 gives 40 px, followed by a 1 px mark in
            // outlineColor.
            int homeLen = (League.teams[Config.homeTeam].ratings[i] + 1) * 8;
            g.fillRect(105, homeY, homeLen, 6);
            g.setColor(outlineColor);
            g.fillRect(105 + homeLen, homeY, 1, 6);
            int awayY = homeY + 9;
            g.setColor(awayColor);
            int awayLen = (League.teams[Config.awayTeam].ratings[i] + 1) * 8;
            g.fillRect(105, awayY, awayLen, 6);
            g.setColor(outlineColor);
            g.fillRect(105 + awayLen, awayY, 1, 6);
        }
        int humanX = humanIsHome ? 21 : 151;
        int cpuX = humanIsHome ? 151 : 21;
        // Under flag 256 or mode 0 the bands stay in place whatever humanIsHome says.
        if (Config.hasFlag(256) || Config.gameMode == 0) {
            humanX = 21;
            cpuX = 151;
        }
        g.drawImage(humanBand, humanX, 193, 20);
        g.drawImage(cpuBand, cpuX, 193, 20);
        g.drawImage(homeLogo, 36, 139, 20);
        g.drawImage(awayLogo, 166, 139, 20);
        scratchRect.setBounds(21, 212, 70, 15);
        MainCanvas.drawText(g, font, 16777215, Team.textChars, League.teams[Config.homeTeam].textOffset,
                League.teams[Config.homeTeam].textLength, scratchRect, 20);
        scratchRect.setBounds(151, 212, 70, 15);
        MainCanvas.drawText(g, font, 16777215, Team.textChars, League.teams[Config.awayTeam].textOffset,
                League.teams[Config.awayTeam].textLength, scratchRect, 24);
        int arrowX = editingHome ? 26 : 156;
        int frameX = editingHome ? 21 : 151;
        g.drawImage(sideArrow, arrowX, 102, 20);
        g.fillRect(frameX, 97, 1, 112);
        g.fillRect(frameX + 69, 97, 1, 112);
        g.fillRect(frameX + 1, 97, 69, 1);
        g.fillRect(frameX + 1, 208, 69, 1);
        int upX = editingHome ? 53 : 183;
        g.drawImage(pickerArrows[2], upX, 124, 20);
        int downX = editingHome ? 53 : 183;
        g.drawImage(pickerArrows[3], downX, 177, 20);
    }

    public static final void exitTeamSelect() {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return;
        homeLogo = null;
        awayLogo = null;
        leftLabel = null;
        rightLabel = null;
        headerImage = null;
        footerImage = null;
        homeColumn = null;
        awayColumn = null;
        humanBand = null;
        cpuBand = null;
        statCell = null;
        sideArrow = null;
        NFLMidlet.resetState();
    }

    /**
     * True for 0 to 21.
     */
    public static final boolean isValidPlayerIndex(int index) {
        if (integrityKey1 != SplashCanvas.keyTable[1])
            return false;
        if (index < 22 && index >= 0)
            return true;
        return false;
    }

    /**
     * Squared distance; dx * dx + dy * dy must fit in an int.
     */
    public static final int distanceSq(int x1, int y1, int x2, int y2) {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return 0;
        int dx = x2 - x1;
        int dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    // Integer square root from the lookup table, scaled by the magnitude of the input.
    public static final int lookupSqrt(int value) {
        if (integrityKey5 != SplashCanvas.keyTable[5])
            return 0;
        // Each branch shifts the input right by an even count 2k so the index lands in 64 to 255,
        // then scales the entry by 2^k against the small-value case, which shifts right by 4. The
        // result is sqrt(value) if each entry holds 16 times the root of its index; example 10000
        // reads entry 156 and halves it. Negative input gives -1.
        if (value >= 65536) {
            if (value >= 16777216) {
                if (value >= 268435456) {
                    if (value >= 1073741824)
                        return sqrtTable[value >> 24] << 8;
                    return sqrtTable[value >> 22] << 7;
                }
                if (value >= 67108864)
                    return sqrtTable[value >> 20] << 6;
                return sqrtTable[value >> 18] << 5;
            }
            if (value >= 1048576) {
                if (value >= 4194304)
                    return sqrtTable[value >> 16] << 4;
                return sqrtTable[value >> 14] << 3;
            }
            if (value >= 262144)
                return sqrtTable[value >> 12] << 2;
            return sqrtTable[value >> 10] << 1;
        }
        if (value >= 256) {
            if (value >= 4096) {
                if (value >= 16384)
                    return sqrtTable[value >> 8];
                return sqrtTable[value >> 6] >> 1;
            }
            if (value >= 1024)
                return sqrtTable[value >> 4] >> 2;
            return sqrtTable[value >> 2] >> 3;
        }
        if (value >= 0)
            return sqrtTable[value] >> 4;
        return -1;
    }

    // Picks the direction table entry for a vector by quadrant and steepness.
    public static final int lookupDirection(int dx, int dy, boolean noVertical) {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return 0;
        int absX = dx;
        if (dx < 0)
            absX = -absX;
        int absY = dy;
        if (dy < 0)
            absY = -absY;
        // Quadrant 0 is dx >= 0 with dy <= 0, 1 is dx >= 0 with dy > 0, 2 is dx < 0 with dy > 0
        // and 3 is dx < 0 with dy <= 0.
        int quadrant = 0;
        if (dy > 0)
            quadrant++;
        if (dx < 0)
            quadrant = 3 - quadrant;
        int slope;
        // Slope 0 when the vector is more than twice as wide as tall, 2 when at least twice as
        // tall unless noVertical, else 1. Example: dx -3, dy 10 gives quadrant 2, slope 2, entry
        // 8.
        if (absX > 2 * absY)
            slope = 0;
        else if (absX <= absY / 2 && !noVertical)
            slope = 2;
        else
            slope = 1;
        return directionTable[quadrant * 3 + slope];
    }

    public static final void loadReusableImages() {
        if (integrityKey7 != SplashCanvas.keyTable[7])
            return;
        reusableImages = new Image[62];
        System.out.println("loadReusableImages() start. No of images = 62");
        // One palette buffer is refilled before each group of paletted images, so the images must
        // be created before the next readInto.
        byte[] palette = new byte[256];
        // Fixed slot layout: 0 to 5, 18 and 22 plain images; 6 to 17, 19 to 21 and 41 to 43
        // paletted ones; 23 to 40 number badges; 44 to 58 icons; 59 to 61 markers.
        reusableImages[0] = ResourceLoader.loadImage(25);
        reusableImages[1] = ResourceLoader.loadImage(26);
        reusableImages[2] = ResourceLoader.loadImage(27);
        NFLMidlet.resetState();
        reusableImages[3] = ResourceLoader.loadImage(22);
        NFLMidlet.resetState();
        reusableImages[4] = ResourceLoader.loadImage(23);
        NFLMidlet.resetState();
        reusableImages[5] = ResourceLoader.loadImage(24);
        NFLMidlet.resetState();
        ResourceLoader.readInto(5, palette, 0, 0, 0);
        reusableImages[7] = ResourceLoader.loadPalettedImage(6, palette, 0);
        reusableImages[8] = ResourceLoader.loadPalettedImage(6, palette, 48);
        reusableImages[9] = ResourceLoader.loadPalettedImage(6, palette, 96);
        NFLMidlet.resetState();
        ResourceLoader.readInto(7, palette, 0, 0, 0);
        NFLMidlet.resetState();
        reusableImages[6] = ResourceLoader.loadPalettedImage(10, palette, 0);
        reusableImages[10] = ResourceLoader.loadPalettedImage(10, palette, 12);
        reusableImages[11] = ResourceLoader.loadPalettedImage(10, palette, 24);
        NFLMidlet.resetState();
        ResourceLoader.readInto(7, palette, 0, 0, 0);
        NFLMidlet.resetState();
        reusableImages[41] = ResourceLoader.loadPalettedImage(8, palette, 0);
        reusableImages[42] = ResourceLoader.loadPalettedImage(8, palette, 12);
        reusableImages[43] = ResourceLoader.loadPalettedImage(8, palette, 24);
        NFLMidlet.resetState();
        ResourceLoader.readInto(11, palette, 0, 0, 0);
        NFLMidlet.resetState();
        reusableImages[12] = ResourceLoader.loadPalettedImage(14, palette, 0);
        reusableImages[13] = ResourceLoader.loadPalettedImage(14, palette, 15);
        reusableImages[14] = ResourceLoader.loadPalettedImage(14, palette, 30);
        NFLMidlet.resetState();
        reusableImages[15] = ResourceLoader.loadPalettedImage(13, palette, 0);
        reusableImages[16] = ResourceLoader.loadPalettedImage(13, palette, 15);
        reusableImages[17] = ResourceLoader.loadPalettedImage(13, palette, 30);
        reusableImages[18] = ResourceLoader.loadImage(16);
        NFLMidlet.resetState();
        reusableImages[19] = ResourceLoader.loadPalettedImage(12, palette, 0);
        reusableImages[20] = ResourceLoader.loadPalettedImage(12, palette, 15);
        reusableImages[21] = ResourceLoader.loadPalettedImage(12, palette, 30);
        reusableImages[22] = ResourceLoader.loadImage(15);
        NFLMidlet.resetState();
        // Badges: an 11 by 11 black image gets an 8 by 8 outline in one of three colours, then one
        // 5 px cell of resource 9 through a 5 by 5 clip; a copy is taken and the inside cleared
        // for the next cell. The slot is 23 + digit * 3 + colour, so digit 2 in colour 1 goes to
        // 30.
        int[] frameColors = { 255245, 14214403, 15274020 };
        Image digits = ResourceLoader.loadImage(9);
        Image canvasImage;
        Graphics g;
        (g = (canvasImage = Image.createImage(11, 11)).getGraphics()).setColor(0);
        g.fillRect(0, 0, 11, 11);
        for (int color = 0; color < 3; color++) {
            g.setColor(frameColors[color]);
            g.drawRect(1, 1, 8, 8);
            for (int digit = 0; digit < 6; digit++) {
                g.setClip(3, 3, 5, 5);
                g.drawImage(digits, 3 - digit * 5, 3, 20);
                reusableImages[23 + (digit * 3 + color)] = Image.createImage(canvasImage);
                g.setClip(0, 0, 11, 11);
                g.setColor(0);
                // Clearing pixels 2 to 8 keeps the outline drawn at 1 and 9.
                g.fillRect(2, 2, 7, 7);
            }
        }
        Image iconSheet = ResourceLoader.loadImage(73);
        // Icons: 21 px cells of a 5 by 3 grid, stored row by row at 44 + col + row * 5.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 5; col++)
                reusableImages[44 + (col + row * 5)] = Image.createImage(iconSheet, col * 21, row * 21, 21, 21, 0);
        }
        Image markerSheet = ResourceLoader.loadImage(76);
        // Markers: three 15 by 16 cells side by side.
        for (int i = 0; i < 3; i++)
            reusableImages[59 + i] = Image.createImage(markerSheet, i * 15, 0, 15, 16, 0);
        NFLMidlet.resetState();
        System.out.println("loadReusableImages() end");
    }

    /**
     * Normalises the MoreGames_Impl property: missing or unknown values become off, wap without a
     * non-blank MoreGames_WAP_URI becomes off and wapstatic without one becomes static. Case is
     * ignored, so WAP counts as wap.
     */
    public static final void readMoreGamesProperty() {
        if (integrityKey0 != SplashCanvas.keyTable[0])
            return;
        moreGamesType = NFLMidlet.instance.getAppProperty("MoreGames_Impl");
        System.out.println("MORE GAMES TYPE IN JAD = " + moreGamesType);
        if (moreGamesType == null) {
            moreGamesType = "off";
        } else {
            moreGamesType = moreGamesType.toLowerCase();
            if (!moreGamesType.equals("static") && !moreGamesType.equals("wap") && !moreGamesType.equals("wapstatic")) {
                moreGamesType = "off";
            } else {
                String url = NFLMidlet.instance.getAppProperty("MoreGames_WAP_URI");
                if (moreGamesType.equals("wap") && (url == null || url.trim().equals("")))
                    moreGamesType = "off";
                if (moreGamesType.equals("wapstatic") && (url == null || url.trim().equals("")))
                    moreGamesType = "static";
            }
        }
        System.out.println("MORE GAMES TYPE AFTER INIT = " + moreGamesType);
    }

    /**
     * Loads the logo of the current favourite team.
     */
    public static final void initFavoriteTeam() {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        transitioning = false;
        needsRepaint = true;
        restartSecondFade();
        NFLMidlet.resetState();
        favoriteLogo = ResourceLoader.loadImage(teamLogoIds[Config.favoriteTeam]);
    }

    public static final void exitFavoriteTeam() {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        favoriteLogo = null;
        NFLMidlet.resetState();
    }

    /**
     * Left and right cycle the favourite team over 0 to 31; soft key 192938005 or fire saves and
     * returns to the menu, and 192938029 goes back to options without saving.
     */
    public static final void updateFavoriteTeam() {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return;
        int oldTeam = Config.favoriteTeam;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938029, 7);
            MainCanvas.setSoftKey(192938005, 4);
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (MainCanvas.softKeyLabel == 192938005) {
                    Config.saveSettings();
                    setState(3);
                    break;
                }
                if (MainCanvas.softKeyLabel == 192938029)
                    setState(5);
                break;
            case 3:
                if ((MainCanvas.prevLastPressedAction & 0x8040) != 0) {
                    Config.favoriteTeam--;
                    if (Config.favoriteTeam < 0)
                        Config.favoriteTeam = 31;
                    break;
                }
                Config.favoriteTeam++;
                if (Config.favoriteTeam > 31)
                    Config.favoriteTeam = 0;
                break;
            case 4:
                needsRepaint = true;
                Config.saveSettings();
                setState(3);
                break;
            default:
                break;
        }
        if (oldTeam != Config.favoriteTeam)
            favoriteLogo = ResourceLoader.loadImage(teamLogoIds[Config.favoriteTeam]);
    }

    /**
     * Fixed 240 by 320 layout: logo centred at 120, 180 (anchor 3, HCENTER | VCENTER) with arrows
     * on either side and the name drawn in the full 240 by 320 box.
     */
    public static final void drawFavoriteTeam(Graphics g) {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        drawBackground(g, true, true);
        g.drawImage(favoriteLogo, 120, 180, 3);
        g.drawImage(pickerArrows[0], 70, 175, 20);
        g.drawImage(pickerArrows[1], 170, 175, 20);
        scratchRect.setBounds(0, 0, 240, 320);
        MainCanvas.drawText(g, font, 16777215, Team.textChars, League.teams[Config.favoriteTeam].textOffset,
                League.teams[Config.favoriteTeam].textLength, scratchRect, 3);
    }

    /**
     * Two rows: mode and quarter length.
     */
    public static final void initSeasonSetup() {
        if (integrityKey6 != SplashCanvas.keyTable[6])
            return;
        itemCount = 2;
        transitioning = false;
        needsRepaint = true;
        restartSecondFade();
        NFLMidlet.resetState();
    }

    /**
     * Row 0 cycles modeChoice and row 1 quarterLengthChoice over 0 to 2 with left and right; soft
     * key 192938005 or fire goes to team select and 192938029 to the menu.
     */
    public static final void updateSeasonSetup() {
        if (integrityKey2 != SplashCanvas.keyTable[2])
            return;
        if (!stateInitialized) {
            MainCanvas.setSoftKey(192938029, 7);
            MainCanvas.setSoftKey(192938005, 4);
            stateInitialized = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (MainCanvas.softKeyLabel == 192938005) {
                    setState(12);
                    break;
                }
                if (MainCanvas.softKeyLabel == 192938029)
                    setState(3);
                break;
            case 3:
                if ((MainCanvas.prevLastPressedAction & 0x8040) != 0) {
                    if (cursor == 0) {
                        modeChoice--;
                        if (modeChoice < 0)
                            modeChoice = 2;
                        break;
                    }
                    if (cursor == 1) {
                        quarterLengthChoice--;
                        if (quarterLengthChoice < 0)
                            quarterLengthChoice = 2;
                    }
                    break;
                }
                // Example: modeChoice 2 stepped up wraps to 0.
                if (cursor == 0) {
                    modeChoice++;
                    if (modeChoice > 2)
                        modeChoice = 0;
                    break;
                }
                if (cursor == 1) {
                    quarterLengthChoice++;
                    if (quarterLengthChoice > 2)
                        quarterLengthChoice = 0;
                }
                break;
            case 4:
                needsRepaint = true;
                setState(12);
                break;
            default:
                break;
        }
        // Mode 0 leaves Config.playoffFormat unchanged. The chosen mode and quarter length are written to
        // Config every tick.
        switch (modeChoice) {
            case 0:
                setupItems[0] = 192938048;
                seasonInfoId = 192938056;
                break;
            case 1:
                setupItems[0] = 192938049;
                seasonInfoId = 192938054;
                Config.playoffFormat = 0;
                break;
            case 2:
                setupItems[0] = 192938050;
                seasonInfoId = 192938055;
                Config.playoffFormat = 1;
                break;
            default:
                break;
        }
        switch (quarterLengthChoice) {
            case 0:
                setupItems[1] = 192938051;
                break;
            case 1:
                setupItems[1] = 192938052;
                break;
            case 2:
                setupItems[1] = 192938053;
                break;
            default:
                break;
        }
        Config.quarterLengthChoice = quarterLengthChoice;
        Config.gameMode = (short) modeChoice;
    }

    /**
     * Shifts the list area 17 px down for the card draw and restores it, then adds the mode text
     * and the picker arrows beside both rows.
     */
    public static final void drawSeasonSetup(Graphics g) {
        if (integrityKey4 != SplashCanvas.keyTable[4])
            return;
        layoutRects[2].top += 17;
        layoutRects[2].height -= 17;
        drawMenu(g, setupItems, 0, 192938047, 3);
        layoutRects[2].top -= 17;
        layoutRects[2].height += 17;
        scratchRect.setBounds(20, 139, 240, 12);
        MainCanvas.drawText(g, font, 16777215, seasonInfoId, scratchRect, 6);
        g.drawImage(pickerArrows[0], 10, 125, 20);
        g.drawImage(pickerArrows[1], 108, 125, 20);
        g.drawImage(pickerArrows[0], 10, 159, 20);
        g.drawImage(pickerArrows[1], 108, 159, 20);
    }
}
