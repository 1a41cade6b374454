/*
 * Reads the key codes passed to advance() as a secret sequence (up, down, select, fire) and, once
 * it is complete, lets those same keys edit the shared Config match state: clock, down, a score
 * preset and each team's score. init() must run before advance(), because it creates the
 * rectangles and picks the four key codes. resume() and pause() gate everything, since advance()
 * and tick() do nothing while menuEnabled is false. activeBox points at the rectangle of the entry
 * being edited, blinkColor alternates on each tick(), and every value change sets
 * GameMain.needsRepaint.
 */
package unnamed;

/**
 * Hidden edit menu for match settings, driven by the key codes given to advance.
 */
public final class EditMenu {
    public static Rect activeBox;
    public static boolean menuEnabled,
                          menuOpen;
    public static int     menuState,
                          blinkCounter;
    public static int     blinkColor;
    public static Rect downBox,
                       presetBox,
                       homeScoreBox,
                       awayScoreBox,
                       clockBox;
    public static int     keyUp,
                          keyDown,
                          keyFire,
                          keySelect;

    public static final void init() {
        // downBox doubles as the "already initialised" marker, so a second init() call keeps the
        // current menuState and key codes.
        if (downBox != null)
            return;

        menuState = 0;
        blinkCounter = 0;
        menuEnabled = false;
        menuOpen = false;

        downBox = new Rect();
        presetBox = new Rect();
        homeScoreBox = new Rect();
        awayScoreBox = new Rect();
        clockBox = new Rect();

        // The two maps swap roles in pairs. Up and fire exchange 32 and 128, and down and select
        // exchange 8 and 2.
        if (MainCanvas.useDefaultKeyMap) {
            keyUp = 1 << 5; // 32
            keyDown = 1 << 3; // 8
            keyFire = 1 << 7; // 128
            keySelect = 1 << 1; // 2
        } else {
            keyUp = 1 << 7; // 128
            keyDown = 1 << 1; // 2
            keyFire = 1 << 5; // 32
            keySelect = 1 << 3; // 8
        }
    }

    /** menuState 0-3 track the key sequence
      * up, down, select, fire that opens the edit menu;
      * states 4-8 adjust the value of the selected entry,
      * select moves to the next one.
      */
    public static final void advance(int keyCode) {
        if (!menuEnabled)
            return;

        // While an entry is being edited, fire closes the menu before the switch runs. In state 3
        // the same key opens the menu instead.
        if ((menuState > 3) && (keyCode == keyFire)) {
            closeMenu();
            return;
        }

        // Only value changes set dirty. Moving to the next entry changes activeBox without
        // requesting a repaint.
        int dirty = 0;
        switch (menuState) {
            case 0:
                if (keyCode == keyUp)
                    menuState++;
                break;
            // Any wrong key in states 1 to 3 restarts the sequence, while state 0 just waits for
            // up. For example, up then up goes from state 0 to 1 and back to 0.
            case 1:
                if (keyCode == keyDown)
                    menuState++;
                else
                    menuState = 0;
                break;
            case 2:
                if (keyCode == keySelect)
                    menuState++;
                else
                    menuState = 0;
                break;
            case 3:
                if (keyCode == keyFire)
                    openMenu();
                else
                    menuState = 0;
                break;
            case 4:
                if (keyCode == keyUp) {
                    // The clock moves in steps of 15000 and is capped at 900000. Going down, any
                    // value under 20000 becomes 5000, so 18000 gives 5000 rather than 3000 and the
                    // result never drops below 5000.
                    Config.gameClock += 0x3a98; // 15000
                    if (Config.gameClock > 0xdbba0)
                        Config.gameClock = 0xdbba0; // 900000
                    dirty = 1;
                } else if (keyCode == keyDown) {
                    if (Config.gameClock < 0x4e20)
                        Config.gameClock = 0x1388; // 5000
                    else
                        Config.gameClock -= 0x3a98; // 15000
                    dirty = 1;
                } else if (keyCode == keySelect) {
                    // Each select places the next entry's rectangle relative to MatchView.anchor
                    // before making it the active one.
                    downBox.setBounds(MatchView.anchor.left - 7, MatchView.anchor.top + 0xa, 0x19, 8);
                    activeBox = downBox;
                    menuState++;
                }
                break;
            case 5:
                if (keyCode == keyUp) {
                    // The down stays in 0..3. dirty is set even when it is already at a limit.
                    if (Config.down != 3)
                        Config.down++;
                    dirty = 1;
                } else if (keyCode == keyDown) {
                    if (Config.down != 0)
                        Config.down--;
                    dirty = 1;
                } else if (keyCode == keySelect) {
                    presetBox.setBounds(MatchView.anchor.left - 7, MatchView.anchor.top + 1, 0x95, 8);
                    activeBox = presetBox;
                    menuState++;
                }
                break;
            case 6:
                if (keyCode == keyUp) {
                    // Up gives the first score 50 to 0 and down gives the reverse, replacing
                    // whatever scores were there.
                    Config.scores[0] = 50;
                    Config.scores[1] = 0;
                    dirty = 1;
                } else if (keyCode == keyDown) {
                    Config.scores[0] = 0;
                    Config.scores[1] = 50;
                    dirty = 1;
                } else if (keyCode == keySelect) {
                    homeScoreBox.setBounds(MatchView.anchor.left + 0x2d, MatchView.anchor.top + 1, 0x30, 8);
                    activeBox = homeScoreBox;
                    menuState++;
                }
                // Either preset also forces quarter to 3 and gameClock to 5000.
                if (keyCode == keyUp || keyCode == keyDown) {
                    Config.quarter = 3;
                    Config.gameClock = 5000;
                }
                break;
            case 7:
                if (keyCode == keyUp) {
                    // Scores have a floor of 0 here but no upper limit.
                    Config.scores[0]++;
                    dirty = 1;
                } else if (keyCode == keyDown) {
                    if (Config.scores[0] > 0)
                        Config.scores[0]--;
                    dirty = 1;
                } else if (keyCode == keySelect) {
                    awayScoreBox.setBounds(MatchView.anchor.left + 0x5d, MatchView.anchor.top + 1, 0x30, 8);
                    activeBox = awayScoreBox;
                    menuState++;
                }
                break;
            case 8:
                if (keyCode == keyUp) {
                    Config.scores[1]++;
                    dirty = 1;
                } else if (keyCode == keyDown) {
                    if (Config.scores[1] > 0)
                        Config.scores[1]--;
                    dirty = 1;
                } else if (keyCode == keySelect) {
                    // Select on the last entry wraps back to state 4 and the clock box.
                    activeBox = clockBox;
                    menuState = 4;
                }
                break;
        }

        if (dirty == 1)
            GameMain.needsRepaint = true;
    }

    public static final void tick() {
        if (menuEnabled) {
            // Bit 4 of the counter switches the colour every four ticks: counts 0 to 3 give
            // 0xff8040, counts 4 to 7 give 0xff0000.
            blinkColor = (blinkCounter++ & 4) != 0 ? 0xff0000 : 0xff8040;
            if (menuOpen)
                GameMain.needsRepaint = true;
        }
    }

    public static final void pause() {
        // Only the gate is cleared. menuState and menuOpen remain, so after resume() an open menu
        // carries on where it was.
        menuEnabled = false;
    }

    public static final void resume() {
        menuEnabled = true;
    }

    private static final void openMenu() {
        // Entering state 4 puts the first entry, the clock, under edit.
        menuState = 4;
        clockBox.setBounds(MatchView.anchor.left + 0x11, MatchView.anchor.top + 1, 0x19, 8);
        activeBox = clockBox;
        // While this is set, tick requests a redraw on every call.
        menuOpen = true;
    }

    private static final void closeMenu() {
        menuState = 0;
        // activeBox is left unchanged.
        menuOpen = false;
    }
}
