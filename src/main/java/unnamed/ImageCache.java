/*
 * Caches two palette-swapped copies of each image listed in resourceIds, one per side. The copies
 * are built from the per-side palettes that loadKitPalettes reads from a resource stream. allocate
 * must run before loadGroup, getFrame or clear, since they index cache, and loadKitPalettes must
 * fill palettes before any image is decoded. loadGroup preloads images in loadOrder and can stop
 * early when the task is cancelled; getFrame then decodes any missing entry on demand.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    /**
     * Two 192-byte palettes, index 0 for the home side and 1 for away. Bytes 0-47 and 96-143 are
     * shared by both sides, while bytes 48-95 and 144-191 hold that side's two kit blocks.
     */
    public static byte[][] palettes = null;
    private static Image[][] cache = null;
    private static int count = 0;
    public static final int[] resourceIds = new int[] {2949132, 2949134, 2949131, 2949120, 2949137, 2949136, 2949122, 2949124, 2949121, 2949128, 2949130, 2949129, 2949133, 2949126, 2949125, 2949135, 2949123, 2949127 };
    /**
     * Indexes into resourceIds, giving the order loadGroup decodes images in.
     */
    public static final int[] loadOrder = new int[] {0, 8, 3, 6, 12, 7, 15, 4, 13, 14, 5, 16, 11, 10, 2, 9, 1, 17 };

    public static final void allocate()
    {
        count = resourceIds.length;
        cache = new Image[2][count];
    }

    /**
     * Decodes, for both sides, every image whose bit in the constant -380 equals group, the bit
     * number being the image's resource index. Indexes 13 and 14 are skipped and left for getFrame
     * to load on demand. After each decode it checks for cancellation and returns at once, so
     * later entries stay null.
     */
    public static final void loadGroup(int group) {
        for (int j = 0; j < count; j++) {
            if (((-380 >> loadOrder[j]) & 1) != group
                    || resourceIds[loadOrder[j]] == -1 || loadOrder[j] == 13 || loadOrder[j] == 14)
            {
                continue;
            }
            for (int k = 0; k < 2; k++) {
                cache[k][loadOrder[j]] = ResourceLoader.loadPalettedImage(resourceIds[loadOrder[j]],palettes[k], 0);
                NFLMidlet.resetState();
                if (TaskThread.isCancelled()) {
                    return;
                }
            }

        }
    }

    public static final Image getFrame(int index, int side) {
        // Loads on demand; if decoding yields null, the side's entry 0 is returned instead, which
        // is itself null if that entry was never loaded.
        if (cache[side][index] == null) {
            cache[side][index] = ResourceLoader.loadPalettedImage(resourceIds[index], palettes[side], 0);
            NFLMidlet.resetState();
        }
        if (cache[side][index] != null) {
            return cache[side][index];
        } else {
            return cache[side][0];
        }
    }

    public static final void clear() {
        // Only the images are dropped; palettes and count are kept, so getFrame can reload entries
        // afterwards.
        for (int i = 1; i >= 0; i--)
        {
            for (int j = count - 1; j >= 0; j--)
            {
                cache[i][j] = null;
            }
        }
        NFLMidlet.resetState();
    }

    public static final void loadKitPalettes() {
        DataInputStream datainputstream = null;
        try {
            // Entry 1 is the default kit for both sides; the branch below moves one side onto
            // entry 0, away when swapTeams is set and home otherwise.
            int homeKitA = Config.homeTeamInfo.kitPalettes[1];
            int awayKitA = Config.awayTeamInfo.kitPalettes[1];
            int homeKitB = Config.homeTeamInfo.kitPalettesHigh[1];
            int awayKitB = Config.awayTeamInfo.kitPalettesHigh[1];
            if (GameMain.swapTeams)
            {
                awayKitA = Config.awayTeamInfo.kitPalettes[0];
                awayKitB = Config.awayTeamInfo.kitPalettesHigh[0];
            }
            else
            {
                homeKitA = Config.homeTeamInfo.kitPalettes[0];
                homeKitB = Config.homeTeamInfo.kitPalettesHigh[0];
            }

            byte kitGroup[] = {0,1,2,5,6,9,11};
            boolean homeInGroup = false, awayInGroup=false;
            for(int i=0;i<kitGroup.length;i++)
            {
                if(kitGroup[i]==homeKitA)
                {
                    homeInGroup = true;
                }
                if(kitGroup[i]==awayKitA)
                {
                    awayInGroup = true;
                }
            }

            // same kit on both sides, or both kits in kitGroup: second side falls back to its first entry
            if ( (homeKitA == awayKitA) || (homeInGroup && awayInGroup))
            {
                // For example, home kit 2 and away kit 5 both appear in kitGroup, so away switches
                // to its entry 0 even though the two kits differ.
                awayKitA = Config.awayTeamInfo.kitPalettes[0];
                awayKitB = Config.awayTeamInfo.kitPalettesHigh[0];
            }

            datainputstream = ResourceLoader.openStream(0x2C0000);
            // The shared blocks are read only on the first call and kept afterwards; later calls
            // just skip past them to the kit records.
            if(palettes==null)
            {
                // shared blocks at 0 and 96, the same for both sides
                palettes = new byte[2][192];
                datainputstream.read(palettes[0],0,48);
                datainputstream.read(palettes[0],96,48);
                System.arraycopy(palettes[0],0, palettes[1],0, palettes[0].length);
            }
            else
            {
                datainputstream.skipBytes(96);
            }

            int dataLength = ResourceLoader.getSize(0x2C0000);
            // Marks offset 96, where the 48-byte kit records start, so each reset returns there;
            // kit k starts at 96 + 48*k, e.g. kit 3 at 240.
            datainputstream.mark(dataLength);

            datainputstream.skipBytes(48 * homeKitA);
            datainputstream.read(palettes[0],48, 48);
            datainputstream.reset();

            datainputstream.skipBytes(48 * homeKitB);
            datainputstream.read(palettes[0],144, 48);
            datainputstream.reset();

            datainputstream.skipBytes(48 * awayKitA);
            datainputstream.read(palettes[1],48, 48);
            datainputstream.reset();

            datainputstream.skipBytes(48 * awayKitB);
            // This last read needs no reset because the stream is closed next.
            datainputstream.read(palettes[1],144, 48);

            // Any exception while opening or reading is swallowed by the catch below, leaving
            // palettes holding whatever blocks were already read.
            datainputstream.close();
        } catch (Exception _ex) {
        }
    }
}
