/*
 * Draws and times the match overlay: markers kept on screen for the active player while off-screen
 * and for up to four blockers, a cursor whose image depends on its distance from a selected
 * player, a highlight sprite, a player-name popup, a timed text message and paged summary panels
 * chosen by Config.quarter. loadResources must run before the other methods, since it builds the
 * sprites, markers and vectors they use, and releaseResources drops them again. update is the
 * per-tick step: it counts down the message and name timers, projects each marked player onto the
 * screen and picks the cursor image. openPage, advancePage and drawPage share pageBox, pageIndex
 * and pageLimit to step through the summary panels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchOverlay {

  /* ----- target markers ----- */
  public static TargetMarker primaryView;
  public static TargetMarker secondaryView;

  /* ----- player indicators ----- */
  public static RecIndicator offscreenIndicator;
  /**
   * One marker per GameController.blockerSlots entry; loadResources builds exactly four, and every
   * loop over them assumes that count.
   */
  public static RecIndicator[] blockerMarkers;

  /* ----- sprite images (loaded in loadResources) ----- */
  private static Image[] sprites;

  /* ----- cursor state ----- */
  private static SpriteObject cursorSprite;
  /**
   * Player index the cursor measures against, or -1 for none, in which case update always picks
   * the last cursor image.
   */
  private static int selectedPlayer;
  /**
   * Copy of the cursor's x and depth, kept in offsetX and offsetY so update can pass it to
   * distanceSqToPoint.
   */
  public static Vector2 cursorPos;

  /* ----- highlight sprite ----- */
  public static SpriteObject highlightSprite;

  /* ----- temporary vector used for projections ----- */
  public static Vector2 scratchPoint;

  /* ----- panel visibility / animation states ----- */
  public static boolean offscreenShown;
  public static Image backdrop;

  /**
   * Sized to the name text in showPlayerName and moved under the player on each drawPlayerName
   * call; null until the first popup.
   */
  public static Rect nameBox;
  public static int namePlayer;

  public static String pendingText;
  /**
   * Ticks left before update clears the message; 0 means no countdown, so a message shown with
   * showText(0) stays until clearMessage is called.
   */
  public static int messageTimer;

  public static int nameTicks;
  public static boolean messageShown;
  public static boolean nameShown;
  public static boolean markersEnabled;

  /**
   * Shared layout rectangle: advancePage sets it as the text area of page 1, while drawPage
   * recomputes it as the card and then reuses it for each row of page 0.
   */
  public static Rect pageBox;
  /**
   * 0 shows the stats card, 1 the text laid out by advancePage.
   */
  public static int pageIndex;
  /**
   * Set by openPage to 1 or 2 and raised by advancePage; once it is 2 advancePage reports that no
   * page follows.
   */
  public static int pageLimit;
  /**
   * Selects the value drawPage passes to selectPage and draws as the card's header; openPage
   * derives it from Config.quarter and caps it at 4.
   */
  public static int pageType;
  public static boolean pageOpen;

  /* ------------------------------------------------------------------ */
  /*  Lifecycle                                                          */
  /* ------------------------------------------------------------------ */

  public static final void loadResources() {
    // Sprites, vectors and markers are built only on the first call; later calls skip to the state
    // reset below and reuse them.
    if (sprites == null) {
      sprites = new Image[6];
      // Slots 0 to 2 hold images showHighlight can select by index, slots 3 to 5 the three cursor
      // images update chooses between.
      sprites[0] = GameMain.reusableImages[6];
      sprites[1] = GameMain.reusableImages[10];
      sprites[2] = GameMain.reusableImages[11];
      highlightSprite = new SpriteObject(sprites[0], null, null, null, null);
      highlightSprite.origin.add(7, 4, true);
      highlightSprite.drawnBelow = true;
      sprites[3] = GameMain.reusableImages[12];
      sprites[4] = GameMain.reusableImages[13];
      sprites[5] = GameMain.reusableImages[14];
      cursorSprite = new SpriteObject(sprites[3], null, null, null, null);
      cursorSprite.origin.add(12, 8, true);
      cursorSprite.drawnBelow = true;
      cursorPos = new Vector2();
      primaryView = new TargetMarker(0);
      secondaryView = new TargetMarker(4);
      blockerMarkers = new RecIndicator[4];
      for (int i = 0; i < 4; i++) {
        blockerMarkers[i] = new RecIndicator(i);
      }
      offscreenIndicator = new RecIndicator(5);
      scratchPoint = new Vector2();
    }
    // This part runs on every call, so reloading also hides the cursor and highlight, forgets the
    // selection and closes the message, name and page panels.
    cursorSprite.visible = false;
    highlightSprite.visible = false;
    selectedPlayer = -1;
    markersEnabled = false;
    offscreenShown = false;
    MatchView.resetAnimation();
    clearMessage();
    pageOpen = false;
    nameShown = false;
    // The backdrop is a fresh 15-pixel-high crop, GameMain.screenWidth wide, taken from the top-left
    // of image resource 74 on every call, so it must come after the one-time setup.
    backdrop = Image.createImage(
      ResourceLoader.loadImage(74),
      0, 0,
      GameMain.screenWidth, 15, 0
    );
  }

  /**
   * Resets the same flags as loadResources without rebuilding anything, but stops the match view's animation
   * instead of resetting it and leaves the cursor's visibility as it is.
   */
  public static final void resetState() {
    highlightSprite.visible = false;
    selectedPlayer = -1;
    markersEnabled = false;
    offscreenShown = false;
    MatchView.stopAnimation();
    clearMessage();
    pageOpen = false;
    nameShown = false;
  }

  /**
   * Each marker is released before its reference is dropped, and the null checks let this run when
   * the markers were never built or were already released. update and the draw methods dereference
   * these fields, so they must not run again until loadResources rebuilds them.
   */
  public static final void releaseResources() {
    sprites = null;
    cursorSprite = null;
    highlightSprite = null;
    cursorPos = null;
    if (primaryView != null) {
      primaryView.release();
      primaryView = null;
    }
    if (secondaryView != null) {
      secondaryView.release();
      secondaryView = null;
    }
    if (blockerMarkers != null) {
      for (int i = 0; i < 4; i++) {
        if (blockerMarkers[i] != null) {
          blockerMarkers[i].releaseSprites();
          blockerMarkers[i] = null;
        }
      }
      blockerMarkers = null;
    }
    if (offscreenIndicator != null) {
      offscreenIndicator.releaseSprites();
      offscreenIndicator = null;
    }
    backdrop = null;
  }

  /* ------------------------------------------------------------------ */
  /*  Per-tick update                                                    */
  /* ------------------------------------------------------------------ */

  public static final void update() {
    int i;
    int x;
    int y;
    int clipW;
    PlayerUnit player;
    if (messageTimer > 0) {
      messageTimer--;
      // Clearing on the tick the count reaches zero means showText(3) keeps the message up until
      // the third update after it.
      if (messageTimer == 0) {
        clearMessage();
      }
    }
    MatchView.updateAnimation();
    primaryView.update();
    secondaryView.update();
    // The name popup stays up for nameTicks + 1 further ticks, because it is dropped only once
    // the count goes below zero.
    if (nameShown) {
      nameTicks--;
      if (nameTicks < 0) {
        nameShown = false;
      }
    }
    player = GameController.getActivePlayer();
    // Either branch leaves offscreenShown equal to player.isOffScreen(10) for this tick.
    if (offscreenShown) {
      if (!player.isOffScreen(10)) {
        offscreenShown = false;
      }
    } else if (player.isOffScreen(10)) {
      offscreenShown = true;
    }
    offscreenIndicator.setActive(offscreenShown);
    // While KickController.mode is 32 the indicator is switched off after the setActive above,
    // overriding the off-screen test for this tick.
    if (KickController.mode == 32) {
      offscreenIndicator.setActive(false);
      offscreenShown = false;
    }
    if (offscreenShown) {
      // The projected point is moved 7 pixels down and clamped into [9, maxX] by [9, maxY], so the
      // indicator stays on screen at the nearest edge.
      MatchView.projectPosition(player.position, scratchPoint);
      x = scratchPoint.offsetX;
      y = scratchPoint.offsetY;
      y += 7;
      x = x < 9 ? 9 : x;
      x = x > GameMain.maxX ? GameMain.maxX : x;
      y = y < 9 ? 9 : y;
      y = y > GameMain.maxY ? GameMain.maxY : y;
      // lookupDirection gets the offset from the clamped spot back to the projected point: with no
      // clamping it is (0, -7); a point projected at (-30, 50) is drawn at (9, 57) and gives (-39,
      // -7).
      clipW =
        GameMain.lookupDirection(
          scratchPoint.offsetX - x,
          scratchPoint.offsetY - y,
          false
        );
      offscreenIndicator.setBounds(clipW, player.pressureLevel(), x, y);
    }
    // Blocker markers repeat the same project, shift and clamp steps; slots holding -1 are
    // switched off here on every tick while markers are enabled.
    if (markersEnabled) {
      for (i = 0; i < 4; i++) {
        if (GameController.blockerSlots[i] == -1) {
          blockerMarkers[i].setActive(false);
        } else {
          PlayerUnit other =
            GameController.players[GameController.blockerSlots[i]];
          MatchView.projectPosition(other.position, scratchPoint);
          x = scratchPoint.offsetX;
          y = scratchPoint.offsetY;
          y += 7;
          x = x < 9 ? 9 : x;
          x = x > GameMain.maxX ? GameMain.maxX : x;
          y = y < 9 ? 9 : y;
          y = y > GameMain.maxY ? GameMain.maxY : y;
          clipW =
            GameMain.lookupDirection(
              scratchPoint.offsetX - x,
              scratchPoint.offsetY - y,
              false
            );
          blockerMarkers[i].setBounds(clipW, other.pressureLevel(), x, y);
        }
      }
    }
    // Cursor image by squared distance from the selected player: below 36864 (192 squared) uses
    // sprites[3], below 331776 (576 squared) sprites[4], otherwise, or with no selection,
    // sprites[5].
    if (cursorSprite.visible) {
      i = 2;
      if (selectedPlayer != -1) {
        clipW =
          GameController.players[selectedPlayer].distanceSqToPoint(cursorPos);
        if (clipW < 36864) {
          i = 0;
        } else if (clipW < 331776) {
          i = 1;
        }
      }
      cursorSprite.image = sprites[3 + i];
    }
  }

  /* ------------------------------------------------------------------ */
  /*  View / display toggles                                             */
  /* ------------------------------------------------------------------ */

  public static final void setMarkersEnabled(boolean enabled) {
    // Slots holding -1 are skipped, so their markers keep whatever active state they had until
    // update switches them off.
    markersEnabled = enabled;
    for (int i = 0; i < 4; i++) {
      if (GameController.blockerSlots[i] == -1) {
        continue;
      }
      blockerMarkers[i].setActive(enabled);
    }
  }

  public static final void setViewsVisible(boolean visible) {
    primaryView.enabled = visible;
    secondaryView.enabled = visible;
  }

  /* ------------------------------------------------------------------ */
  /*  Highlight sprite                                                   */
  /* ------------------------------------------------------------------ */

  public static final void showHighlight(int x, int depth, int imageIdx) {
    // imageIdx indexes the six-entry sprites array, so it must be 0 to 5; y is always reset to 0
    // and depth goes into z.
    highlightSprite.image = sprites[imageIdx];
    highlightSprite.visible = true;
    highlightSprite.transform.x = x;
    highlightSprite.transform.y = 0;
    highlightSprite.transform.z = depth;
  }

  public static final void hideHighlight() {
    highlightSprite.visible = false;
  }

  /* ------------------------------------------------------------------ */
  /*  Cursor                                                             */
  /* ------------------------------------------------------------------ */

  public static final void showCursor(int x, int depth, int playerIdx) {
    // The sprite gets x and depth in transform.x and transform.z, while cursorPos keeps the same
    // two values in offsetX and offsetY for the distance test in update.
    selectedPlayer = playerIdx;
    cursorSprite.transform.x = x;
    cursorSprite.transform.y = 0;
    cursorSprite.transform.z = depth;
    cursorSprite.visible = true;
    cursorPos.offsetX = x;
    cursorPos.offsetY = depth;
  }

  public static final void hideCursor() {
    // The selected player index is kept, but update reads it only while the sprite is visible, and
    // the next showCursor overwrites it.
    cursorSprite.visible = false;
  }

  /* ------------------------------------------------------------------ */
  /*  Player name popup                                                  */
  /* ------------------------------------------------------------------ */

  public static final void showPlayerName(int playerIdx) {
    String name;
    int width;
    namePlayer = playerIdx;
    if (nameBox == null) {
      nameBox = new Rect();
    }
    name = GameController.players[playerIdx].attributes.getName();
    // The name is copied into the shared ResourceLoader.textBuffer only to measure its width;
    // String.getChars throws if that buffer is shorter than the name.
    name.getChars(0, name.length(), ResourceLoader.textBuffer, 0);
    width =
      GameMain.font.textWidth(
        ResourceLoader.textBuffer,
        0,
        name.length()
      );
    // The box sits at 0,0 with the text's width and the font height; drawPlayerName moves it each
    // frame. With nameTicks set to 15 below, update keeps the popup for 16 ticks.
    nameBox.setBounds(0, 0, width, GameMain.font.getHeight());
    nameTicks = 15;
    nameShown = true;
  }

  /**
   * Needs a prior showPlayerName, since that is where nameBox is created and namePlayer set.
   */
  public static final void drawPlayerName(Graphics g) {
    // Nothing is drawn while the player is off-screen, but nameTicks keeps counting down in
    // update().
    if (GameController.players[namePlayer].isOffScreen(10)) {
      return;
    }
    SpriteObject sprite = GameController.players[namePlayer].animator.sprite;
    // The box is centred horizontally on the player sprite and placed 5 pixels plus the sprite's
    // origin.offsetY below its position.
    nameBox.moveTo(
      sprite.position.offsetX - nameBox.width / 2,
      sprite.position.offsetY + 5 + sprite.origin.offsetY,
      true
    );
    nameBox.applyClip(g);
    MainCanvas.drawText(
      g,
      GameMain.font,
      16777215,
      GameController.players[namePlayer].attributes.getName(),
      nameBox,
      3
    );
  }

  /* ------------------------------------------------------------------ */
  /*  Text message panel                                                 */
  /* ------------------------------------------------------------------ */

  public static final void clearMessage() {
    // Called by loadResources, resetState and by update when the message countdown reaches zero.
    messageShown = false;
    messageTimer = 0;
    pendingText = "";
  }

  /**
   * Expects pendingText to be set beforehand; showText only lays it out with flag 33 and starts
   * the countdown, drawing nothing itself.
   */
  public static final void showText(int timer) {
    messageShown = true;
    messageTimer = timer;
    // The box sits 5 pixels below the top of MatchView.fieldRect, as wide as the field and 20
    // pixels shorter: a field at (0, 20) sized 176 by 160 gives a box at (0, 25) sized 176 by 140.
    Rect box = new Rect();
    box.setBounds(
      MatchView.fieldRect.left,
      MatchView.fieldRect.top + 5,
      MatchView.fieldRect.width,
      MatchView.fieldRect.height - 20
    );
    char[] chars = new char[pendingText.length()];
    pendingText.getChars(0, pendingText.length(), chars, 0);
    MainCanvas.layoutText(chars, GameController.matchFont, box, 33);
  }

  /* ------------------------------------------------------------------ */
  /*  Paged game summary panels                                          */
  /* ------------------------------------------------------------------ */

  public static final void openPage() {
    // Created once and kept, since advancePage and drawPage overwrite its bounds on every use.
    if (pageBox == null) {
      pageBox = new Rect();
    }
    pageOpen = true;
    pageIndex = 0;
    // Examples: quarter 3 with scores 14 and 7 gives pageLimit 1 and pageType 4; quarter 3 with a
    // tie keeps pageType 3; quarter 2 gives pageLimit 2 and pageType 2; quarter 6 gives pageLimit
    // 1 and pageType 4.
    pageType = Config.quarter;
    /* A limit of 2 means the stats page is the last one;
       with a limit of 1 a second page follows. */
    if (pageType == 1 || pageType > 2) {
      pageLimit = 1;
    } else {
      pageLimit = 2;
    }
    if (pageType > 4) {
      pageType = 4;
    }
    if (pageType == 3
      && Config.scores[0] != Config.scores[1]) {
      pageType = 4;
    }
  }

  /**
   * Splits whole seconds into minutes and seconds, padding each below 10 with a zero: 125 gives
   * 02:05 and 600 gives 10:00; minutes are not capped, so 6000 gives 100:00.
   */
  public static final String formatTime(int seconds) {
    int s = seconds % 60;
    int m = seconds / 60;
    return (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
  }

  /**
   * Returns true when no further page follows. From openPage's limit of 1, the first call moves to
   * page 1, raises the limit to 2, builds that page's text and returns false; the next call
   * returns true. With a starting limit of 2, the first call returns true at once and page 0
   * stays.
   */
  public static final boolean advancePage() {
    if (pageLimit == 2) {
      return true;
    }
    pageIndex++;
    pageLimit++;
    if (pageIndex == 1) {
      String text;
      int idx;
      // Page 1's text area is the screen inset by 15 pixels on each side, 40 at the top and 26 at
      // the bottom.
      pageBox.setBounds(
        15, 40,
        MainCanvas.screenRect.width - 30,
        MainCanvas.screenRect.height - 66
      );
      text = "";
      // Each findBestPlayer(k) returns an offset into Config.playerStats[k], or -1 to leave that
      // block out; the entry at the offset indexes League.lineups[0] and the next three hold the
      // figures printed.
      idx = GameController.findBestPlayer(0);
      if (idx != -1) {
        text =
          text
          + League.lineups[0][Config.playerStats[0][idx]].getName()
          + "\n";
        // Yard figures are divided by 288 with integer division before printing. The first block
        // prints offsets 1, 2 and 3 in that order, the next two print offset 3 first, and the last
        // prints all three undivided.
        text =
          text
          + (Config.playerStats[0][idx + 1] / 288)
          + " YDS, "
          + Config.playerStats[0][idx + 2]
          + " TD, "
          + Config.playerStats[0][idx + 3]
          + " INT\n\n";
      }
      idx = GameController.findBestPlayer(1);
      if (idx != -1) {
        text =
          text
          + League.lineups[0][Config.playerStats[1][idx]].getName()
          + "\n";
        text =
          text
          + Config.playerStats[1][idx + 3]
          + " CAR, "
          + (Config.playerStats[1][idx + 1] / 288)
          + " YDS, "
          + Config.playerStats[1][idx + 2]
          + " TD\n\n";
      }
      idx = GameController.findBestPlayer(2);
      if (idx != -1) {
        text =
          text
          + League.lineups[0][Config.playerStats[2][idx]].getName()
          + "\n";
        text =
          text
          + Config.playerStats[2][idx + 3]
          + " REC, "
          + (Config.playerStats[2][idx + 1] / 288)
          + " YDS, "
          + Config.playerStats[2][idx + 2]
          + " TD\n\n";
      }
      idx = GameController.findBestPlayer(3);
      if (idx != -1) {
        text =
          text
          + League.lineups[0][Config.playerStats[3][idx]].getName()
          + "\n";
        text =
          text
          + Config.playerStats[3][idx + 3]
          + " INT, "
          + Config.playerStats[3][idx + 1]
          + " SACK, "
          + Config.playerStats[3][idx + 2]
          + " TKL";
      }
      // Flag 1 is passed to layoutText here; drawPage then scrolls and draws this text while
      // pageIndex is 1.
      MainCanvas.layoutText(
        text.toCharArray(),
        GameController.matchFont,
        pageBox,
        1
      );
      return false;
    }
    return false;
  }

  public static final void drawPage(Graphics g) {
    int i;
    // pageTypes 0 to 3 each pick their own value, and 4 or higher share the default.
    switch (pageType) {
      case 0:
        i = 192938163;
        break;
      case 1:
        i = 192938164;
        break;
      case 2:
        i = 192938165;
        break;
      case 3:
        i = 192938166;
        break;
      default:
        i = 192938167;
        break;
    }
    if (pageIndex == 0) {
      /* Stat header card */
      ResourceLoader.selectPage(i);
      // The card is 6 pixels narrower than the field and, since pageIndex is 0 in this branch, 7 *
      // barW + 6 pixels high, centred in MatchView.fieldRect; with a font height of 12 that is 90
      // pixels.
      int cardW = MatchView.fieldRect.width - 6;
      int barW = GameController.matchFont.getHeight();
      int cardH = 7 * barW;
      int visCount = pageIndex == 1 ? 3 : 0;
      cardH += 6 + visCount * barW;
      pageBox.setBounds(
        MatchView.fieldRect.left + (MatchView.fieldRect.width - cardW) / 2,
        MatchView.fieldRect.top + (MatchView.fieldRect.height - cardH) / 2,
        cardW,
        cardH
      );
      pageBox.applyClip(g);
      MainCanvas.drawRectArea(g, pageBox, 0, true);
      MainCanvas.drawRectArea(g, pageBox, 16711680, false);
      // The three 45-pixel columns (labels, home, away) take 135 pixels, so this pad centres them:
      // a 170-pixel card gives 17.
      int cellPad = (pageBox.width - 135) / 2;
      // Header row: 3 pixels below the card top, full card width, one font height tall.
      pageBox.setBounds(
        pageBox.left,
        pageBox.top + 3,
        cardW,
        barW
      );
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        i,
        pageBox,
        17
      );
      // The label column starts one row below the header, and rowTop records that row so both team
      // columns start level with it. The labels are placed after one moveTo step each, beside the
      // score and stat rows that follow each team name.
      pageBox.setBounds(
        pageBox.left + cellPad,
        pageBox.top + barW,
        45,
        barW
      );
      int rowTop = pageBox.top;
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        192938158,
        pageBox,
        20
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        192938159,
        pageBox,
        20
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        192938160,
        pageBox,
        20
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        192938161,
        pageBox,
        20
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        192938162,
        pageBox,
        20
      );
      // Home column, 45 pixels right of the labels and back at rowTop: short name, score, total,
      // rushing and passing yards, then possession time.
      pageBox.setBounds(pageBox.left + 45, rowTop, 45, barW);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        Config.homeTeamInfo.getShortName(),
        pageBox,
        24
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        Config.scores[0] + "",
        pageBox,
        24
      );
      // The total divides the summed yards once, so it can be one more than the rushing and
      // passing figures below added together: 500 and 500 give 3 here but 1 and 1 below.
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        ((Config.rushingYards[0]
          + Config.passingYards[0])
          / 288)
        + "",
        pageBox,
        24
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        (Config.rushingYards[0] / 288) + "",
        pageBox,
        24
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        (Config.passingYards[0] / 288) + "",
        pageBox,
        24
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        formatTime(Config.possessionTime[0]),
        pageBox,
        24
      );
      // Away column, another 45 pixels right, in the same row order and using index 1 of each
      // Config array.
      pageBox.setBounds(pageBox.left + 45, rowTop, 45, barW);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        Config.awayTeamInfo.getShortName(),
        pageBox,
        24
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        Config.scores[1] + "",
        pageBox,
        24
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        ((Config.rushingYards[1]
          + Config.passingYards[1])
          / 288)
        + "",
        pageBox,
        24
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        (Config.rushingYards[1] / 288) + "",
        pageBox,
        24
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        (Config.passingYards[1] / 288) + "",
        pageBox,
        24
      );
      pageBox.moveTo(0, barW, false);
      MainCanvas.drawText(
        g,
        GameController.matchFont,
        16777215,
        formatTime(Config.possessionTime[1]),
        pageBox,
        24
      );
    } else if (pageIndex == 1) {
      // Page 1 scrolls its laid-out text by 4 on every draw before drawing it.
      MainCanvas.scrollText(4);
      MainCanvas.drawLayoutText(
        g,
        16777215,
        17,
        true
      );
    }
  }
}
