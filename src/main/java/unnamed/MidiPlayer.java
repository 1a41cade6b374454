/*
 * Plays MIDI tracks from resource 78 on a dedicated thread. playTrack and requestStop store the
 * wanted track in requestedTrack and wake run, which stops, swaps or restarts the shared Player.
 * Track bytes are read on first use and kept. The constructor must run first, since wakeups
 * synchronize on instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer implements Runnable {

  public static MidiPlayer instance;
  public static Player player;

  public static int requestedTrack;
  public static int currentTrack;
  public static int trackCount;
  public static boolean busy;

  public static InputStream trackStream;

  public static int[] trackOffsets;
  public static int[] trackLengths;
  public static byte[][] trackData;

  public MidiPlayer() {
    instance = this;
    // Every length starts at 0, which playTrack treats as not yet loaded; busy stays true until
    // run reaches its first wait, so requests made before then are dropped.
    trackCount = ResourceLoader.readHeaderCount(78);
    trackOffsets = new int[trackCount];
    trackLengths = new int[trackCount];
    trackData = new byte[trackCount][];
    for (int i = 0; i < trackCount; i++) {
      trackLengths[i] = 0;
    }
    busy = true;
    currentTrack = -1;
  }

  public static final void loadTrack(int trackRef) {
    // Only the low 16 bits of trackRef index the arrays; the full value goes to readBytes.
    int i = trackRef & 0xFFFF;
    trackOffsets[i] = 0;
    trackData[i] = ResourceLoader.readBytes(trackRef, 0, 0);
    trackLengths[i] = trackData[i].length;
  }

  public static final void playTrack(int trackRef) {
    int i = trackRef & 0xFFFF;
    // Nothing happens, not even loading, unless Config flag 4 is set.
    if (!Config.hasFlag(4)) {
      return;
    }
    // A length of 0 means the track is not loaded yet, so the first play loads it, even while the
    // player is busy.
    if (trackLengths[i] == 0) {
      loadTrack(trackRef);
    }
    if (busy) {
      return;
    }
    requestedTrack = i;
    synchronized (instance) {
      instance.notify();
    }
  }

  public static final void requestStop() {
    requestedTrack = -1;
    synchronized (instance) {
      instance.notify();
    }
  }

  public final void closePlayer() throws MediaException {
    player.stop();
    player.deallocate();
    player.close();
    player = null;
    currentTrack = -1;
  }

  public final void run() {
    for (;;) {
      try {
        synchronized (this) {
          busy = false;
          wait();
        }
        busy = true;
        // -1 only stops the player, keeping it and currentTrack, so the same track asked for again
        // is started without being reloaded.
        if (requestedTrack == -1) {
          if (player != null) {
            player.stop();
          }
        } else {
          if (player != null) {
            player.stop();
          }
          if (requestedTrack != currentTrack) {
            if (player != null) {
              closePlayer();
            }
            trackStream =
              new ByteArrayInputStream(trackData[requestedTrack],
                                       trackOffsets[requestedTrack],
                                       trackLengths[requestedTrack]);
            player = Manager.createPlayer(trackStream, "audio/midi");
            player.prefetch();
            currentTrack = requestedTrack;
          }
          player.start();
        }
      } catch (Exception e) {
        // Any failure is printed and the loop returns to waiting, which clears busy.
        e.printStackTrace();
      }
    }
  }
}
