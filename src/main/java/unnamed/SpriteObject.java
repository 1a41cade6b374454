/*
 * Positions an image on screen relative to an origin and a sub-rectangle of the image, clipping it
 * to the shared SpriteLayer viewport before drawing. The constructor copies the given vectors and
 * rectangle and registers the object with SpriteLayer. draw then either paints the image directly
 * or, for a mirrored transform, through a Sprite built over the same image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class is used to construct Sprite object
 *
 */
public final class SpriteObject {

    public Rect viewRect;
    public Vector2 position;
    public Vector3 transform;
    public Rect bounds;
    public Vector2 origin;
    public int transformMode;
    public Image image;
    public boolean drawnBelow = false;
    public Sprite sprite;
    public boolean visible = true; // whether the object is drawn
    public boolean active = true;
    public boolean screenPositioned = false;
    /**
     * Scratch rectangle shared by every instance and overwritten on each draw call.
     */
    public static Rect clipRect = new Rect();

    static {
        new Vector2();
    }

    public SpriteObject(Image initialImage, Vector3 initialTransform, Vector2 initialPosition, Rect initialBounds, Vector2 initialOrigin) {

        // A 10x10 placeholder stands in for a null image, so the Sprite below and the default
        // bounds always have an image.
        image = initialImage != null ? initialImage : Image.createImage(10, 10);
        viewRect = new Rect();
        transform = new Vector3();
        position = new Vector2();
        bounds = new Rect();
        origin = new Vector2();

        sprite = new Sprite(image);

        if (initialTransform != null) {
            transform.addVector(initialTransform, true);
        }
        if (initialPosition != null) {
            position.addVector(initialPosition, true);
        }
        // Without explicit bounds the whole image is used.
        if (initialBounds == null) {
            bounds.setBounds(0, 0, image.getWidth(), image.getHeight());
        } else {
            bounds.copyFrom(initialBounds);
        }
        if (initialOrigin != null) {
            origin.addVector(initialOrigin, true);
        }
        transformMode = Sprite.TRANS_NONE;
        SpriteLayer.add(this);
    }

    public final void draw(Graphics graphics) {

        if (!visible || image == null) {
            return;
        }
        // transformMode is a Sprite transform: 0 draws the image directly, 2 (TRANS_MIRROR) goes through the sprite
        viewRect.setBounds(transformMode == Sprite.TRANS_NONE ? origin.offsetX : -(1 + origin.offsetX - bounds.width), origin.offsetY, bounds.width, bounds.height);
        // Screen rectangle the object covers; if clipTo returns false, nothing is drawn.
        SpriteObject.clipRect.setBounds(position.offsetX - viewRect.left,
                                        position.offsetY - viewRect.top, bounds.width, bounds.height);
        if (SpriteObject.clipRect.clipTo(SpriteLayer.viewport)) {
            SpriteObject.clipRect.applyClip(graphics);
            switch (transformMode) {
                // Transform values other than the two below draw nothing.
                default:
                    break;
                case Sprite.TRANS_NONE: // drawImage
                    // The image is shifted so the top-left of bounds lands at position minus
                    // origin: position (100,50), origin (5,10) and bounds at (20,0) draw it at
                    // (75,40), and the clip set above hides the rest.
                    graphics.drawImage(image, (position.offsetX-origin.offsetX)-bounds.left
                                    , (position.offsetY-origin.offsetY)-bounds.top , Graphics.TOP | Graphics.LEFT);
                    return;

                case Sprite.TRANS_MIRROR: // mirrored through the sprite
                    // The reference pixel is the origin inside bounds, placed at position, so the
                    // mirror flips about that point.
                    sprite.defineReferencePixel(bounds.left + origin.offsetX, bounds.top + origin.offsetY);
                    sprite.setRefPixelPosition(position.offsetX, position.offsetY);
                    sprite.setTransform(transformMode);
                    sprite.paint(graphics);
                    break;
            }
        }

    }

    public final void setImage(Image image) {
        this.image = image;
        // The Sprite's frame becomes the whole new image; bounds keep their old values and are not
        // resized.
        sprite.setImage(image, image.getWidth(), image.getHeight());

    }
}
