/*
 * Decodes the Base64 body of a PEM block as a byte stream. The type constructor discards lines up
 * to the exact begin line for that type. read() then takes four Base64 characters at a time from a
 * BufferedReader over the wrapped stream, decodes them into a group of up to three bytes, and
 * hands those out one by one until the end line or the end of input. The array read builds on
 * read(), while skip works on the reader directly. close zeroes the decoded count so later reads
 * return -1.
 */
package com.lordara.pki.util;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PEMInputStream extends FilterInputStream {
    /**
     * Holds the charset name, the pieces joined around type to form the begin and end lines, and
     * the IOException messages.
     */
    private static final String[] STRINGS;

    /**
     * Without a type, no begin line is searched and endLineBytes stays null. Decoding starts at
     * the current position and stops only at end of input.
     */
    public PEMInputStream(InputStream input) throws IOException {
        super(input);
        // BufferedReader reads ahead, so bytes of the wrapped stream after the PEM block can be
        // consumed and no longer be available to other readers of that stream.
        this.reader = new BufferedReader(new InputStreamReader(in, STRINGS[4]));
    }
    
    public PEMInputStream(InputStream input, String type) throws IOException{
        super(input);
        // The begin and end lines are STRINGS[5] and STRINGS[3], each followed by type and
        // STRINGS[1]. Only the end line's first byte and its length are used later.
        this.beginLine = new String(STRINGS[5]+type+STRINGS[1]);
        this.endLineBytes = new String(STRINGS[3]+type+STRINGS[1]).getBytes();
        this.reader = new BufferedReader(new InputStreamReader(in, STRINGS[4]));
        
        String line = "";
        // Lines before the begin line are discarded, and the match must be exact. Running out of
        // input throws IOException.
        while(true) {
            line = reader.readLine();
            if(line == null) throw new IOException(STRINGS[2]);
            if(line.equals(beginLine)) break;
        }
    }

    /**
     * Always 0, even while decoded bytes are buffered.
     */
    public int available() throws IOException {
        return 0;
    }

    public void close() throws IOException {
        super.close();
        // With decodedLength at 0, every later read() returns -1 without touching the closed
        // reader.
        decodedLength = 0;
    }

    /*
     * Returns the next decoded byte, or -1 once the end line
     * or the end of the input has been reached.
     */
    public int read() throws IOException {
        // Hands out a buffered byte while decodedPos is inside the current group. decodedPos
        // starts at -1, so the first call skips this and decodes.
        if((decodedPos >= 0) && (decodedPos <= 2) &&
                (decodedPos < decodedLength)) {
            return decodedBuffer[decodedPos++]&0xFF;
        }
        
        // decodedLength starts at -1 so the first call refills. It is set to 0 before reading, so
        // reaching the end leaves it at 0 and later calls return -1 at once.
        if(decodedLength != 0){
            decodedLength = 0;
            decodedPos = 0;
            int pos=0;
			int flowState = Hex.flowState;
			// Collects four characters in the range '+' to 'z'. Line breaks, spaces and other
			// characters outside that range are skipped.
			while (pos < 4) {
				int inputVal = reader.read();
				// End of input is accepted only between groups. A partial group of one to three
				// characters is an error.
				if (inputVal == -1) {
					if (pos > 0)
						throw new IOException(STRINGS[0]);
					return -1;
				}
				// The end line is detected by its first character alone. The rest of it is skipped
				// so the reader ends up past it.
				if (endLineBytes != null && inputVal == endLineBytes[0]) {
					if (pos > 0)
						throw new IOException(STRINGS[0]);
					reader.skip(endLineBytes.length - 1);

					return -1;
				}

				if ((inputVal >= 43) && (inputVal <= 122)) {
					encodedBuffer[pos++] = (byte) inputVal;
					if (flowState != 0)
					{
						break;
					}
				}
			}
            
            // decodeBlock returns how many bytes of decodedBuffer are valid. The first of them is
            // returned immediately, and decodedPos moves to 1.
            decodedLength = Base64Util.decodeBlock(encodedBuffer, decodedBuffer);
            return decodedBuffer[decodedPos++]&0xFF;            
        }
        return -1;
    }

    public int read(byte[] data) throws IOException {
        return read(data, 0, data.length);
    }

    /**
     * Fills data from offset with successive read() calls. Returns -1 if the first call is already
     * at the end, the number copied if the end comes later, and size otherwise.
     */
    public int read(byte[] data, int offset, int size) throws IOException {
        int count = 0;
        
        int flowState = Hex.flowState;
        for(count = offset; count < offset+size; ++count) {
            int byteData = read();
            if(byteData == -1)
                return count == offset ? -1 : count - offset;
            
            data[count] = (byte)(byteData&0xFF);
            if(flowState != 0) {
                break;
            }
        }
        
        return size;
    }
    
    /**
     * Counts and skips characters of the encoded text, not decoded bytes. Any bytes already in
     * decodedBuffer stay queued.
     */
    public long skip(long length) throws IOException {
        int flowState = Hex.flowState;
        long count = 0;
        while(count < length && reader.read() != -1) {
            ++count;
            if(flowState != 0){
                break;
            }
        }
        return count;
    }
    
    //--------------------------------------------------------------------

    private byte[] encodedBuffer  = new byte[4];
    private byte[] decodedBuffer  = new byte[3];
    /**
     * -1 until the first refill. After that, the number of valid bytes in decodedBuffer, or 0 once
     * the end is reached or the stream is closed.
     */
    private int    decodedLength  = -1;
    /**
     * Index of the next byte to hand out from decodedBuffer.
     */
    private int    decodedPos     = -1;
    private String beginLine;
    /**
     * Null when no type was given, which turns off end-line detection.
     */
    private byte[] endLineBytes;
    private BufferedReader reader;

    static {
        String[] table;
        // Fills the six-entry table when the class loads. Each character is XORed with a key
        // chosen by its position modulo five. Results go to indexes 0 through 5 in step order, and
        // STRINGS is assigned after the last one.
        String[] target = table = new String[6];
        int index = 0;
        String encoded = "";
        int step = -1;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int skipDecode;
            if (length == 1) {
                skipDecode = 0;
            } else {
                skipDecode = 1;
            }
            while (true) {
                if (skipDecode == 0) {
                    char[] original = chars;
                    int at = pos;
                    while (true) {
                        char ch = chars[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 21;
                                break;
                            case 1:
                                key = 69;
                                break;
                            case 2:
                                key = 64;
                                break;
                            case 3:
                                key = 89;
                                break;
                            default:
                                key = 9;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        pos++;
                        if (length != 0) {
                            break;
                        }
                        chars = original;
                        at = length;
                    }
                    chars = original;
                    skipDecode = 1;
                    continue;
                }
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    switch (step) {
                        case 0:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 1;
                            index = 2;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 2;
                            index = 3;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 3;
                            index = 4;
                            continue decode;
                        case 3:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 4;
                            index = 5;
                            continue decode;
                        case 4:
                            target[index] = decoded;
                            STRINGS = table;
                            break decode;
                        default:
                            target[index] = decoded;
                            encoded = "";
                            target = table;
                            step = 0;
                            index = 1;
                            continue decode;
                    }
                }
                skipDecode = 0;
            }
        }
    }
}
