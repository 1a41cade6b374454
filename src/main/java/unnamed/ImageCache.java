package unnamed;

import com.ea.madden08.NFLMidlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    public static byte[][] imageData = null;
    private static Image[][] cache = null;
    private static int count = 0;
    public static final int[] resourceIds = new int[] {2949132, 2949134, 2949131, 2949120, 2949137, 2949136, 2949122, 2949124, 2949121, 2949128, 2949130, 2949129, 2949133, 2949126, 2949125, 2949135, 2949123, 2949127 };
    public static final int[] drawOrder = new int[] {0, 8, 3, 6, 12, 7, 15, 4, 13, 14, 5, 16, 11, 10, 2, 9, 1, 17 };

    public static final void allocate()
    {
        count = resourceIds.length;
        cache = new Image[2][count];
    }

    public static final void loadGroup(int i) {
        for (int j = 0; j < count; j++) {
            if (((-380 >> drawOrder[j]) & 1) != i
                    || resourceIds[drawOrder[j]] == -1 || drawOrder[j] == 13 || drawOrder[j] == 14)
            {
                continue;
            }
            for (int k = 0; k < 2; k++) {
                cache[k][drawOrder[j]] = ResourceLoader.loadPalettedImage(resourceIds[drawOrder[j]],imageData[k], 0);
                NFLMidlet.resetState();
                if (TaskThread.isCancelled()) {
                    return;
                }
            }

        }
    }

    public static final Image getFrame(int index, int person) {
        if (cache[person][index] == null) {
            cache[person][index] = ResourceLoader.loadPalettedImage(resourceIds[index], imageData[person], 0);
            NFLMidlet.resetState();
        }
        if (cache[person][index] != null) {
            return cache[person][index];
        } else {
            return cache[person][0];
        }
    }

    public static final void clear() {
        for (int i = 1; i >= 0; i--)
        {
            for (int j = count - 1; j >= 0; j--)
            {
                cache[i][j] = null;
            }
        }
        NFLMidlet.resetState();
    }

    public static final void loadFrames() {
        DataInputStream datainputstream = null;
        try {
            int playerType_1 = Config.homeTeamInfo.kitPalettes[1];
            int playerType_2 = Config.awayTeamInfo.kitPalettes[1];
            int player2NewIdOne = Config.homeTeamInfo.kitPalettesHigh[1];
            int player2NewIdTwo = Config.awayTeamInfo.kitPalettesHigh[1];
            if (GameMain.swapTeams)
            {
                playerType_2 = Config.awayTeamInfo.kitPalettes[0];
                player2NewIdTwo = Config.awayTeamInfo.kitPalettesHigh[0];
            }
            else
            {
                playerType_1 = Config.homeTeamInfo.kitPalettes[0];
                player2NewIdOne = Config.homeTeamInfo.kitPalettesHigh[0];
            }

            byte playerTypes[] = {0,1,2,5,6,9,11};
            boolean isValidOne = false, isValidTwo=false;
            for(int i=0;i<playerTypes.length;i++)
            {
                if(playerTypes[i]==playerType_1)
                {
                    isValidOne = true;
                }
                if(playerTypes[i]==playerType_2)
                {
                    isValidTwo = true;
                }
            }

            // same type on both sides, or both types in the list: second side falls back to its first entry
            if ( (playerType_1 == playerType_2) || (isValidOne && isValidTwo))
            {
                playerType_2 = Config.awayTeamInfo.kitPalettes[0];
                player2NewIdTwo = Config.awayTeamInfo.kitPalettesHigh[0];
            }

            datainputstream = ResourceLoader.openStream(0x2C0000);
            if(imageData==null)
            {
                // shared blocks at 0 and 96, the same for both sides
                imageData = new byte[2][192];
                datainputstream.read(imageData[0],0,48);
                datainputstream.read(imageData[0],96,48);
                System.arraycopy(imageData[0],0, imageData[1],0, imageData[0].length);
            }
            else
            {
                datainputstream.skipBytes(96);
            }

            int dataLength = ResourceLoader.getSize(0x2C0000);
            datainputstream.mark(dataLength);

            datainputstream.skipBytes(48 * playerType_1);
            datainputstream.read(imageData[0],48, 48);
            datainputstream.reset();

            datainputstream.skipBytes(48 * player2NewIdOne);
            datainputstream.read(imageData[0],144, 48);
            datainputstream.reset();

            datainputstream.skipBytes(48 * playerType_2);
            datainputstream.read(imageData[1],48, 48);
            datainputstream.reset();

            datainputstream.skipBytes(48 * player2NewIdTwo);
            datainputstream.read(imageData[1],144, 48);

            datainputstream.close();
        } catch (Exception _ex) {
        }
    }
}
