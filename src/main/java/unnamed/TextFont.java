/*
 * Abstract font contract: line height, widths of single characters and char runs, and drawing of
 * strings or char ranges at an anchored point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextFont {

  public abstract int getHeight();

  public abstract int getCharWidth(char c);

  public abstract int textWidth(char[] chars, int off, int len);

  public abstract void drawString(Graphics g, String s, int x, int y, int anchor);

  public abstract void drawChars(Graphics g, char[] chars, int off, int len, int x, int y, int anchor);
}
