/*
 * Drives one marker sprite that follows a player chosen from GameController and KickController
 * state, with side 0 and side 1 using different selection rules and frame sizes. The constructor
 * fills the shared image table once from GameMain.reusableImages and starts the sprite hidden.
 * update() then picks the player, switches visibility on changes, chooses a countdown or pressure
 * frame, and places the sprite at the player's x and z.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TargetMarker {
    /**
     * Shared by every marker. setFrame() indexes it by side plus frame type.
     */
    public static Image[] images;

    /**
     * A lastIndex of -1 means no player is marked. A holdTimer of -1 means no countdown is
     * running, and 0 means the target has just changed.
     */
    public int         side,
                       lastIndex,
                       holdTimer;
    public boolean     enabled = true;
    public SpriteObject sprite;



    public TargetMarker(int side) {
        holdTimer = -1;
        lastIndex = -1;

        this.side = side;
        loadImages();

        sprite = new SpriteObject(images[0], null, null, null, null);
        setFrame(0, 0);
        sprite.visible = false;
        sprite.drawnBelow = true;
    }



    public final void release() {
        // Clearing the static table affects every marker. The next marker built reloads it through
        // loadImages().
        images = null;
        sprite = null;
    }



	private final static void loadImages() {
		if (images != null)
			return;

        images = new Image[8];

		images[0] = GameMain.reusableImages[15];
		images[1] = GameMain.reusableImages[16];
		images[2] = GameMain.reusableImages[17];
		images[4] = GameMain.reusableImages[19];
		images[5] = GameMain.reusableImages[20];
		images[6] = GameMain.reusableImages[21];
		images[3] = GameMain.reusableImages[18];
		images[7] = GameMain.reusableImages[22];
	}


	/** Set the image, then set the BOX based on the frame.
	  * Frame type 3 is a strip of 25x13 or 34x18 frames,
	  * other types use the whole image.
	  */
	private final void setFrame(int frameType, int frameId) {
		sprite.image = images[side + frameType];

        int width, height;
		if (frameType == 3) {
			// Type 3 picks one cell of a horizontal strip. For side 0 with frameId 2, the cell
			// covers x 50 to 74 at 25x13.
			width = side == 0 ? 25 : 34;
			height = side == 0 ? 13 : 18;
			sprite.bounds.setBounds(frameId * width, 0, width, height);
		} else {
			width = sprite.image.getWidth();
			height = sprite.image.getHeight();
			sprite.bounds.setBounds(0, 0, width, height);
		}

		// Centring the origin, for example at 12,6 for a 25x13 cell, keeps the sprite centred on
		// the player.
		sprite.origin.offsetX = (width / 2);
		sprite.origin.offsetY = (height / 2);
	}


	/** Picks the player to mark, updates the sprite's
	  * visibility, frame and position, and runs the
	  * countdown animation.
	  */
	public final void update() {
        int desiredIndex = -1;
		if (side == 0)
        {
			if (enabled)
				if (GameController.isTargetActive())
					desiredIndex = GameController.getSelectedIndex();
				else if (Config.possession == 0)
				{
					if (KickController.mode == 2)
						desiredIndex = KickController.target;
				}
        }
		else
        {
			if ((enabled) && (Config.possession == 1) && (GameController.hasTarget))
				desiredIndex = GameController.activePlayerIndex;
        }

		// In play state 6 the previous target is held whatever the rules above chose.
		if (GameController.playState == 6)
			desiredIndex = lastIndex;

		// Visibility only changes when the marker moves between no target and some target.
		// Switching from one player to another keeps it shown.
		if ((lastIndex == -1) && (desiredIndex != -1))
			sprite.visible = true;
		else if ((lastIndex != -1) && (desiredIndex == -1))
			sprite.visible = false;
		if (lastIndex != desiredIndex)
            holdTimer = 0;

		lastIndex = desiredIndex;
		if (lastIndex == -1)
        {
			holdTimer = -1;
			return;
        }

        PlayerUnit player = GameController.players[lastIndex];
		// A countdown starts only on the first update after a target change, and only if the
		// marked player is the active one.
		if (holdTimer == 0)
			if (player.slotIndex == GameController.activePlayerIndex)
				holdTimer = 10;

        int frameType = 3, frameId = 0;
		if (holdTimer > 0)
		{
			if (side == 0)
			{
				// Starting from 10, side 0 shows frame 0 for 10 and 9, frame 1 for 8 and 7, frame
				// 2 for 6 to 4, and frame 3 for 3 to 1. Side 1 shows frame 0 for 10 to 8, frame 1
				// for 7 to 5, and frame 2 for 4 to 1.
				if (holdTimer <= 3) frameId = 3;
				else if (holdTimer <= 6) frameId = 2;
				else if (holdTimer <= 8) frameId = 1;
				else frameId = 0;
			}
			else
			{
				if (holdTimer <= 4) frameId = 2;
				else if (holdTimer <= 7) frameId = 1;
				else frameId = 0;
			}
		}
		else
			frameType = player.pressureLevel();

		setFrame(frameType, frameId);



        sprite.transform.x = player.position.x;
        sprite.transform.y = 0;
        sprite.transform.z = player.position.z;

		// The timer counts down after the frame is drawn. Reaching 0 sets it to -1 so the
		// countdown does not restart until the target changes again.
		if (holdTimer > 0)
			if (--holdTimer == 0)
				holdTimer = -1;
	}
}
