package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Variable width bitmap font renderer.
  */
public final class FontRenderer extends TextFont {
    /** per character glyph info:
	  * bits 0-10, x offset of the glyph in the font image
	  * bits 11-15, glyph width
	  */
	private short[]  glyphData = new short[256];
    private Image   fontImage;

    private int     savedClipY;
    private int     savedClipX;
    private int     savedClipWidth;
    private int     savedClipHeight;



	/** Construct the font.
	  */
	public FontRenderer(int resId, int tint) {
		fontImage = ResourceLoader.loadImageWithTable(resId, glyphData, tint);

        // fill a missing uppercase or lowercase glyph from the other case
		// A zero entry means no glyph. 'A' + 0x20 is 'a', so each letter borrows the offset and
		// width of its other case.
		for (int i = 'A'; i <= 'Z'; i++) {
			if (glyphData[i] == 0)
                glyphData[i] = glyphData[i + 0x20];
			else if (glyphData[i + 0x20] == 0)
                glyphData[i + 0x20] = glyphData[i];
		}
	}



    /** functions for saving renderer's bounding box
	  */
    private final void saveClip(Graphics graphics) {
        savedClipX = graphics.getClipX();
        savedClipY = graphics.getClipY();
        savedClipWidth = graphics.getClipWidth();
        savedClipHeight = graphics.getClipHeight();
    }

    private final void restoreClip(Graphics graphics) {
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }



    /** Line height: font image height plus one.
	  */
	public final int getHeight() {
		return 1 + fontImage.getHeight();
	}


	public final int getCharWidth(char ch) {
		// Width plus a one-pixel gap. For example, entry (5<<11)|100 = 10340 gives width 5,
		// advance 6 and offset 100.
		return 1 + ((glyphData[ch] >> 0xb) & 0x1f);
	}

    private final int glyphWidth(char ch) {
		return (glyphData[ch] >> 0xb) & 0x1f;
	}


	/** Width of a string. */
	public final int textWidth(char[] string, int offset, int length) {
        int width = 0;
		for (int i = 0; i < length; i++)
			width += glyphWidth(string[(offset + i)]);

		// Adds one gap between each pair of glyphs, so widths 5 and 6 give 12. A zero length gives
		// -1.
		return width + (length - 1);
	}


	public final int measureString(String string) {
		int width = 0;
		for (int i = 0; i < string.length(); i++)
			width += glyphWidth(string.charAt(i));

		return width + (string.length() - 1);
	}


    private final int alignX(int x, int width, int align) {
        // LEFT wins over HCENTER. Any other value, including 0, right-aligns.
        if ((align & Graphics.LEFT) != 0)
            return x;
        else if ((align & Graphics.HCENTER) != 0)
            return x - (width / 2);
        else
            return x - width;
    }

	private final int alignY(int y, int height, int align) {
        if ((align & Graphics.TOP) != 0)
            return y;
        else if ((align & Graphics.VCENTER) != 0)
            return y - (height / 2);
        else
            return y - height;
	}


    /** renders one character,
	  * returned value is the total spacing advance (pix filled + 1).
	  */
	private final int drawChar(Graphics graphics, char ch, int x, int y) {
		int charWidth = glyphWidth(ch);
        if (ch != ' ') {
            // Clips to one glyph cell and shifts the strip left by the glyph's offset so only that
            // glyph shows. A space draws nothing but still advances.
            graphics.setClip(x, y, charWidth, getHeight());
            // The y + 1 matches the extra row counted in getHeight().
            graphics.drawImage(fontImage, x - (glyphData[ch] & 0x7ff), y + 1, Graphics.LEFT | Graphics.TOP);
        }

		return 1 + charWidth;
	}


	/** Aligns then steps through the chars and renders each one.
	  */
	public final void drawString(Graphics graphics, String string, int x, int y, int align) {
		x = alignX(x, measureString(string), align);
		y = alignY(y, getHeight(), align);

        // drawChar replaces the clip for each glyph, so the caller's clip is saved here and
        // restored afterwards.
        saveClip(graphics);
		for (int i = 0; i < string.length(); i++)
			x += drawChar(graphics, string.charAt(i), x, y);
        restoreClip(graphics);
	}


	/** Like drawString, for a range of a char array.
	  */
	public final void drawChars(Graphics graphics, char[] string, int stringOffset, int stringLen, int x, int y, int align) {
        x = alignX(x, textWidth(string, stringOffset, stringLen), align);
        y = alignY(y, getHeight(), align);

        saveClip(graphics);
		for (int i = 0; i < stringLen; i++)
			x += drawChar(graphics, string[stringOffset + i], x, y);
        restoreClip(graphics);
	}
}
