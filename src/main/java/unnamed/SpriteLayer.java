package unnamed;

import javax.microedition.lcdui.Graphics;

// Sprite list with depth-ordered drawing.
public final class SpriteLayer {
    public static int count;
    public static int capacity;
    public static Rect bounds;
    public static SpriteObject[] sprites;
    public static int[] drawOrder;
    public static boolean sortEnabled;
    public static Rect viewport;

    /** Resets the sprite list with the given bounds and capacity. */
    public static final void init(Rect bounds, int capacity, boolean enableSorting) {
        count = 0;
        // Bounds and viewport are copies, so later changes to the caller's rect do not affect the
        // layer.
        SpriteLayer.bounds = new Rect();
        SpriteLayer.bounds.copyFrom(bounds);
        SpriteLayer.capacity = capacity;
        sprites = new SpriteObject[SpriteLayer.capacity];
        drawOrder = new int[SpriteLayer.capacity];
        sortEnabled = enableSorting;
        viewport = new Rect();
        viewport.copyFrom(SpriteLayer.bounds);
        new Vector2();
        new Vector2();
    }

    /** Appends a sprite if there is room. */
    public static final void add(SpriteObject sprite) {
        // Sprites beyond capacity are dropped without notice.
        if (count < capacity) {
            sprites[count] = sprite;
            drawOrder[count] = count;
            count++;
        }
    }

    /**
     * Updates the sprites, reorders them by depth and, when enabled,
     * copies the viewport to MainCanvas.clipRect.
     */
    public static final void update() {
        for (int c = 0; c < count; c++) {
            SpriteObject sprite;
            // Sprites flagged screenPositioned are skipped, as are inactive sprites when sorting is
            // enabled.
            if ((sprite = sprites[c]).screenPositioned || (sortEnabled && !sprite.active)) {
                continue;
            }
            MatchView.projectPosition(sprite.transform, sprite.position);
        }

        // The sort runs every update even when sortEnabled is false; that flag only governs
        // skipping inactive sprites and the viewport copy.
        sortByDepth();

        if (sortEnabled) {
            MainCanvas.clipRect.copyFrom(viewport);
        }
    }

    /**
     * Draws the drawnBelow sprites first, then the rest, each pass in depth order.
     */
    public static final void paint(Graphics graphics) {
        for (int c = 0; c < count; c++) {
            SpriteObject sprite;
            // Two passes put every drawnBelow sprite beneath every other one, each pass keeping
            // depth order.
            if ((sprite = sprites[drawOrder[c]]).drawnBelow) {
                sprite.draw(graphics);
            }
        }
        for (int b = 0; b < count; b++) {
            SpriteObject sprite;
            if (!(sprite = sprites[drawOrder[b]]).drawnBelow) {
                sprite.draw(graphics);
            }
        }
    }

    /** Insertion sort of the draw order by bottom edge. */
    public static final void sortByDepth() {
        int pos = 0;
        int inserted = 0;
        for (int c = 0; c < count; c++) {
            inserted = drawOrder[c];
            for (pos = c - 1; pos >= 0; pos--) {
                if (sprites[inserted].transform.z >= sprites[drawOrder[pos]].transform.z) {
                    break;
                }
                drawOrder[pos + 1] = drawOrder[pos];
            }
            drawOrder[pos + 1] = inserted;
        }
    }

    /** Clears the sprite list. */
    public static final void release() {
        bounds = null;
        sprites = null;
        drawOrder = null;
        viewport = null;
    }
}
