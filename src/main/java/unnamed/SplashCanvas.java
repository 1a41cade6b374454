package unnamed;

import com.ea.madden08.NFLMidlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shows a logo for about two seconds, then hands control to the MIDlet's subscription check.
 */
public class SplashCanvas extends Canvas implements Runnable {
	
	/** Frame delay for display */
	private int frameDelay;
	
	/** Total duration of splash screen */
	private long totalDuration;
	
	/** Elapsed time since beginning of splash screen */
    private long elapsed;
    
    public static MIDlet midlet;
    
    /** Image of the logo*/
    private Image logo;
    
	/** The version magic number. */
	private byte version = 2;

	/** The RC4 state table and its indices. */
	private final byte[] sbox = new byte[256];
	private int si, sj;

    /** This is the SHA1 state. */
    private int h0, h1, h2, h3, h4;
    /**
     * Counts bits already processed (512 per block); bytes still held in buffer are added when the
     * digest is finished.
     */
    private long byteCount;
    private int bufferLen;
    private byte[] buffer;
    private int[] schedule;
    
    /** Table of values decoded one entry per frame by advanceKey(). */
    public static int[] keyTable = new int[20];
    private int ci = 0;
    
    /**
	 * Initializes the RC4 state from the given key.
	 */
	private final void initKey(byte[] bytes) {
		// Key schedule: the state starts as the identity permutation and is then shuffled by the
		// key bytes, reused cyclically.
		for (int i = 0; i < 256; ++i)
			sbox[i] = (byte)i;
		for (int z = 0, i = 0; i < 256; ++i) {
			// sbox holds signed bytes, so values over 127 are negative here; the mask below keeps
			// z in 0..255.
			int ibs = sbox[i] + z + bytes[i % bytes.length];
			z = ibs & 0xFF;
			byte b = sbox[z];
			sbox[z] = sbox[i];
			sbox[i] = b;
		}
		// Indices are reset so that output always starts at the beginning of the keystream.
		si = sj = 0;
	}
	
	/**
	 * Transform bytes in place by RC4.
	 */
	private final void rc4Transform(byte[] b, int off, int len) {
		crypt(b, off, b, off, len);
	}

    private final void crypt(byte[] inBuf, int inOff, byte[] outBuf, int outOff,
                            int len) {
        int i = si;
        int j = sj;
        int b1, b2;
        // Both indices wrap at 256. Each output byte is the input XORed with one keystream byte,
        // so the same call both encrypts and decrypts.
        for (int k = 0; k < len; k++) {
            i = (i + 1) & 0xFF;
            j = (j + sbox[i]) & 0xFF;
            b1 = sbox[i];
            b2 = sbox[j];
            sbox[i] = (byte) b2;
            sbox[j] = (byte) b1;
            outBuf[outOff + k] = (byte) (inBuf[inOff + k] ^ sbox[(b1 + b2) & 0xFF]);
        }
        si = i;
        sj = j;
    }
	
	/*
	 * SHA1 digest of a stream of bytes. The values for h0-h4 are from
	 * FIPS PUB 180-1.
	 */
    
	private final void resetDigest() {
		// Initial hash values. h4 is set a second time below, and that later value is the one
		// used.
		h0 = 0x67452301;
		h1 = 0xEFCDAB89;
		h2 = 0x98BADCFE;
		h3 = 0x10325476;
		h4 = 0x00000000;
		byteCount = 0;
		bufferLen = 0;
		
        h4 = 0xC3D2E1F0;
        // Every reset allocates a new block buffer and schedule, because finishing a digest clears
        // both.
        buffer = new byte[64];
        schedule = new int[80];
	}
    
    /**
	 * Updates the digest with the specified bytes.
	 * 
	 * @param buf The buffer containing some bytes to update the digest.
	 * @param off The offset in buf of the first byte to process.
	 * @param len The number of bytes to process in buf.
	 */
    private final void update(final byte[] buf, int off, int len) 
    { 
        // A partly filled buffer is completed first. If the new input is too short to complete it,
        // it is only added to the buffer at the end.
        if (bufferLen > 0) { 
	        int nu = 64 - bufferLen; 
	        if (len >= nu) { 
		        System.arraycopy(buf, off, buffer, bufferLen, nu); 
		        processBlock(buffer, 0); 
		        bufferLen = 0; 
		        off += nu; 
		        len -= nu; 
	        } 
		} 

        while (len >= 64) { 
	        processBlock(buf, off); 
	        off += 64; 
	        len -= 64; 
        } 
        
        // Keeps the leftover bytes (fewer than 64) for the next update or for padding.
        System.arraycopy(buf, off, buffer, bufferLen, len); 
        bufferLen += len; 
    }
    
	/**
	 * Finishes the digest and returns the result hash.
	 */
    private final byte[] digest() { 
        byte[] result = new byte[20]; 
        finishDigest(result, 0); 
        return result; 
    } 

	/**
	 * Finishes the digest and places the result hash in the specified buffer.
	 * 
	 * @param out The buffer to place the output hash.
	 * @param offset The offset into buf to place the first byte of the result.
	 * @exception IndexOutOfBoundsException If the result hash cannot fit in buf
	 *                at offset.
	 */
    private final void finishDigest(byte[] out, int offset)
    { 
    	byte[] _buffer = buffer;
        if (_buffer != null) {
    	    // Total message length in bits: processed bits plus bufferLen*8. For example, 1 block
    	    // plus 10 bytes gives 512+80 = 592.
    	    long lengthBits = byteCount + (bufferLen << 3);
    		_buffer[bufferLen++] = (byte) 0x80;
    		// If there is no room for the 8-byte length after the 0x80 byte, padding spills into
    		// one extra block.
    		if (bufferLen > 56) {
    	        while (bufferLen < 64) {
    	        	_buffer[bufferLen++] = 0;
    	        }
    	        processBlock(_buffer, 0);
    	        bufferLen = 0;
    	    }
    	    while (bufferLen < 56) {
    	    	_buffer[bufferLen++] = 0;
    	    }
			writeInt(_buffer, 56, (int)(lengthBits >> 32));
			writeInt(_buffer, 60, (int)lengthBits);
			processBlock(_buffer, 0);
			// Clearing the buffer makes a second finish call just return the same hash;
			// resetDigest must run before hashing again.
			_buffer = buffer = null;
			schedule = null;
        }
        
        writeInt(out, offset, h0); 
        writeInt(out, offset + 4, h1); 
        writeInt(out, offset + 8, h2);
        writeInt(out, offset + 12, h3); 
        writeInt(out, offset + 16, h4); 
    } 
    
    /**
     * Expands 16 big-endian words into the 80-word schedule, each word rotated left by one.
     */
    private final void processBlock(byte[] buf, int pos) { 
    	int[] s = schedule;
        for (int i = 0; i < 16; ++i, pos += 4)
        	s[i] = buf[pos] << 24 | (buf[pos + 1] & 0x000000FF) << 16 |
        		    (buf[pos + 2] & 0x000000FF) << 8 | (buf[pos + 3] & 0x000000FF);
        for (int t = 16; t < 80; t++) {
        	int x = s[t - 3] ^ s[t - 8] ^ s[t - 14] ^ s[t - 16];
            s[t] = x << 1 | x >>> 31;
        }
        
        int a = h0, b = h1, c = h2, dd = h3, ee = h4;
        
        int i, t;
        
        for (i = 0; i < 20; i++) {
        	t = (a << 5 | a >>> 27) + ((b & c) | ((~b) & dd)) + ee + s[i] + 0x5A827999;
        	ee = dd;
        	dd = c;
        	c = b << 30 | b >>> 2;
        	b = a;
        	a = t;
        }
        for (; i < 40; i++) {
        	t = (a << 5 | a >>> 27) + (b ^ c ^ dd) + ee + s[i] + 0x6ED9EBA1;
        	ee = dd;
        	dd = c;
        	c = b << 30 | b >>> 2;
        	b = a;
        	a = t;
        }
        for (; i < 60; i++) {
        	t = (a << 5 | a >>> 27) + ((b & c) | (b & dd) | (c & dd)) + ee + s[i] + 0x8F1BBCDC;
        	ee = dd;
        	dd = c;
        	c = b << 30 | b >>> 2;
        	b = a;
        	a = t;
        }
        for (; i < 80; i++) {
        	t = (a << 5 | a >>> 27) + (b ^ c ^ dd) + ee + s[i] + 0xCA62C1D6;
        	ee = dd;
        	dd = c;
        	c = b << 30 | b >>> 2;
        	b = a;
        	a = t;
        }
        
		h0 += a;
		h1 += b;
		h2 += c;
		h3 += dd;
		h4 += ee;
        // 512 bits, i.e. one 64-byte block.
        byteCount += 512;
    } 
    
    private static void writeInt(byte[] buf, int offset, int val) {
		buf[offset] = (byte)(val >>> 24);
		buf[offset + 1] = (byte)(val >>> 16);
		buf[offset + 2] = (byte)(val >>> 8);
		buf[offset + 3] = (byte)val;
	}

	public SplashCanvas() {}
	
	/**
	 * Loads the logo and shows this canvas right away; the frame thread is started separately with
	 * startThread.
	 */
	public SplashCanvas(MIDlet midlet) {
		super();
		
        keyTable[0] = 1245415905;
        keyTable[1] = 1140710112;
        keyTable[2] = -194506963;
        keyTable[3] = 561956191;
        keyTable[4] = 1768252786;
        keyTable[5] = -724152837;
        keyTable[6] = -580295323;
        keyTable[7] = -1831992483;
        keyTable[8] = -2073790784;
        keyTable[9] = 645526632;
        keyTable[10] = 561956191;
        keyTable[11] = 320736167;
        keyTable[12] = -925013659;
        keyTable[13] = 1780824668;
        keyTable[14] = -838640243;
        keyTable[15] = 1780824668;
        keyTable[16] = 1745825057;
        keyTable[17] = -1066785478;
        keyTable[18] = -1066785478;
        keyTable[19] = -1187933490;
		
		version = 2;
		frameDelay = 50;
		totalDuration = 2000;
        elapsed = 0;
        this.midlet = midlet;
		loadLogo();
		
        setFullScreenMode(true);
        
        Display.getDisplay(this.midlet).setCurrent(this);
	}
	
	/**
	 * Returns the current screen unless it is empty or is a splash canvas.
	 */
	public static Displayable getNonSplashDisplay() {
		return Display.getDisplay(midlet).getCurrent() == null ? null : 
				Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas ? null : Display.getDisplay(midlet).getCurrent();
	}
	
	public final void startThread() {
		new Thread(this).start();
	}

	public final void run() {
		long frameStart;
		
		// Time only advances while the canvas is shown, so a hidden splash makes the loop spin
		// without ending.
		while (elapsed <= totalDuration) {
			if (isShown()) {
				frameStart = System.currentTimeMillis();
				
				advanceKey();
				
				repaint();
				serviceRepaints();
	            
	            int frameTime = (int) (System.currentTimeMillis() - frameStart);
	            
	            // Fast frames are padded to 50 ms. Either way about one frame delay is added to
	            // elapsed, so 2000 ms gives about 40 frames.
	            if (frameTime < frameDelay) {
	                try {
	                	Thread.sleep(frameDelay - frameTime);
	                } catch (Exception e) {
	                }
	
	            	elapsed += (frameDelay - frameTime);
	            } else {
	            	elapsed += frameDelay;
	            }
			}
		}
		
		dispose();
		
		try {
			// Exceptions from starting the MIDlet are ignored, leaving the splash thread to end
			// quietly.
			startMidlet();
		} catch (Exception e) {
		}
	}
	
	private final void dispose() {
	}
	
	private final void loadLogo() {
		try {
			InputStream is = decodeString("").getClass().getResourceAsStream(decodeString("0mlnnwj\u007fh({kh"));
			byte[] bbb = decryptResource(is);
			logo = Image.createImage(bbb, 0, bbb.length);
		} catch (Exception e) {
			e.printStackTrace();
			midlet.notifyDestroyed();
		}
	}
	
    // decryptResource:
    // Decrypts the data read from the stream.
    public final byte[] decryptResource( InputStream in ) 
    { 
        byte[] buf = new byte[1024]; 
        int bytesRead;

        try 
        {    
	        ByteArrayOutputStream bout = new ByteArrayOutputStream(); 
            // Reads the whole stream into memory before decrypting.
            while( ( bytesRead = in.read( buf ) ) > 0 ) 
            { 
                bout.write( buf, 0, bytesRead ); 
            } 
	        
	        // 16-byte key made from two 8-byte parts. getBytes uses the platform charset, so each
	        // part must encode to at least 8 bytes.
	        byte[] key = new byte[16];
	        System.arraycopy(decodeString("nimkxk\u0080i").getBytes(), 0, key, 0, 8);
	        System.arraycopy(decodeString("iaqh7bpc").getBytes(), 0, key, 8, 8);
	        
            return decryptBlock(key, bout.toByteArray());
        } 
        catch ( Exception e ) 
        { 
            return null; 
        } 
    }
    
    private final void advanceKey() {
		// Decodes one entry of kt per frame, up to 20. The counter keeps growing after that but is
		// no longer used.
		if (ci < 20)
			keyTable[ci] = decodeString(new StringBuffer().append((char) keyTable[ci]).toString()).charAt(0);
		
		++ci;
	}
    
    public final void startMidlet() throws Exception {
			((NFLMidlet) midlet).initInstance();
			((NFLMidlet) midlet).runSubscriptionCheck();
	}
    
    protected final void paint(Graphics g) {
    	g.setColor(0xFF000000);
    	g.fillRect(0, 0, getWidth(), getHeight());
    	
    	g.setColor(0xFFFFFF);
    	
    	if (logo != null)
    		g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
	
	/**
	 * This method decrypts a buffer of encrypted data and returns the
	 * decrypted copy. It throws an exception if the data is tampered with in
	 * any way.
	 * 
	 * @param key the decryption key.
	 * @param data The buffer of data to be decrypted.
	 * @return The decrypted buffer.
	 * @throws IllegalArgumentException for any data format problem.
	 */
	private final byte[] decryptBlock(byte[] key, byte[] data) {
		final byte[] hash = new byte[20];
		// Derive the RC4 key from the header and the key.
		int dataLength = data.length;
		// Layout: an 8-byte header starting with the version byte, then encrypted data ending in a
		// 20-byte hash. 36 bytes is the minimum: 8 for the header, 8 for the length and type, and
		// 20 for the hash.
		if (dataLength < 36 || data[0] != version) {
			throw new IllegalArgumentException();
		}
		resetDigest();
			// The cipher key is the hash of header bytes 1..7 followed by the key, so every file
			// gets its own keystream.
			update(data, 1, 7);
			update(key, 0, key.length);
		initKey(digest());
		byte[] buf = new byte[dataLength - 8];
		crypt(data, 8, buf, 0, dataLength - 8);
		
		// Now get and confirm the hash.
		resetDigest();
			update(data, 0, 8);
			// The hash covers the clear header and the decrypted body, without the trailing
			// 20-byte hash.
			update(buf, 0, dataLength - 28);
		finishDigest(hash, 0);
		for (int i = 0; i < 20; ++i) {
			if (hash[i] != buf[dataLength - 28 + i]) {
				throw new IllegalArgumentException();
			}
		}
		
		// Assemble the real data without header and hash.
		final int realLength = readInt(buf, 0);
		final int resType = readInt(buf, 4);
		// A stated length larger than the body leaves zero bytes at the end; a smaller one makes
		// the copy throw.
		byte[] realData = new byte[realLength];
		// Only type -1 (stored as-is) is accepted; any other type is rejected.
		if (resType == -1) {
			System.arraycopy(buf, 8, realData, 0, dataLength - 8 - 28);
		} else {
			throw new IllegalArgumentException();
		}
		return realData;
	}
	
	private static int readInt(byte[] buf, int offset) {
		return (buf[offset] & 0x000000FF) << 24
		| (buf[offset + 1] & 0x000000FF) << 16
		| (buf[offset + 2] & 0x000000FF) << 8
		| (buf[offset + 3] & 0x000000FF);
	}
	
	public static String decodeString(String s) {
		char[] chars = new char[s.length()];
		s.getChars(0, s.length(), chars, 0);
		char p = 0;
		// Each char has 1 subtracted and is then XORed with its position, so the same text gives
		// different output depending on where it sits.
		for (int i = 0; i < chars.length; ++i, ++p) {
			chars[i] = (char)((chars[i] - 1) ^ p);
		}
		return new String(chars);
	}
}
