/*
 * Base64-encodes bytes written to it into an in-memory buffer, which reaches the wrapped stream
 * only on flush. Each write goes through encode, which turns full 3-byte groups into four 6-bit
 * indices into alphabet and keeps 0-2 leftover bytes in inputBuffer, counted by pending. flush
 * pads that remainder with '=' and sends everything buffered. FilterOutputStream.close calls
 * flush, so closing emits the final padded group. With lineBreaks set, a CRLF is inserted every 64
 * output characters.
 */
package com.lordara.android.sfilter.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream
{
    /**
     * Lookup table indexed by the 6-bit values 0-63 from the index helpers; flush writes padding
     * as a literal '=' rather than from this table.
     */
    static final byte[] alphabet = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87,
                                    88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113,
                                    114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47, 61 };

    private static final byte[] lineSeparator = { '\r', '\n' };

    /**
     * Fully qualified because this package defines its own ByteArrayOutputStream, which the simple
     * name would resolve to.
     */
    private java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();

    private byte[] singleByte = new byte[1];

    private byte[] inputBuffer = new byte[1024];
    private int bufferEnd = -1;
    /**
     * Count of leftover input bytes (0-2) kept at the start of inputBuffer between calls; inside
     * encode it briefly serves as the read position.
     */
    private int pending = 0;

    private boolean lineBreaks;
    private int lineLength;

    public Base64OutputStream(OutputStream anOut)
    {
	super(anOut);
	lineBreaks = false;
	lineLength = 0;
    }

    public Base64OutputStream(OutputStream out, boolean lineBreaks)
    {
	super(out);
	this.lineBreaks = lineBreaks;
	lineLength = 0;
    }

    /**
     * Example for bytes 0x4D 0x61 0x6E: the four helpers give 19, 22, 5 and 46.
     */
    final private int getFirstIndex(byte[] buf, int offset)
    {
	return (buf[offset] & 0xFC) >> 2;
    }

    final private int getSecondIndex(byte[] buf, int offset)
    {
	return (buf[offset] & 0x03) << 4 | (buf[offset + 1] & 0xF0) >>> 4;
    }

    final private int getThirdIndex(byte[] buf, int offset)
    {
	return (buf[offset + 1] & 0x0F) << 2 | (buf[offset + 2] & 0xC0) >>> 6;
    }

    private static final int getFourthIndex(byte[] buf, int offset)
    {
	return buf[offset + 2] & 0x3F;
    }

    @Override
    public void flush() throws IOException
    {
	// encode zeroed the bytes after the leftovers, so one byte yields two characters plus two '='
	// and two bytes yield three characters plus one '='.
	switch (pending) {
	case 1:
	    buffer.write(alphabet[getFirstIndex(inputBuffer, 0)]);
	    buffer.write(alphabet[getSecondIndex(inputBuffer, 0)]);
	    buffer.write('=');
	    buffer.write('=');
	    break;

	case 2:
	    buffer.write(alphabet[getFirstIndex(inputBuffer, 0)]);
	    buffer.write(alphabet[getSecondIndex(inputBuffer, 0)]);
	    buffer.write(alphabet[getThirdIndex(inputBuffer, 0)]);
	    buffer.write('=');
	    break;
	}
	pending = 0;
	out.write(buffer.toByteArray());
	out.flush();
	buffer.reset();
    }

    private void encode(byte[] buf, int offset, int count) throws IOException
    {
	int fIndex, sIndex, tIndex, xIndex;
	while (count > 0) {
	    /* Fill up data */
	    bufferEnd = Math.min(inputBuffer.length - pending, count);
	    System.arraycopy(buf, offset, inputBuffer, pending, bufferEnd);
	    count -= bufferEnd;
	    offset += bufferEnd;
	    // Example: with pending 2 and count 5, the data is copied to index 2 and bufferEnd becomes
	    // 7; the groups at 0 and 3 are encoded, then the one leftover byte moves to index 0 and
	    // pending becomes 1.
	    bufferEnd += pending;
	    pending = 0;
	    /* Perform encoding */
	    while (pending + 3 <= bufferEnd) {
		fIndex = getFirstIndex(inputBuffer, pending);
		sIndex = getSecondIndex(inputBuffer, pending);
		tIndex = getThirdIndex(inputBuffer, pending);
		xIndex = getFourthIndex(inputBuffer, pending);
		if (lineBreaks) {
		    switch (lineLength) {
		    // Keeps lines at 64 characters: the CRLF goes after 64 - lineLength characters of this
		    // quad, e.g. at 62 after two, leaving 2 on the new line.
		    case 61:
			buffer.write(alphabet[fIndex]);
			buffer.write(alphabet[sIndex]);
			buffer.write(alphabet[tIndex]);
			buffer.write(lineSeparator);
			buffer.write(alphabet[xIndex]);
			lineLength = 1;
			break;

		    case 62:
			buffer.write(alphabet[fIndex]);
			buffer.write(alphabet[sIndex]);
			buffer.write(lineSeparator);
			buffer.write(alphabet[tIndex]);
			buffer.write(alphabet[xIndex]);
			lineLength = 2;
			break;

		    case 63:
			buffer.write(alphabet[fIndex]);
			buffer.write(lineSeparator);
			buffer.write(alphabet[sIndex]);
			buffer.write(alphabet[tIndex]);
			buffer.write(alphabet[xIndex]);
			lineLength = 3;
			break;

		    case 64:
			buffer.write(lineSeparator);
			buffer.write(alphabet[fIndex]);
			buffer.write(alphabet[sIndex]);
			buffer.write(alphabet[tIndex]);
			buffer.write(alphabet[xIndex]);
			lineLength = 4;
			break;

		    default:
			buffer.write(alphabet[fIndex]);
			buffer.write(alphabet[sIndex]);
			buffer.write(alphabet[tIndex]);
			buffer.write(alphabet[xIndex]);
			lineLength += 4;
			break;
		    }
		} else {
		    buffer.write(alphabet[fIndex]);
		    buffer.write(alphabet[sIndex]);
		    buffer.write(alphabet[tIndex]);
		    buffer.write(alphabet[xIndex]);
		}
		pending += 3;
	    }
	    /* Prepare extra bytes */
	    for (int index = 0; index < 3; index++) {
		if (index < bufferEnd - pending) {
		    inputBuffer[index] = inputBuffer[pending + index];
		} else {
		    inputBuffer[index] = 0;
		}
	    }
	    pending = bufferEnd - pending;
	}
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int count) throws IOException
    {
	encode(buffer, offset, count);
    }

    @Override
    public synchronized void write(int oneByte) throws IOException
    {
	singleByte[0] = (byte) oneByte;
	encode(singleByte, 0, 1);
    }
}
