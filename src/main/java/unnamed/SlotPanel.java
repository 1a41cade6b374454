package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotPanel {

  private static TextFont font;
  public static int[] itemIds;
  public static Rect[] itemBoxes;
  public static Rect headerBox;
  public static Image[] itemIcons;

  /**
   * There are two slots, left (0) and right (1); -1 marks an empty slot.
   */
  public static final void initPanel() {
    itemIds = new int[2];
    itemBoxes = new Rect[2];
    itemIcons = new Image[2];
    for (int i = 0; i < 2; i++) {
      itemIds[i] = -1;
      itemBoxes[i] = new Rect();
      itemIcons[i] = ResourceLoader.loadImage(28);
    }
    font = MainCanvas.fonts[0];
    // The header box is the same object as MainCanvas.headerRect, so changing one changes the other.
    MainCanvas.headerRect = new Rect();
    headerBox = MainCanvas.headerRect;
    headerBox.setBounds(
      0,
      MainCanvas.screenHeight - font.getHeight(),
      MainCanvas.screenWidth,
      font.getHeight()
    );
  }

  public static final void setItem(int slot, int resId) {
    itemIds[slot] = resId;
    ResourceLoader.selectPage(resId);
    int w = 73;
    int h = 11;
    // Slots are 73x11 pixels, sitting on the canvas bottom above MainCanvas.bottomMargin.
    int yOff = ((Displayable)MainCanvas.instance).getHeight() - h - MainCanvas.softKeyBarHeight;
    if (slot == 0) {
      itemBoxes[slot].setBounds(0, yOff, w, h);
    } else {
      itemBoxes[slot].setBounds(MainCanvas.screenWidth - w, yOff, w, h);
    }
  }

  /**
   * If resId is not in slot 0, slot 1 is cleared whatever it holds.
   */
  public static final void clearItem(int resId) {
    if (itemIds[0] == resId) {
      itemIds[0] = -1;
    } else {
      itemIds[1] = -1;
    }
  }

  public static final void clearAll() {
    itemIds[0] = -1;
    itemIds[1] = -1;
  }

  public static final void drawPanel(Graphics g) {
    // The full-canvas clip undoes any clip left behind by earlier drawing.
    g.setClip(0, 0,
      ((Displayable)MainCanvas.instance).getWidth(),
      ((Displayable)MainCanvas.instance).getHeight());
    if (itemIds[0] != -1) {
      MainCanvas.drawText(g, font, (int)0xFFFFFF, (int)itemIds[0], itemBoxes[0], 3);
    }
    if (itemIds[1] != -1) {
      MainCanvas.drawText(g, font, (int)0xFFFFFF, (int)itemIds[1], itemBoxes[1], 3);
    }
  }
}
