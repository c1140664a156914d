/*
 * Encodes written bytes as PEM Base64 text. Bytes collect in a three-byte buffer, each full group
 * is written as four characters, and a line break follows every 64 characters. The type
 * constructor writes the begin line at once. flush, which close also reaches, encodes any partial
 * group, writes a line break and then the end line, but only once.
 */
package com.lordara.pki.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PEMOutputStream extends FilterOutputStream {
    /**
     * Index 0 is the begin-line prefix, index 1 the end-line prefix, and index 2 the suffix joined
     * after type.
     */
    private static final String[] STRINGS;

    /**
     * This form writes no begin or end line, only Base64 lines.
     */
    public PEMOutputStream(OutputStream output) throws IOException {
        super(output);
    }

    public PEMOutputStream(OutputStream output, String type) throws IOException {
        super(output);
        // Both lines are built up front. The begin line goes straight to the wrapped stream before
        // any data.
        this.beginLineBytes = new String(STRINGS[0]+type+STRINGS[2]).getBytes();
        this.endLineBytes = new String(STRINGS[1]+type+STRINGS[2]).getBytes();
        output.write(beginLineBytes);
    }

    /**
     * FilterOutputStream.close calls flush first, so the last group, the line break and the end
     * line are written before the wrapped stream closes.
     */
    public void close() throws IOException {
        super.close();
        bufferedCount = 0;
    }

    /**
     * A pending group of one or two bytes is passed to encodeBlock with its real count, and all
     * four output characters are written. The line break is written even when nothing was pending.
     * This method does not flush the wrapped stream.
     */
    public void flush() throws IOException {
        if(bufferedCount > 0) {
            Base64Util.encodeBlock(inputBuffer, bufferedCount, encodedBuffer);
            out.write(encodedBuffer, 0, 4);
            bufferedCount = 0;
        }
        out.write('\n');
        
        if(endLineBytes != null){
            out.write(endLineBytes);
            // Clearing the field means later flush calls cannot write the end line a second time.
            endLineBytes = null;
        }
    }

    public void write(int data) throws IOException {
        inputBuffer[bufferedCount++] = (byte)(data&0xFF);

        // Every third byte completes a group. Sixteen groups, or 48 input bytes, fill one
        // 64-character line.
        if(bufferedCount >= inputBuffer.length) {
            Base64Util.encodeBlock(inputBuffer, inputBuffer.length, encodedBuffer);
            out.write(encodedBuffer, 0, encodedBuffer.length);
            lineLength += 4;
            bufferedCount = 0;
            if(lineLength == 64){
                out.write('\n');
                lineLength = 0;
            }
        }
    }

    public void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    /**
     * Passes each byte through write(int) so grouping and line breaks are handled in one place.
     */
    public void write(byte[] data, int offset, int size) throws IOException {
        // write to buffer;
        // when buffer is full, base64 encode and write to output;
        int flowState = Hex.flowState;
        for(int count = offset; count < offset + size; ++count) {
            write(data[count]);
            if(flowState != 0) {
                break;
            }
        }
    }

    //-----------------------------------------------
    
    private byte[] beginLineBytes;
    private byte[] encodedBuffer  = new byte[4];
    private byte[] inputBuffer    = new byte[3];
    /**
     * Bytes waiting in inputBuffer, from 0 to 2 between calls.
     */
    private int    bufferedCount = 0;
    /**
     * Characters on the current output line. It is reset only when it reaches 64.
     */
    private int    lineLength = 0;
    private byte[] endLineBytes;

    static {
        // Fills the three-entry table when the class loads. Each character is XORed with a key
        // chosen by its position modulo five, and results go to indexes 0, 1 and 2 in step order
        // before STRINGS is assigned.
        String[] table = new String[3];
        String encoded = "";
        String[] target = table;
        int step = -1;
        int index = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int skipDecode;
            if (length == 1) {
                pos = 0;
                skipDecode = 0;
            } else {
                pos = 0;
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
                                key = 98;
                                break;
                            case 1:
                                key = 30;
                                break;
                            case 2:
                                key = 126;
                                break;
                            case 3:
                                key = 47;
                                break;
                            default:
                                key = 115;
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
                            table[index] = decoded;
                            encoded = "";
                            index = 2;
                            table = target;
                            step = 1;
                            continue decode;
                        case 1:
                            table[index] = decoded;
                            STRINGS = target;
                            break decode;
                        default:
                            table[index] = decoded;
                            encoded = "";
                            index = 1;
                            table = target;
                            step = 0;
                            continue decode;
                    }
                }
                skipDecode = 0;
            }
        }
    }
}
