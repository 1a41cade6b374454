package unnamed;

import javax.microedition.lcdui.Graphics;

// Axis-aligned rectangle with cached bottom and right edges.
public final class Rect {

    public int top;
    public int left;
    public int bottom;
    public int right;
    public int width;
    public int height;

    public Rect() {
        reset();
    }

    /** Set from x, y, w, h (coordinate+size not corners). */
    public final void setBounds(int x, int y, int w, int h) {
        top = y;
        left = x;
        width = w;
        height = h;
        // right and bottom are cached, so width and height must only change through setBounds,
        // moveTo or clipTo to stay consistent.
        bottom = top + height;
        right = left + width;
    }

    public final void copyFrom(Rect r) {
        setBounds(r.left, r.top, r.width, r.height);
    }

    /**
     * Move or offset. If absolute is true the values replace the current x,y,
     * else they are added to them. The cached right/bottom are regenerated.
     */
    public final void moveTo(int x, int y, boolean absolute) {
        if (absolute) {
            top = y;
            left = x;
        } else {
            top += y;
            left += x;
        }
        bottom = top + height;
        right = left + width;
    }

    /** True iff this rectangle overlaps the other. */
    public final boolean intersects(Rect rect) {
        // Edges that only touch count as overlapping, since the tests are strict.
        if (right < rect.left || left > rect.right || bottom < rect.top || top > rect.bottom) {
            return false;
        }
        return true;
    }

    /**
     * On overlap, trim the receiver to the intersection and
     * regenerate both dimensions. Returns whether an intersection existed.
     */
    public final boolean clipTo(Rect rect) {
        if (!intersects(rect)) {
            return false;
        }
        top = top > rect.top ? top : rect.top;
        left = left > rect.left ? left : rect.left;
        bottom = bottom < rect.bottom ? bottom : rect.bottom;
        right = right < rect.right ? right : rect.right;
        // Touching rects clip to zero width or height and still return true.
        width = right - left;
        height = bottom - top;
        return true;
    }

    /** Set to the empty rect 0,0 0x0. */
    public final void reset() {
        top = left = width = height = 0;
        height = width = 0;
        right = bottom = width = height = 0;
    }


    public final void applyClip(Graphics graphics) {
        graphics.setClip(left, top, width, height);
    }
}
