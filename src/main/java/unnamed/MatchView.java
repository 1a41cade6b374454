package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match view: field camera and projection, the HUD strip and the kick-meter banner, the
 * user's kick-meter readings and the penalty decision flags.
 *
 * World units are 288 per yard (x across, ±7680 at the sidelines; z down the field, ±17280 at the
 * end lines; y is height). One pixel is 32 units on the ground (9 px per yard) and 64 units of
 * height, so the field art is 480 x 1080 px with world (0, 0) at field pixel (240, 540). The
 * offense always attacks towards -z, which is up the screen.
 */
public final class MatchView {
    public static Rect camera;
    public static Rect fieldRect;
    public static Rect anchor;
    public static Object[] cache;
    public static boolean hasOverlay, kickPending, needsReplay, canTrigger;
    /** 1 = a flag event this play, 2 = decision pending, 4 = decided (0x10 accepted, 0x20 not). */
    public static int flags;
    public static String statusText = "", detailText = "";
    /** Kick-meter outputs read by KickController for the user's kicks; 0 is neutral. */
    public static int distanceWeight, leadBias, timeWeight, accuracyBias;

    /** Camera centre in world units. */
    private static int camX, camZ;
    private static PlayerUnit focusPlayer;
    private static int focusX, focusZ, focusTicks;
    private static int overlayTicks;
    private static int kind, frame, triggerFrame, power;
    private static boolean running, repeat, meter, locked;

    public static final void init() {
        camera = new Rect();
        camera.copyFrom(MainCanvas.screenRect);
        // Messages and stat pages use the field below the 20-pixel HUD strip.
        fieldRect = new Rect();
        fieldRect.setBounds(camera.left, camera.top + 20, camera.width, camera.height - 20);
        // The HUD strip (and the hidden edit menu's boxes) hangs off this anchor: two 9-pixel rows
        // from left - 7 to left + 142.
        anchor = new Rect();
        anchor.setBounds(MainCanvas.centerX - 68, camera.top + 1, 135, 18);
        // 0, 0 puts the camera at the centre of the field.
        camX = camZ = 0;
    }

    /* ------------------------------------------------------------------ */
    /*  Field and camera                                                   */
    /* ------------------------------------------------------------------ */

    public static final void initField() {
        // Same reset as resetField, plus an immediate camera snap.
        focusTicks = 0;
        focusPlayer = null;
        flags = 0;
        finishField();
    }

    /** Field art, loaded by GameMain.loadReusableImages: grass, end zone, surround, -, posts, logo. */
    public static final void loadField() {
        cache = new Object[6];
        // With no reusable images every entry is null, and drawField falls back to flat colours.
        for (int i = 0; i < 6; i++) {
            cache[i] = GameMain.reusableImages == null ? null : GameMain.reusableImages[i];
        }
    }

    /** Per-play reset: drops the focus and the decision flags. */
    public static final void resetField() {
        focusTicks = 0;
        focusPlayer = null;
        flags = 0;
    }

    /** Eases the camera a quarter of the way to its target each tick. */
    public static final void updateField() {
        if (focusTicks > 0) {
            focusTicks--;
        }
        // >> 2 rounds toward minus infinity. From 0 toward a target of 1000 the camera moves to
        // 250, then 437, and so on. Approaching from below it can stop up to 3 units short, while
        // from above it closes fully.
        camX = clampX(camX + (targetX() - camX >> 2));
        camZ = clampZ(camZ + (targetZ() - camZ >> 2));
    }

    /** Snaps the camera to its target (at the snap) and shows the HUD strip. */
    public static final void finishField() {
        camX = clampX(targetX());
        camZ = clampZ(targetZ());
        hasOverlay = true;
        // At 32 ticks per two seconds, as used by focus, 48 ticks is three seconds.
        overlayTicks = 48;
    }

    /** Returns true once when a pending decision has been answered. */
    public static final boolean isFinished() {
        // Clearing bit 4 makes this return true only once per decision. Bits 0x10 and 0x20 are
        // left set.
        if ((flags & 4) != 0) {
            flags &= ~4;
            return true;
        }
        return false;
    }

    /** A play event: the camera looks at the player (or the point) for two seconds. */
    public static final void focus(PlayerUnit p, int x, int z) {
        // Every focus also marks the play for a decision (bit 1), which resetHud later turns into
        // 2.
        focusPlayer = p;
        focusX = x;
        focusZ = z;
        focusTicks = 32;
        flags |= 1;
    }

    public static final int getOffsetX() {
        // 7680 >> 5 is 240, so the field-pixel x of the view centre is this value + 240, and y is
        // getOffsetY() + 540.
        return camX >> 5;
    }

    public static final int getOffsetY() {
        return camZ >> 5;
    }

    /** World position to viewport pixels. */
    public static final void projectPosition(Vector3 world, Vector2 out) {
        // Results are relative to the viewport, not the screen; drawMarkers adds camera.left and
        // camera.top. For example, 320 units right of the camera on a 176-wide view gives x = 98.
        out.offsetX = (camera.width >> 1) + (world.x - camX >> 5);
        // Height lifts the point one pixel per 64 units, half the rate of ground distance.
        out.offsetY = (camera.height >> 1) + (world.z - camZ >> 5) - (world.y >> 6);
    }

    /** (x, y) is the field pixel at the centre of the viewport (field pixel 0,0 = world -7680, -17280). */
    public static final void drawField(Graphics g, int x, int y) {
        int ox = (camera.width >> 1) - x;
        int oy = (camera.height >> 1) - y;
        g.setClip(0, 0, camera.width, camera.height);
        // Draw order matters: surround, then the grass between 90 and 990, then the 90-pixel
        // (10-yard) end zones at 0 and 990.
        if (!tile(g, image(2), 0, 0, camera.width, camera.height, ox, oy)) {
            g.setColor(0x1E5A1E);
            g.fillRect(0, 0, camera.width, camera.height);
        }
        // The fallback is 20 stripes of 45 pixels, one stripe per 5 yards.
        if (!tile(g, image(0), ox, oy + 90, ox + 480, oy + 990, ox, oy)) {
            for (int i = 0; i < 20; i++) {
                g.setColor((i & 1) == 0 ? 0x2E8B2E : 0x339933);
                g.fillRect(ox, oy + 90 + i * 45, 480, 45);
            }
        }
        for (int end = 0; end < 2; end++) {
            if (!tile(g, image(1), ox, oy + end * 990, ox + 480, oy + end * 990 + 90, ox, oy)) {
                g.setColor(0x1A4FA0);
                g.fillRect(ox, oy + end * 990, 480, 90);
            }
        }
        g.setColor(0xFFFFFF);
        // A 479 x 1079 outline covers the full 480 x 1080 pixel field.
        g.drawRect(ox, oy, 479, 1079);
        // Yard lines every 5 yards, hash marks every yard.
        for (int yd = 0; yd <= 100; yd++) {
            int ly = oy + 90 + yd * 9;
            // The 16-pixel allowance above the top keeps numbers visible, since they are drawn 2
            // pixels below a line that is already off-screen.
            if (ly < -16 || ly > camera.height + 2) {
                continue;
            }
            if (yd % 5 == 0) {
                // Yards 0, 50 and 100 (goal lines and midfield) are 2 pixels thick.
                g.fillRect(ox, ly, 480, yd % 50 == 0 ? 2 : 1);
            } else {
                g.drawLine(ox + 2, ly, ox + 6, ly);
                g.drawLine(ox + 212, ly, ox + 215, ly);
                g.drawLine(ox + 264, ly, ox + 267, ly);
                g.drawLine(ox + 473, ly, ox + 477, ly);
            }
            if (yd % 10 == 0 && yd != 0 && yd != 100 && MainCanvas.fonts[0] != null) {
                // Counts up to 50 at midfield and back down; yard 60 is labelled 40.
                String n = "" + (50 - Math.abs(yd - 50));
                MainCanvas.fonts[0].drawString(g, n, ox + 40, ly + 2, Graphics.TOP | Graphics.HCENTER);
                MainCanvas.fonts[0].drawString(g, n, ox + 440, ly + 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
        Image img = image(5);
        if (img != null) {
            g.drawImage(img, ox + 240, oy + 540, Graphics.VCENTER | Graphics.HCENTER);
        }
        img = image(4);
        if (img != null) {
            g.drawImage(img, ox + 240, oy, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(img, ox + 240, oy + 1080, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Line of scrimmage and first-down line during scrimmage downs.
        if (Config.mode == 3) {
            g.setColor(0x3070FF);
            // World z + 17280 >> 5 gives the field-pixel row, so z = 0 maps to row 540.
            g.fillRect(ox, oy + (Config.lineOfScrimmage + 17280 >> 5), 480, 2);
            g.setColor(0xFFE000);
            g.fillRect(ox, oy + (Config.firstDownLine + 17280 >> 5), 480, 2);
        }
    }

    private static final Image image(int i) {
        return cache == null ? null : (Image) cache[i];
    }

    /** Tiles img over (l, t)-(r, b), tiles aligned to (ax, ay); only the visible part is drawn. */
    private static final boolean tile(Graphics g, Image img, int l, int t, int r, int b, int ax, int ay) {
        // Returns false for a missing image so the caller draws its fallback. The clip is reset to
        // the whole viewport afterwards.
        if (img == null) {
            return false;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        g.setClip(0, 0, camera.width, camera.height);
        g.clipRect(l, t, r - l, b - t);
        int x0 = Math.max(l, 0);
        int y0 = Math.max(t, 0);
        // Aligns x0 down onto the tile grid through ax. The double modulo keeps the result
        // positive for negatives: with w = 16, ax = 5 and x0 = 0, it gives 11, so x0 becomes -11.
        x0 -= ((x0 - ax) % w + w) % w;
        y0 -= ((y0 - ay) % h + h) % h;
        for (int y = y0; y < b && y < camera.height; y += h) {
            for (int x = x0; x < r && x < camera.width; x += w) {
                g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, camera.width, camera.height);
        return true;
    }

    private static final int targetX() {
        if (focusTicks > 0) {
            return focusPlayer != null ? focusPlayer.position.x : focusX;
        }
        return KickController.ballPos != null ? KickController.ballPos.x : Config.ballX;
    }

    /** The ball's target is lifted by a quarter of its height, so ball and shadow both stay in view. */
    private static final int targetZ() {
        if (focusTicks > 0) {
            return focusPlayer != null ? focusPlayer.position.z : focusZ;
        }
        Vector3 b = KickController.ballPos;
        // The ball is drawn y >> 6 pixels above its shadow, and b.y >> 2 units of z is y >> 7
        // pixels, which is halfway between them. For y = 1280 the ball is 20 pixels up and the
        // target moves 10 pixels.
        return b != null ? b.z - (b.y >> 2) : Config.lineOfScrimmage;
    }

    /** The view may show 16 px beyond each sideline and stops at the end lines. */
    private static final int clampX(int x) {
        // 8192 is the 7680 sideline plus 16 pixels (512 units), and width * 16 is half the view in
        // units. A width of 176 gives ±5376. A view wider than that stays centred at 0.
        int limit = 8192 - (camera.width << 4);
        return limit <= 0 ? 0 : x < -limit ? -limit : x > limit ? limit : x;
    }

    private static final int clampZ(int z) {
        // A height of 208 gives ±13952, which puts the view edge on the end line.
        int limit = 17280 - (camera.height << 4);
        return limit <= 0 ? 0 : z < -limit ? -limit : z > limit ? limit : z;
    }

    /* ------------------------------------------------------------------ */
    /*  Banner animation and kick meter                                    */
    /* ------------------------------------------------------------------ */

    /**
     * Kind 1 (kickoff, punt) or 2 (onside kick, field goal) shows the play's banner; when the user
     * kicks it carries the meter. Kind 0 clears it.
     */
    public static final void setAnimation(int k, boolean loop) {
        // Resetting first also zeroes the previous kick-meter outputs.
        resetAnimation();
        if (k == 0) {
            return;
        }
        kind = k;
        repeat = loop;
        running = true;
        // The meter is shown only for the user's side (offenseSide 0) while not paused.
        meter = GameController.offenseSide == 0 && !GameController.isPaused;
        hasOverlay = true;
    }

    /** One tick: the needle sweeps 0..100..0 every 32 ticks; left/right keys move the aim. */
    public static final void updateAnimation() {
        if (!running) {
            return;
        }
        frame++;
        if (meter && !locked) {
            int v = frame & 31;
            // The needle rises 0..100 over ticks 0..15 and falls over 16..31; at v = 8 it reads
            // 53.
            power = (v < 16 ? v : 31 - v) * 100 / 15;
            if ((MainCanvas.held & 0x8040) != 0 && leadBias > -1440) {
                // Steps of 96 reach exactly ±1440 after 15 ticks, so the bounds are never
                // overshot.
                leadBias -= 96;
            } else if ((MainCanvas.held & 0x2004) != 0 && leadBias < 1440) {
                leadBias += 96;
            }
        }
        // Without a key press the meter locks itself after 64 ticks (two sweeps), or after 16
        // ticks when no meter is shown.
        if (!canTrigger && frame >= (meter ? 64 : 16)) {
            lockMeter();
        }
        // The banner lingers 12 ticks after the trigger, then either restarts or ends.
        if (canTrigger && frame >= triggerFrame + 12) {
            if (repeat) {
                frame = 0;
                triggerFrame = 0;
            } else {
                running = false;
            }
        }
    }

    /** Ends the banner; a trigger still waited for is released. */
    public static final void stopAnimation() {
        running = false;
        canTrigger = true;
    }

    public static final void resetAnimation() {
        running = false;
        canTrigger = false;
        locked = false;
        meter = false;
        kind = 0;
        frame = 0;
        triggerFrame = 0;
        power = 50;
        distanceWeight = leadBias = timeWeight = accuracyBias = 0;
    }

    /** The snap key during the banner locks the meter and reaches the trigger at once. */
    public static final void lockMeter() {
        if (running && !canTrigger) {
            locked = true;
            // accuracyBias ranges over 0..4000.
            accuracyBias = power * 40;
            canTrigger = true;
            triggerFrame = frame;
        }
    }

    /**
     * The user's meter reading. Field goal: the lateral miss, (power - 50) * 36 (the kick is
     * doubled, so a needle within 12 of the middle goes between the posts). Otherwise the landing
     * z: 25 to 70 yards from the ball by power.
     */
    public static final int userKickAim() {
        if (kind == 2 && Config.mode != 1) {
            return (power - 50) * 36;
        }
        // Power 50 lands 47 yards (13536 units) toward -z, and power 100 lands 70 yards.
        return ballZ() - (25 + power * 45 / 100) * 288;
    }

    /** The CPU's kickoff aim: an onside kick 11-15 yards, otherwise the landing z 55-65 yards away. */
    public static final int cpuKickoffAim() {
        if (GameController.isOnsideKick()) {
            return -GameController.randomRange(0, 4) * 288;
        }
        // The landing z is 55..65 yards toward -z from the ball.
        return ballZ() - GameController.randomRange(55, 65) * 288;
    }

    private static final int ballZ() {
        return KickController.ballPos != null ? KickController.ballPos.z : Config.lineOfScrimmage;
    }

    /* ------------------------------------------------------------------ */
    /*  HUD                                                                */
    /* ------------------------------------------------------------------ */

    /** Counts the HUD strip down; it stays while the banner runs or a decision is pending. */
    public static final void updateOverlay() {
        if (overlayTicks > 0) {
            overlayTicks--;
        }
        // The strip hides only when its ticks are spent, no banner runs and no decision is
        // pending.
        if (overlayTicks == 0 && !running && (flags & 2) == 0) {
            hasOverlay = false;
        }
    }

    /** HUD strip: quarter, clock, both scores, down and distance; then the banner and meter. */
    public static final void drawOverlay(Graphics g) {
        MainCanvas.screenRect.applyClip(g);
        int ax = anchor.left;
        int ay = anchor.top;
        TextFont f = MainCanvas.fonts[3];
        g.setColor(0);
        g.fillRect(ax - 8, ay - 1, 151, 20);
        if (f != null && Config.homeTeamInfo != null && Config.awayTeamInfo != null) {
            // Row 1: quarter and clock, down and distance at the right; row 2: both scores.
            f.drawString(g, "Q" + (Config.quarter + 1) + " " + MatchOverlay.formatTime(Config.gameClock / 1000), ax - 5, ay + 1, Graphics.TOP | Graphics.LEFT);
            if (Config.mode == 3) {
                // Offense attacks -z, so the distance to go is the line of scrimmage minus the
                // first-down line, in yards. Under a yard shows as 1.
                int toGo = (Config.lineOfScrimmage - Config.firstDownLine) / 288;
                f.drawString(g, (Config.down + 1) + "&" + (toGo < 1 ? 1 : toGo), ax + 140, ay + 1, Graphics.TOP | Graphics.RIGHT);
            }
            f.drawString(g, PlayScreen.teamName(0).trim() + " " + Config.scores[0], ax - 5, ay + 10, Graphics.TOP | Graphics.LEFT);
            f.drawString(g, PlayScreen.teamName(1).trim() + " " + Config.scores[1], ax + 140, ay + 10, Graphics.TOP | Graphics.RIGHT);
            if (statusText.length() + detailText.length() > 0) {
                f.drawString(g, statusText + detailText, ax - 5, ay + 19, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The hidden edit menu outlines the entry it edits.
        if (EditMenu.menuEnabled && EditMenu.menuState >= 4 && EditMenu.activeBox != null) {
            g.setColor(EditMenu.blinkColor);
            g.drawRect(EditMenu.activeBox.left, EditMenu.activeBox.top, EditMenu.activeBox.width - 1, EditMenu.activeBox.height - 1);
        }
        // A flag on the play: blinks until 5 (accept, offense only) or 0 (decline) is pressed.
        if ((flags & 2) != 0 && (PlayScreen.getTickCount() & 4) != 0) {
            g.setColor(0xFFE000);
            g.fillRect(ax + 64, ay + 11, 7, 7);
        }
        if (!running) {
            return;
        }
        int w = 140;
        // The banner slides in from 240 pixels right, 30 pixels per frame until frame 8.
        int x = MainCanvas.centerX - w / 2 + (frame < 8 ? (8 - frame) * 30 : 0);
        int y = ay + 24;
        g.setColor(kind == 2 ? 0x603000 : 0x202060);
        g.fillRect(x, y, w, meter ? 26 : 14);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, (meter ? 26 : 14) - 1);
        if (f != null && PlayScreen.currentPlay != null && PlayScreen.currentPlay.label != null) {
            f.drawString(g, PlayScreen.currentPlay.label, x + w / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
        }
        if (meter) {
            g.setColor(0x404040);
            g.fillRect(x + 20, y + 16, 100, 6);
            if (kind == 2) {
                g.setColor(0x30C030);
                // The green zone covers power 38..62, the span that userKickAim's doubled miss
                // keeps between the posts.
                g.fillRect(x + 58, y + 16, 24, 6);
            }
            g.setColor(locked ? 0xFF4040 : 0xFFFF00);
            // The needle is 3 pixels wide, centred on x + 20 + power along the 100-pixel bar.
            g.fillRect(x + 19 + power, y + 14, 3, 10);
            g.setColor(0xFFFFFF);
            // ±1440 divided by 48 moves the aim mark ±30 pixels from the bar's centre at x + 70.
            g.fillRect(x + 69 + leadBias / 48, y + 24, 3, 2);
        }
    }

    /** Rings under the receivers while the receiver markers are on. */
    public static final void drawMarkers(Graphics g) {
        camera.applyClip(g);
        g.setColor(0xFFFF00);
        Vector2 p = new Vector2();
        for (int i = 0; i < 4; i++) {
            int slot = GameController.blockerSlots[i];
            if (slot >= 0) {
                projectPosition(GameController.players[slot].position, p);
                // A 14 x 7 ellipse centred on the projected point.
                g.drawArc(camera.left + p.offsetX - 7, camera.top + p.offsetY - 3, 14, 7, 0, 360);
            }
        }
    }

    /** Pass mode: the time left to pick a receiver, as a bar above the soft keys. */
    public static final void drawControls(Graphics g) {
        camera.applyClip(g);
        int x = camera.left + (camera.width >> 1) - 50;
        int y = camera.top + camera.height - 20;
        int t = GameController.boostTimer;
        g.setColor(0);
        g.fillRect(x - 1, y - 1, 102, 6);
        g.setColor(0x40C040);
        // boostTimer is clamped to 0..4000, so the bar is 0..100 pixels wide; 2000 gives 50.
        g.fillRect(x, y, (t > 4000 ? 4000 : t < 0 ? 0 : t) / 40, 4);
    }

    /** Timeouts, post-play and quarter ends: the banner, the strip and the texts are dropped. */
    public static final void resetAll() {
        resetAnimation();
        hasOverlay = false;
        overlayTicks = 0;
        focusTicks = 0;
        kickPending = needsReplay = false;
        statusText = "";
        detailText = "";
    }

    /** After a play: shows the strip again and turns a flag event into a pending decision. */
    public static final void resetHud() {
        hasOverlay = true;
        overlayTicks = 48;
        if ((flags & 1) != 0) {
            // Assigning rather than OR-ing drops the 0x10 and 0x20 result bits of any earlier
            // decision.
            flags = 2;
        }
    }

    /** Match start. */
    public static final void clearOverlays() {
        resetAll();
        // resetAll leaves flags untouched, so only a match start clears them.
        flags = 0;
    }
}
