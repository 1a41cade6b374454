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
  /**
   * Offsets index the shared textChars; the short name is the three characters from
   * shortNameOffset.
   */
  public short shortNameOffset;
  public short textOffset;
  /**
   * A stored length above 127 reads as negative, and getText then throws
   * IndexOutOfBoundsException.
   */
  public byte textLength;
  public short infoOffset;
  public byte infoLength;
    /**
     * These ints are filled from single signed bytes, so a stored 0xC8 reads as -56, not 200.
     */
    public int id;
    public int conference;
    public int division;
    public int offense;
    public int defense;
    public int[] kitPalettes = new int[2];
    public int[] kitPalettesHigh = new int[2];
    public int[] ratings = new int[4];
    /**
     * These counts are not read from the stream and start at 0.
     */
    public int wins;
    public int losses;
    public int gamesPlayed;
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
      shortNameOffset = stream.readShort();
      // readShort takes two bytes, high byte first; a negative offset makes getShortName or
      // getText throw.
      textOffset = stream.readShort();
      textLength = stream.readByte();
      infoOffset = stream.readShort();
      infoLength = stream.readByte();
      // If the stream ends before all 21 bytes, an EOFException propagates and no Team is built.
      id = stream.readByte();
      conference = stream.readByte();

      
      division = stream.readByte();
      offense = stream.readByte();
      defense = stream.readByte();

      // The array lengths fixed above must match these reads: two, two and four bytes, completing
      // the 21-byte record.
      kitPalettes[0] = stream.readByte();
      kitPalettes[1] = stream.readByte();
      kitPalettesHigh[0] = stream.readByte();
      kitPalettesHigh[1] = stream.readByte();
      ratings[0] = stream.readByte();
      ratings[1] = stream.readByte();
      ratings[2] = stream.readByte();
      ratings[3] = stream.readByte();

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
    // shortNameOffset + 3 must lie within textChars.
    return new String( textChars, shortNameOffset, 3 );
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
