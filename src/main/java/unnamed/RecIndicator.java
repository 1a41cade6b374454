/*
 * Builds and positions the on-screen receiver marker sprites for one indicator. Types 0 to 3 get a
 * pair of qbv and generic sprites, and setActive and setBounds show and move only the one that
 * matches Config.mode. Type 5 gets a triangle main sprite plus a small badge sprite. Icon images
 * are static and are taken lazily from GameMain.reusableImages when the first instance of each
 * family is built, so all instances share them until releaseSprites clears them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RecIndicator {
    public int type;
    public SpriteObject mainSprite;
    public SpriteObject auxSprite;
    public SpriteObject qbvSprite;
    public SpriteObject genericSprite;
    public static Image[] recIcons;
    public static Image[] recBadges;
    public static Image[] qbvIcons;
    public static Image[] genericIcons;
    /**
     * Pairs of x,y offsets for the aux sprite, read at direction*2 and direction*2+1; never filled here.
     */
    public static int[] offsets;

    /**
     * Any other type prints an error and builds no sprites; the closing setActive(false) then
     * matches no branch.
     */
    public RecIndicator(int type) {
        this.type = 0;
        this.type = type;
        if(this.type >= 0 && this.type <= 3) {
            this.initQbvSprites();
        } else if(this.type == 5) {
            this.initTriangleSprites();
        } else {
            System.out.println("ERROR: Unknown RecIndicator type: " + type);
        }

        this.setActive(false);
    }

    public void initQbvSprites() {
        if(qbvIcons == null) {
            qbvIcons = new Image[15];
            genericIcons = new Image[3];
            loadQbvImages();
        }

        // The shared scratch rectangle is reset before each sprite: 21 by 21 for the qbv icon,
        // then 15 by 16 for the generic one.
        Rect bounds = ResourceLoader.scratchBounds;
        bounds.setBounds(0, 0, 21, 21);
        this.qbvSprite = new SpriteObject(qbvIcons[this.type], null, null, bounds, null);
        this.qbvSprite.screenPositioned = true;
        this.qbvSprite.drawnBelow = false;
        bounds.setBounds(0, 0, 15, 16);
        this.genericSprite = new SpriteObject(genericIcons[0], null, null, bounds, null);
        this.genericSprite.screenPositioned = true;
        this.genericSprite.drawnBelow = false;
    }

    public void initTriangleSprites() {
        if(recIcons == null) {
            recIcons = new Image[18];
            recBadges = new Image[3];
            loadTriangleImages();
        }

        Rect bounds = ResourceLoader.scratchBounds;
        bounds.setBounds(0, 0, 11, 11);
        this.mainSprite = new SpriteObject(recIcons[this.type * 3], null, null, bounds, null);
        this.mainSprite.screenPositioned = true;
        this.mainSprite.drawnBelow = true;
        bounds.setBounds(0, 0, 5, 5);
        this.auxSprite = new SpriteObject(recBadges[0], null, null, bounds, null);
        this.auxSprite.screenPositioned = true;
        this.auxSprite.drawnBelow = true;
    }

    /**
     * The image arrays are static, so this empties them for every indicator; the next init call on
     * any instance reloads them.
     */
    public void releaseSprites() {
        this.mainSprite = null;
        this.auxSprite = null;
        recIcons = null;
        recBadges = null;
        this.genericSprite = null;
        this.qbvSprite = null;
        genericIcons = null;
        qbvIcons = null;
    }

    private static final void loadQbvImages() {
        for(int row = 0; row < 3; ++row) {
            for(int col = 0; col < 5; ++col) {
                // qbvIcons[col + row*5] takes reusableImages[44 + index], so row 1, col 2 gives
                // index 7 and image 51. Rows are variants and columns are types, with column 4 as
                // the alternate icon.
                int index = col + row * 5;
                qbvIcons[index] = GameMain.reusableImages[44 + index];
            }

            genericIcons[row] = GameMain.reusableImages[59 + row];
        }

    }

    private static final void loadTriangleImages() {
        for(int row = 0; row < 3; ++row) {
            for(int col = 0; col < 6; ++col) {
                // The layout is column-major, so each type's three variants sit together: col 5,
                // row 2 gives index 17 and image 40, the last of 23 to 40.
                int index = col * 3 + row;
                recIcons[index] = GameMain.reusableImages[23 + index];
            }
        }

        recBadges[0] = GameMain.reusableImages[41];
        recBadges[1] = GameMain.reusableImages[42];
        recBadges[2] = GameMain.reusableImages[43];
    }

    public void setActive(boolean visible) {
        if(this.type >= 0 && this.type <= 3) {
            // Mode 0 shows the qbv sprite and any other mode shows the generic one; the other
            // sprite of the pair is hidden.
            if(Config.mode == 0) {
                this.genericSprite.visible = false;
                this.qbvSprite.visible = visible;
            } else {
                this.qbvSprite.visible = false;
                this.genericSprite.visible = visible;
            }
        } else if(this.type == 5) {
            this.mainSprite.visible = visible;
            this.auxSprite.visible = visible;
        }

    }

    public void setBounds(int direction, int variant, int x, int y) {
        if(this.type >= 0 && this.type <= 3) {
            if(Config.mode == 0) {
                this.positionQbv(variant, x, y);
            } else {
                this.positionGeneric(variant, x, y);
            }
        } else if(this.type == 5) {
            this.positionTriangle(direction, variant, x, y);
        }

    }

    public void positionQbv(int variant, int x, int y) {
        int iconIndex = this.type + variant * 5;
        if(Config.mode == 0) {
            // Outside pass mode every type shows column 4 of its row. In pass mode type 0
            // alternates: 7 ticks give 112 % 200 = 112, above 100, so column 4 shows; 6 ticks give
            // 96, so its own icon shows.
            if(GameController.passMode) {
                // the first receiver's icon blinks
                if(this.type == 0 && (GameController.playClockTicks << 4) % 200 > 100) {
                    iconIndex = 4 + variant * 5;
                }
            } else {
                iconIndex = 4 + variant * 5;
            }
        }

        // Variants of 3 or more reach index 15 or above; the error is printed, the old image is
        // kept, and the sprite still moves.
        if(iconIndex < 15) {
            this.qbvSprite.image = qbvIcons[iconIndex];
        } else {
            System.out.println("ERROR: INVALID QBV ICON INDEX = " + iconIndex);
        }

        int left = x - 10;
        int top = y - 5;
        this.qbvSprite.position.offsetX = left;
        this.qbvSprite.position.offsetY = top;
    }

    public void positionGeneric(int variant, int x, int y) {
        int iconIndex = variant;
        if(variant < 3) {
            this.genericSprite.image = genericIcons[iconIndex];
        } else {
            System.out.println("ERROR: INVALID GENERIC ICON INDEX = " + iconIndex);
        }

        int left = x - 10;
        int top = y - 5;
        this.genericSprite.position.offsetX = left;
        this.genericSprite.position.offsetY = top;
    }

    public void positionTriangle(int direction, int variant, int x, int y) {
        // Moves the aux bounds down 5 pixels per direction before it is placed.
        this.auxSprite.bounds.moveTo(0, direction * 5, true);
        // Type 5 reads recIcons[15 + variant] and recBadges[variant], so variant must be 0 to 2.
        this.mainSprite.image = recIcons[this.type * 3 + variant];
        this.auxSprite.image = recBadges[variant];
        int left = x - 5;
        int top = y - 3;
        // offsets holds two ints per direction: direction 2 reads offsets[4] and offsets[5] as the
        // badge's shift from the main sprite's corner.
        int offsetIndex = direction * 2;
        this.mainSprite.position.offsetX = left;
        this.mainSprite.position.offsetY = top;
        this.auxSprite.position.offsetX = left + offsets[offsetIndex];
        this.auxSprite.position.offsetY = top + offsets[offsetIndex + 1];
    }
}
