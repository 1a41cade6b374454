/*
 * Loads game resources addressed by int ids from three places: a record store when bit 31 is set,
 * an entry of a packed block file when bits 16 to 30 are nonzero, or otherwise a standalone
 * resource file named by the decimal id. Packed blocks are read into one 34816-byte cacheBuffer
 * window described by slotOffsets, slotSizes and baseOffset. openStream and prepareBlock leave
 * their result in activeBuffer, activeOffset and activeLength, which the caller must read before
 * another load replaces them. Text pages sit in four slots read through selectPage, and paletted
 * PNGs are recolored in place, re-checksummed with CRC-32 and then restored. init must run before
 * any other call.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ResourceLoader {
    /**
     * Output of selectPage: the chars, start and length of the last string looked up, valid until
     * the next lookup.
     */
    public static char[] pageChars;
    public static int pageOffset;
    public static int pageLength;
    public static char[] fallbackText = {'?', '?', '?'};
    /**
     * Offset and size of each entry in the loaded block's header, as file positions; at most 32
     * entries fit.
     */
    private static int[] slotOffsets;
    private static int[] slotSizes;
    /**
     * Block key whose header fills slotOffsets, or -1 before any block has been read.
     */
    private static int loadedKey;
    /**
     * File position of cacheBuffer[0]; slotOffset subtracts it to turn header offsets into buffer
     * indexes.
     */
    private static int baseOffset;
    private static byte[] cacheBuffer;
    /**
     * Set when a record-store or standalone load of 8192 bytes or more reuses cacheBuffer, so
     * isCached stops trusting the window until loadBlock refills it.
     */
    private static boolean cacheOverwritten = false;
    private static char[][] pageTexts;
    private static short[][] pageIndexes;
    /**
     * Page key held by each of the four text slots; -1 marks a free slot.
     */
    private static int[] slotKeys;
    public static byte[] smallBuffer;
    private static byte[] activeBuffer;
    private static int activeOffset;
    private static int activeLength;
    private static long[] crcTable;
    public static Image errorImage;
    public static char[] textBuffer;
    public static Vector2 scratchPair;
    public static Vector3 scratchPosition;
    public static Rect scratchBounds;
    /**
     * The single open store; openStore swaps it when another store id is asked for.
     */
    public static RecordStore recordStore;
    public static RecordEnumeration recordEnum;

    /**
     * Allocates the block tables, the cache and the four text slots, and builds the small error
     * image that failed decodes return. It then preloads one text page and builds the CRC table.
     */
    public static final void init() {
        slotOffsets = new int[32];
        slotSizes = new int[32];
        cacheBuffer = new byte[34816];
        loadedKey = -1;
        pageTexts = new char[4][];
        pageIndexes = new short[4][];
        slotKeys = new int[4];

        for(int i = 0; i < 4; ++i) {
            slotKeys[i] = -1;
        }

        smallBuffer = new byte[8192];
        errorImage = Image.createImage(4, 4);
        errorImage.getGraphics().setColor(16711935);
        errorImage.getGraphics().drawRect(0, 0, 3, 3);
        new StringBuffer(32);
        textBuffer = new char[32];
        scratchPair = new Vector2();
        scratchPosition = new Vector3();
        scratchBounds = new Rect();
        loadPage(3014656);
        initCrcTable();
    }

    public static final void selectPage(int id) {
        // page key from the upper bits, string index from the low 12 bits
        int pageKey = id & -2147483648 | (id & 2143289344) >> 6 | (id & 4190208) >> 12;
        int index = id & 4095;
        int slot = findSlot(pageKey);
        if(slot >= 0) {
            pageChars = pageTexts[slot];
            // Consecutive offsets bound each string: with offsets {0, 5, 12}, index 1 gives offset
            // 5 and length 7. The index must be below the page's count.
            pageOffset = pageIndexes[slot][index];
            pageLength = pageIndexes[slot][index + 1] - pageOffset;
        } else {
            // A page that is not loaded yields the three-char fallback instead of failing.
            pageChars = fallbackText;
            pageOffset = 0;
            pageLength = 3;
        }

    }

    public static final String readString(int id) {
        selectPage(id);
        return new String(pageChars, pageOffset, pageLength);
    }

    public static final void drawText(int id, TextFont font, Rect bounds, int flags) {
        selectPage(id);
        MainCanvas.layoutText(pageChars, pageOffset, pageLength, font, bounds, flags);
    }

    /**
     * Returns true when the page is already in a slot or has just been put in one, and false only
     * when all four slots are taken.
     */
    public static final boolean loadPage(int pageKey) {
        if(findSlot(pageKey) >= 0) {
            return true;
        } else {
            int slot = freeSlot();
            if(slot >= 0) {
                // The key is claimed before reading, so a read error leaves the slot marked as
                // used with whatever was read, and the method still returns true.
                slotKeys[slot] = pageKey;
                DataInputStream stream = openStream(pageKey);

                try {
                    // Page layout: a short count, then count+1 short offsets, then the chars as
                    // ISO-8859-1 bytes, one char per byte.
                    short count = stream.readShort();
                    pageIndexes[slot] = new short[count + 1];

                    for(int i = 0; i <= count; ++i) {
                        pageIndexes[slot][i] = stream.readShort();
                    }

                    int charCount = pageIndexes[slot][count] - pageIndexes[slot][0];
                    pageTexts[slot] = new char[charCount];
                    InputStreamReader reader = new InputStreamReader(stream, "ISO-8859-1");
                    reader.read(pageTexts[slot], 0, charCount);
                    reader.close();
                } catch (IOException e) {
                }

                return true;
            } else {
                return false;
            }
        }
    }

    private static final int findSlot(int pageKey) {
        for(int i = 0; i < 4; ++i) {
            if(pageKey == slotKeys[i]) {
                return i;
            }
        }

        return -1;
    }

    private static final int freeSlot() {
        for(int i = 0; i < 4; ++i) {
            if(slotKeys[i] == -1) return i;
        }

        return -1;
    }

    /**
     * Builds the standard reflected CRC-32 table with polynomial 0xEDB88320, the checksum that PNG
     * chunks carry.
     */
    private static final void initCrcTable() {
        crcTable = new long[256];

        for(int n = 0; n < 256; ++n) {
            long value = (long)n;

            for(int bit = 0; bit < 8; ++bit) {
                if((value & 1L) != 0L) {
                    value = 0xedb88320L ^ value >> 1;
                } else {
                    value >>= 1;
                }
            }

            crcTable[n] = value;
        }

    }

    private static final long crcUpdate(long crc, byte[] data, int offset, int length) {
        long value = crc;

        for(int i = 0; i < length; ++i) {
            // Table-driven update: the low byte of value XOR the data byte picks the entry, and
            // masking with 255 discards the byte's sign extension.
            value = crcTable[(int)((value ^ (long)data[offset + i]) & 255L)] ^ value >> 8;
        }

        return value;
    }

    private static final int crc32(byte[] data, int offset, int length) {
        // Starts from all ones and inverts the result, as CRC-32 requires.
        return (int)(crcUpdate(4294967295L, data, offset, length) ^ 4294967295L);
    }

    /**
     * Resource layout: an int image id, a byte count, then count pairs of a table index byte and a
     * short value. Entries 0 to 223 are cleared first and only the listed ones are set, so table
     * needs room for every index byte read and at least 224 entries. A tint of -1 loads the image
     * as is; any other value goes through the palette tint path. Returns null if the header cannot
     * be read.
     */
    public static final Image loadImageWithTable(int id, short[] table, int tint) {
        DataInputStream stream = openStream(id);

        int imageId;
        try {
            imageId = stream.readInt();
            int i = 0;
            int count = stream.readUnsignedByte();

            while(i < 224) {
                table[i++] = 0;
            }

            for(int j = 0; j < count; ++j) {
                table[stream.readUnsignedByte()] = stream.readShort();
            }

            stream.close();
        } catch (IOException e) {
            return null;
        }

        return tint == -1 ? loadImage(imageId) : loadTintedImage(imageId, tint);
    }

    /**
     * Fills activeBuffer, activeOffset and activeLength with the whole resource for id, using the
     * same three id forms as openStream.
     */
    private static final void prepareBlock(int id) {
        activeOffset = 0;
        if((id & -2147483648) != 0) {
            activeLength = getRecordSize(0, id & '\uffff');
            // Anything under 8192 bytes fits smallBuffer; larger records overwrite cacheBuffer, so
            // cacheOverwritten forces the next block read to reload it.
            if(activeLength < 8192) {
                activeBuffer = smallBuffer;
            } else {
                activeBuffer = cacheBuffer;
                cacheOverwritten = true;
            }

            readRecord(0, id & '\uffff', activeBuffer, activeOffset);
        } else if((id & 2147418112) == 0) {
            // openStream has already set activeLength from the file's leading size short, so the
            // buffer choice below uses the real length.
            DataInputStream stream = openStream(id);

            try {
                if(activeLength < 8192) {
                    activeBuffer = smallBuffer;
                } else {
                    activeBuffer = cacheBuffer;
                    cacheOverwritten = true;
                }

                stream.readFully(activeBuffer, activeOffset, activeLength);
                stream.close();
            } catch (IOException e) {
            }
        } else {
            // Packed entries are not moved: the result points into the cache window at the entry's
            // offset.
            loadBlock(id);
            activeBuffer = cacheBuffer;
            activeLength = slotSizes[id & '\uffff'];
            activeOffset = slotOffset(id & '\uffff');
        }

    }

    /**
     * NFLMidlet.resetState runs before decoding. Any failure returns errorImage rather than null.
     * On OutOfMemoryError, the PNG's IHDR width and height, read as big-endian ints, are stored in
     * MainCanvas.debugText only if no message is there yet.
     */
    public static final Image createImage(byte[] data, int offset, int length) {
        Image image;
        try {
            try {
                NFLMidlet.resetState();
                image = Image.createImage(data, offset, length);
            } catch (OutOfMemoryError e) {
                // look for the IHDR chunk to report the image size
                int pos;
                // Stops at the first IHDR that has its eight size bytes inside the data.
                for(pos = offset; pos + 11 < offset + length && !(data[pos] == 73 && data[pos + 1] == 72 && data[pos + 2] == 68 && data[pos + 3] == 82); ++pos) {
                }

                if(pos + 11 < offset + length) {
                    int width = (data[pos + 4] & 255) << 24 | (data[pos + 5] & 255) << 16 | (data[pos + 6] & 255) << 8 | data[pos + 7] & 255;
                    int height = (data[pos + 8] & 255) << 24 | (data[pos + 9] & 255) << 16 | (data[pos + 10] & 255) << 8 | data[pos + 11] & 255;
                    if(MainCanvas.debugText == null) {
                        MainCanvas.debugText = (new StringBuffer()).append("cI! ").append(width).append(",").append(height).toString();
                    }
                } else if(MainCanvas.debugText == null) {
                    MainCanvas.debugText = "cI! nd";
                }

                image = errorImage;
            }
        } catch (Exception e) {
            image = errorImage;
        }

        return image;
    }

    public static final Image loadImage(int id) {
        prepareBlock(id);
        return createImage(activeBuffer, activeOffset, activeLength);
    }

    /**
     * Searches for the PNG PLTE chunk type and returns the index of its first type byte, or -1;
     * the chunk's length bytes sit just before it.
     */
    private static final int findPaletteOffset(byte[] data, int offset, int length) {
        for(int i = offset; i < offset + length - 4; ++i) {
            if(data[i] == 80 && data[i + 1] == 76 && data[i + 2] == 84 && data[i + 3] == 69) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Writes the CRC of the length bytes starting at offset, big-endian, right after them; the
     * bytes go to activeBuffer, which is the same array as data at the one call site.
     */
    private static final void writeCrc(byte[] data, int offset, int length) {
        int crc = crc32(data, offset, length);
        int pos = offset + length;
        activeBuffer[pos] = (byte)(crc >> 24 & 255);
        activeBuffer[pos + 1] = (byte)(crc >> 16 & 255);
        activeBuffer[pos + 2] = (byte)(crc >> 8 & 255);
        activeBuffer[pos + 3] = (byte)(crc & 255);
    }

    /**
     * Recolors a PNG's palette in place, decodes the image, then puts the changed source bytes
     * back so the cached data can be recolored again. Returns null when no palette chunk is found.
     */
    private static final Image loadPalettedImage(int id, byte[] palette, int paletteOffset, int tint) {
        Image image = null;
        prepareBlock(id);
        int pos = findPaletteOffset(activeBuffer, activeOffset, activeLength);
        if(pos >= 0) {
            // The low two bytes of the chunk length, divided by 3, give the entry count; a 48-byte
            // palette has 16 entries.
            int colorCount = ((activeBuffer[pos - 2] & 255) << 8 | activeBuffer[pos - 1] & 255) / 3;
            int chunkStart = pos;
            int backupOffset = 0;
            byte[] backup;
            // The backup goes after the data in smallBuffer when it fits, into a new array when it
            // does not, or to the start of smallBuffer when the data lives in cacheBuffer.
            if(activeBuffer == smallBuffer) {
                if(activeLength + colorCount < 8192) {
                    backup = smallBuffer;
                    backupOffset = activeLength;
                } else {
                    backup = new byte[colorCount];
                }
            } else {
                backup = smallBuffer;
            }

            pos += 4;

            // keep the original palette bytes so they can be restored afterwards
            int i;
            for(i = 0; i < colorCount; ++i) {
                // With a palette, the first colorCount bytes of the chunk are taken as indexes
                // into it; without one, the first byte of each RGB entry is taken, at stride 3.
                backup[backupOffset + i] = activeBuffer[pos + (palette != null ? i : i * 3)];
            }

            for(i = 0; i < colorCount; ++i) {
                int colorIndex = backup[backupOffset + i] & 255;
                if(palette != null) {
                    activeBuffer[pos++] = palette[paletteOffset + colorIndex * 3];
                    activeBuffer[pos++] = palette[paletteOffset + colorIndex * 3 + 1];
                    activeBuffer[pos++] = palette[paletteOffset + colorIndex * 3 + 2];
                } else {
                    // Each channel is the source byte scaled by the tint's channel over 256: a
                    // source byte of 200 with red 128 gives 200*128 >> 8 = 100.
                    activeBuffer[pos++] = (byte)((colorIndex & 255) * (tint >> 16) >> 8 & 255);
                    activeBuffer[pos++] = (byte)((colorIndex & 255) * (tint >> 8 & 255) >> 8 & 255);
                    activeBuffer[pos++] = (byte)((colorIndex & 255) * (tint & 255) >> 8 & 255);
                }
            }

            // The checksum covers the 4 type bytes plus the rewritten data, so the decoder sees a
            // matching chunk CRC.
            writeCrc(activeBuffer, chunkStart, 4 + colorCount * 3);
            NFLMidlet.resetState();
            image = createImage(activeBuffer, activeOffset, activeLength);
            NFLMidlet.resetState();
            pos = chunkStart + 4;

            // Restores the bytes with the same stride the backup was read with.
            for(i = 0; i < colorCount; ++i) {
                activeBuffer[pos] = backup[backupOffset + i];
                pos += palette != null ? 1 : 3;
            }
        }

        return image;
    }

    public static final Image loadPalettedImage(int id, byte[] palette, int paletteOffset) {
        return loadPalettedImage(id, palette, paletteOffset, 0);
    }

    public static final Image loadTintedImage(int id, int tint) {
        return loadPalettedImage(id, (byte[])null, 0, tint);
    }

    /**
     * Copies length bytes of a resource into buffer at offset, starting skip bytes in; a length of
     * 0 means the whole resource. Returns the byte count, or 0 on a stream error.
     */
    public static final int readInto(int id, byte[] buffer, int skip, int length, int offset) {
        if((id & -2147483648) != 0) {
            if(length == 0) {
                length = getRecordSize(0, id & '\uffff');
            }

            // Record-store reads always start at index offset in the buffer; skip is not used.
            return readRecord(0, id & '\uffff', buffer, offset);
        } else if((id & 2147418112) == 0) {
            DataInputStream stream = openStream(id);
            if(length == 0) {
                length = activeLength;
            }

            try {
                stream.skip((long)skip);
                stream.readFully(buffer, offset, length);
                stream.close();
                return length;
            } catch (IOException e) {
                return 0;
            }
        } else {
            loadBlock(id);
            if(length == 0) {
                length = slotSizes[id & '\uffff'];
            }

            // For packed entries, skip plus length must stay inside the entry and the cache
            // window.
            System.arraycopy(cacheBuffer, slotOffset(id & '\uffff') + skip, buffer, offset, length);
            return length;
        }
    }

    /**
     * Returns a new array sized to length, or to the whole resource when length is 0.
     */
    public static final byte[] readBytes(int id, int skip, int length) {
        if(length == 0) {
            length = getSize(id);
        }

        byte[] data = new byte[length];
        readInto(id, data, skip, length, 0);
        return data;
    }

    /**
     * For standalone files the stream is opened only to read its leading size short, then closed
     * at once.
     */
    public static final int getSize(int id) {
        if((id & -2147483648) != 0) {
            return getRecordSize(0, id & 32767);
        } else if((id & 2147418112) == 0) {
            DataInputStream stream = openStream(id);

            try {
                stream.close();
            } catch (IOException e) {
            }

            return activeLength;
        } else {
            loadBlock(id);
            return slotSizes[id & '\uffff'];
        }
    }

    /**
     * Reads up to length bytes as ISO-8859-1 chars into chars; the reader is not closed here, so
     * the caller closes the stream.
     */
    public static final void readChars(DataInputStream stream, char[] chars, int offset, int length) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream, "ISO-8859-1");
        reader.read(chars, offset, length);
    }

    /**
     * Returns the requested or full length even when the read fails, since errors are swallowed.
     */
    public static final int readCharsFrom(int id, char[] chars, int offset, int length) {
        if(length == 0) {
            length = getSize(id);
        }

        try {
            DataInputStream stream = openStream(id);
            readChars(stream, chars, offset, length);
            stream.close();
        } catch (Exception e) {
        }

        return length;
    }

    // high bit: record store; upper bits set: entry of a packed block; else a single resource file
    public static final DataInputStream openStream(int id) {
        // For a packed entry, loadBlock first makes sure the entry is in the window; it returns at
        // once for record-store and standalone ids.
        loadBlock(id);
        if((id & -2147483648) != 0) {
            activeLength = getRecordSize(0, id & '\uffff');
            if(activeLength < 8192) {
                activeBuffer = smallBuffer;
            } else {
                activeBuffer = cacheBuffer;
                cacheOverwritten = true;
            }

            activeOffset = 0;
            readRecord(0, id & '\uffff', activeBuffer, activeOffset);
            // The record is read into a buffer first, and the returned stream wraps that buffer.
            return new DataInputStream(new ByteArrayInputStream(activeBuffer, activeOffset, activeLength));
        } else if((id & 2147418112) != 0) {
            int index = id & '\uffff';
            activeBuffer = cacheBuffer;
            activeOffset = slotOffset(index);
            activeLength = slotSizes[index];
            return new DataInputStream(new ByteArrayInputStream(activeBuffer, activeOffset, activeLength));
        } else {
            activeBuffer = null;
            DataInputStream stream;
            try {
                // Standalone files begin with an unsigned short payload size. It goes to
                // activeLength, the returned stream stands just after it, and activeBuffer stays
                // null.
                stream = new DataInputStream(Class.forName("unnamed.ResourceLoader").getResourceAsStream("/" + Integer.toString(id)));
            } catch (ClassNotFoundException e) {
                // Class.forName fails only if this class itself cannot be found; rethrow passes
                // that on unchecked.
                throw ResourceLoader.<RuntimeException>rethrow(e);
            }

            try {
                activeLength = stream.readUnsignedShort();
            } catch (IOException e) {
            }

            return stream;
        }
    }

    /**
     * Reads a packed block's header when the block key changes, then fills cacheBuffer with up to
     * 34816 bytes starting at a chosen file position.
     */
    private static final void loadBlock(int id) {
        int blockKey = slotKey(id);
        int index = id & '\uffff';
        if(blockKey == 0) return;
        if(isCached(id)) return;

        try {
            InputStream resource;
            if((blockKey & -2147483648) != 0) {
                return;
            }

            resource = Class.forName("unnamed.ResourceLoader").getResourceAsStream("/" + Integer.toString(blockKey));
            boolean headerRead = false;
            // Header layout: an int count, then count pairs of an int offset and an int size.
            if(loadedKey != blockKey) {
                DataInputStream header = new DataInputStream(resource);
                int count = header.readInt();

                for(int i = 0; i < count; ++i) {
                    slotOffsets[i] = header.readInt();
                    slotSizes[i] = header.readInt();
                }

                loadedKey = blockKey;
                headerRead = true;
            }

            int skip;
            // The window normally starts at entry 0's offset; when the wanted entry would end past
            // 34816, it starts at that entry instead. For example, an entry at 40000 of size 2000
            // sets baseOffset to 40000, so slotOffset gives 0.
            if(slotOffsets[index] + slotSizes[index] > 34816) {
                skip = slotOffsets[index];
                baseOffset = skip;
            } else {
                skip = slotOffsets[0];
                baseOffset = skip;
            }

            // After the header is read, the stream already sits at its end, taken to be entry 0's
            // offset, so only the rest is skipped; otherwise the stream is fresh and skips the
            // full offset.
            if(headerRead) {
                skip -= slotOffsets[0];
            }

            resource.skip((long)skip);
            // read may return fewer bytes than asked for, so the loop runs until the window is
            // full or the file ends.
            for(int got = 0, n; got < 34816 && (n = resource.read(cacheBuffer, got, 34816 - got)) > 0; got += n) {
            }
            // A fresh window is valid again for isCached.
            cacheOverwritten = false;
            resource.close();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
            throw ResourceLoader.<RuntimeException>rethrow(e);
        }

    }

    /**
     * Returns the first int of resource id, which is the entry count for a block file, or 0 for id
     * 0 or on a read error.
     */
    public static final int readHeaderCount(int id) {
        if(id == 0) {
            return 0;
        } else {
            try {
                InputStream resource = Class.forName("unnamed.ResourceLoader").getResourceAsStream("/" + Integer.toString(id));
                DataInputStream header = new DataInputStream(resource);
                int count = header.readInt();
                resource.close();
                return count;
            } catch (IOException e) {
                return 0;
            } catch (ClassNotFoundException e) {
                throw ResourceLoader.<RuntimeException>rethrow(e);
            }
        }
    }

    /**
     * True only when the window has not been overwritten, belongs to this id's block, and holds
     * the whole entry.
     */
    private static final boolean isCached(int id) {
        int index = id & '\uffff';
        return !cacheOverwritten && loadedKey == slotKey(id) && slotOffset(index) >= 0 && slotOffset(index) + slotSizes[index] <= 34816;
    }

    private static final int slotOffset(int index) {
        return slotOffsets[index] - baseOffset;
    }

    /**
     * Keeps bit 31 and bits 16 to 30: an id of 0x00030007 gives block key 3 and entry 7. A key of
     * 0 marks a standalone file.
     */
    private static final int slotKey(int id) {
        return id & -2147483648 | id >> 16 & 32767;
    }

    /**
     * Opens or switches to the store named by storeId and appends data; returns false on any
     * error.
     */
    public static final boolean addRecord(int storeId, byte[] data, int offset, int length) {
        if(openStore(storeId)) {
            try {
                recordStore.addRecord(data, offset, length);
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Rebuilds an enumeration when the store has records, then copies the first enumerated record
     * into buffer at offset and returns its length, or 0 on failure.
     */
    public static final int readRecord(int storeId, int recordId, byte[] buffer, int offset) {
        int length = 0;
        if(openStore(storeId)) {
            try {
                if(recordStore.getNumRecords() > 0) {
                    recordEnum = recordStore.enumerateRecords(null, null, false);
                    recordEnum.rebuild();
                }
            } catch (Exception e) {
                return 0;
            }

            try {
                if(recordEnum.hasNextElement()) {
                    length = recordStore.getRecord(recordEnum.nextRecordId(), buffer, offset);
                }

                recordEnum.destroy();
            } catch (Exception e) {
            }
        }

        return length;
    }

    /**
     * Returns 0 when the store cannot be opened or the size cannot be read.
     */
    public static final int getRecordSize(int storeId, int recordId) {
        if(openStore(storeId)) {
            try {
                return recordStore.getRecordSize(recordId);
            } catch (Exception e) {
            }
        }

        return 0;
    }

    public static final void closeStore() {
        if(recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }

        recordStore = null;
    }

    /**
     * If the named store is the open one, it is closed first. It is then reopened and every record
     * is deleted; the method also returns true when there were no records.
     */
    public static final boolean clearStore(int storeId) {
        if(recordStore != null) {
            try {
                if(recordStore.getName().compareTo(Integer.toString(storeId)) == 0) {
                    closeStore();
                }
            } catch (RecordStoreNotOpenException e) {
                recordStore = null;
            }
        }

        try {
            if(openStore(storeId) && recordStore.getNumRecords() > 0) {
                RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
                enumeration.rebuild();

                while(enumeration.hasNextElement()) {
                    deleteRecord(enumeration.nextRecordId());
                }

                enumeration.destroy();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static final void deleteRecord(int recordId) {
        try {
            recordStore.deleteRecord(recordId);
        } catch (Exception e) {
        }

    }

    /**
     * Only one store stays open at a time: a different storeId closes the current one, and a
     * missing store is created.
     */
    public static final boolean openStore(int storeId) {
        if(recordStore != null) {
            try {
                if(recordStore.getName().compareTo(Integer.toString(storeId)) != 0) {
                    closeStore();
                }
            } catch (RecordStoreNotOpenException e) {
                recordStore = null;
            }
        }

        if(recordStore == null) {
            try {
                recordStore = RecordStore.openRecordStore(Integer.toString(storeId), true);
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Unlike openStore, this does not create the store, so it returns false when none exists.
     */
    public static final boolean reopenStore(int storeId) {
        try {
            if(recordStore != null) {
                recordStore.closeRecordStore();
            }

            recordStore = null;
            recordStore = RecordStore.openRecordStore(Integer.toString(storeId), false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // passes a checked exception on unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged; callers write
        // throw rethrow(e) so the compiler sees the statement end.
        throw (T) thrown;
    }
}
