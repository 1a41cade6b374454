/*
 * Keeps two soft-key label slots, 0 on the left and 1 on the right. Each slot holds a text
 * resource id, with -1 meaning empty, and a 73x11 box. init must run first: it allocates the
 * arrays and reads MainCanvas.fonts[0], which must already be loaded. draw then paints each filled
 * slot in white.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftKeyBar {

  private static TextFont font;
  public static int[] labelIds;
  public static Rect[] labelBoxes;
  public static Rect barBox;
  public static Image[] labelIcons;

  public static final void init() {
    labelIds = new int[2];
    labelBoxes = new Rect[2];
    labelIcons = new Image[2];
    for (int i = 0; i < 2; i++) {
      labelIds[i] = -1;
      labelBoxes[i] = new Rect();
      labelIcons[i] = ResourceLoader.loadImage(28);
    }
    font = MainCanvas.fonts[0];
    // The bar box is the same object as MainCanvas.headerRect, so changing one changes the other.
    MainCanvas.headerRect = new Rect();
    barBox = MainCanvas.headerRect;
    // The bar spans the full screen width, one font line tall, at the bottom of the screen.
    barBox.setBounds(
      0,
      MainCanvas.screenHeight - font.getHeight(),
      MainCanvas.screenWidth,
      font.getHeight()
    );
  }

  public static final void setLabel(int slot, int resId) {
    labelIds[slot] = resId;
    ResourceLoader.selectPage(resId);
    int w = 73;
    int h = 11;
    // Slots are 73x11 pixels, sitting on the canvas bottom above MainCanvas.softKeyBarHeight.
    int yOff = MainCanvas.instance.getHeight() - h - MainCanvas.softKeyBarHeight;
    if (slot == 0) {
      labelBoxes[slot].setBounds(0, yOff, w, h);
    } else {
      labelBoxes[slot].setBounds(MainCanvas.screenWidth - w, yOff, w, h);
    }
  }

  public static final void clearLabel(int resId) {
    // When slot 0 does not hold resId, slot 1 is cleared whatever it holds.
    if (labelIds[0] == resId) {
      labelIds[0] = -1;
    } else {
      labelIds[1] = -1;
    }
  }

  public static final void clearAll() {
    labelIds[0] = -1;
    labelIds[1] = -1;
  }

  public static final void draw(Graphics g) {
    // The clip is widened to the whole canvas so that labels at the bottom are drawn whatever clip
    // was left set before.
    g.setClip(0, 0,
      MainCanvas.instance.getWidth(),
      MainCanvas.instance.getHeight());
    if (labelIds[0] != -1) {
      MainCanvas.drawText(g, font, 0xFFFFFF, labelIds[0], labelBoxes[0], 3);
    }
    if (labelIds[1] != -1) {
      MainCanvas.drawText(g, font, 0xFFFFFF, labelIds[1], labelBoxes[1], 3);
    }
  }
}
