package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// =========================================================================
// public class Team
// -------------------------------------------------------------------------
// A team record read from a data stream.
// =========================================================================

public final class Team
{
  public short nameOffset;
  public short textOffset;
  public byte textLength;
  public short infoOffset;
  public byte kind;
    public int strideX;
    public int strideY;
    public int padding;
    public int offsetX;
    public int offsetY;
    public int[] rangeA = new int[2];
    public int[] rangeB = new int[2];
    public int[] bounds = new int[4];
    /**
     * These frame fields are not read from the stream and start at 0.
     */
    public int frameIndex;
    public int frameCount;
    public int frameDelay;
    /**
     * Shared by all records, and must be set before getShortName or getText.
     */
    public static char[] textChars;
  // =========================================================================
  // public Team()
  // -------------------------------------------------------------------------
  // Stream-reading constructor.
  // =========================================================================
  
  public Team(DataInputStream stream) throws IOException
  {
      // The record is a fixed 21-byte layout read in this order. Single bytes are signed, so each
      // lies in -128..127.
      nameOffset = stream.readShort();
      textOffset = stream.readShort();
      textLength = (byte)stream.readByte();
      infoOffset = stream.readShort();
      kind = (byte)stream.readByte();
      strideX = stream.readByte();
      strideY = stream.readByte();

      
      padding = stream.readByte();
      offsetX = stream.readByte();
      offsetY = stream.readByte();

      rangeA[0] = stream.readByte();
      rangeA[1] = stream.readByte();
      rangeB[0] = stream.readByte();
      rangeB[1] = stream.readByte();
      bounds[0] = stream.readByte();
      bounds[1] = stream.readByte();
      bounds[2] = stream.readByte();
      bounds[3] = stream.readByte();

  }

  // =========================================================================
  // public final String getShortName()
  // -------------------------------------------------------------------------
  // Gets the short name of the team: the three characters at its name
  // offset.
  // -------------------------------------------------------------------------
  // <return>
  // The short name of the team.
  // </return>
  // =========================================================================
  public final String getShortName()
  {
    // nameOffset + 3 must lie within textChars.
    return new String( textChars, nameOffset, 3 );
  }

  // =========================================================================
  // public final String getText()
  // -------------------------------------------------------------------------
  // Gets the text string of the team.
  // -------------------------------------------------------------------------
  // <return>
  // The text string of the team.
  // </return>
  // =========================================================================
  public final String getText()
  {
    // textOffset is a signed short and textLength a signed byte, so text is at most 127
    // characters.
    return new String( textChars, textOffset, textLength );
  }
  
  
} // public final class Team
