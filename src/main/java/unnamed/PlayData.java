/*
 * Constructing one clears the ready flag, drops the assignment table and resets the midlet state.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

public final class PlayData {

  public static boolean dataReady = false;
  public static byte[][][] assignments = new byte[League.teamCount][0x30][3];

  public PlayData() {
    dataReady = false;
    assignments = null;
    NFLMidlet.resetState();
  }
}
