/*
 * Wraps an input stream with a fixed-size buffer of pushed-back bytes that read and skip use up
 * before turning to the wrapped stream. Unread calls fill the buffer from its end toward index 0,
 * and pos marks the first pending byte, so pos equal to buf.length means nothing is pending. After
 * close, the stream and the buffer are released, and every method that calls ensureOpen throws
 * IOException.
 */
package com.lordara.pki.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PushbackInputStream extends FilterInputStream
{
  /**
   * Exception messages, picked by index: 0 when the stream is closed, 1 when the pushback buffer
   * has no room, 2 for a size of zero or less.
   */
  private static final String[] fileSet;

  protected byte[] buf;
  /**
   * Pending bytes are buf[pos] through buf[buf.length - 1]; reads move pos up and unreads move it
   * down.
   */
  protected int pos;

  static
  {
    String[] arrayOfString = new String[3];
    arrayOfString[0] = decode("");
    arrayOfString[2] = decode("");
    arrayOfString[1] = decode("");
    fileSet = arrayOfString;
  }

  // Reverses the XOR encoding applied to the string constants.
  private static String decode(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    for (int i = 0; i < arrayOfChar.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 65;
        break;
      case 1:
        key = 91;
        break;
      case 2:
        key = 2;
        break;
      case 3:
        key = 100;
        break;
      default:
        key = 48;
        break;
      }
      arrayOfChar[i] = (char)(arrayOfChar[i] ^ key);
    }
    return new String(arrayOfChar).intern();
  }

  public PushbackInputStream(InputStream in)
  {
    this(in, 1);
  }

  public PushbackInputStream(InputStream in, int size)
  {
    super(in);
    if (size <= 0)
      throw new IllegalArgumentException(fileSet[2]);

    this.buf = new byte[size];
    this.pos = size;
  }

  private void ensureOpen()
    throws IOException
  {
    if (this.in == null)
      throw new IOException(fileSet[0]);
  }

  public int available()
    throws IOException
  {
    ensureOpen();
    // For example, with size 4 and pos 1, the 3 pending bytes are added to the wrapped stream's
    // estimate.
    return this.buf.length - this.pos + super.available();
  }

  public synchronized void close() throws IOException
  {
    if (this.in != null) {
      this.in.close();
      this.in = null;
      this.buf = null;
    }
  }

  public boolean markSupported() {
    return false;
  }

  public int read() throws IOException {
    ensureOpen();
    // Masking with 0xFF turns a pushed-back byte of -1 into 255, so it is not mistaken for end of
    // stream.
    return this.pos < this.buf.length ? this.buf[(this.pos++)] & 0xFF : super.read();
  }

  public int read(byte[] data, int offset, int length)
    throws IOException
  {
    ensureOpen();
    if ((offset < 0) || (offset > data.length) || (length < 0) || (offset + length > data.length) || (offset + length < 0))
    {
      throw new IndexOutOfBoundsException();
    }if (length == 0) {
      return 0;
    }

    // Pending bytes are copied first. With 3 pending and a length of 5, all 3 are copied and the
    // wrapped stream is asked for the other 2.
    int count = this.buf.length - this.pos;
    if (count > 0) {
      if (length < count)
        count = length;
      System.arraycopy(this.buf, this.pos, data, offset, count);
      this.pos += count;
      offset += count;
      length -= count;
    }
    if (length > 0) {
      int readCount = super.read(data, offset, length);
      // End of stream is reported as -1 only when no pending bytes were copied; otherwise the
      // count copied from the buffer is returned.
      if (readCount == -1) {
        if (count == 0)
          count = -1;
      }
      else
        count += readCount;
    }
    return count;
  }

  public long skip(long toSkip) throws IOException {
    ensureOpen();
    if (toSkip <= 0L) {
      return 0L;
    }
    long skipped = this.buf.length - this.pos;
    if (skipped > 0L) {
      if (toSkip < skipped)
        skipped = toSkip;
      this.pos = (int)(this.pos + skipped);
      toSkip -= skipped;
    }
    if (toSkip > 0L) {
      skipped += super.skip(toSkip);
    }
    return skipped;
  }

  public void unread(int value) throws IOException
  {
    ensureOpen();
    if (this.pos == 0) {
      throw new IOException(fileSet[1]);
    }
    // Each single unread goes just before the previous one, so unread(a) followed by unread(b)
    // reads back b and then a.
    this.buf[(--this.pos)] = (byte)value;
  }

  public void unread(byte[] data) throws IOException {
    unread(data, 0, data.length);
  }

  public void unread(byte[] data, int offset, int length)
    throws IOException
  {
    ensureOpen();
    // The whole range must fit in the pos free slots below the pending bytes; if it does not,
    // nothing is written.
    if (length > this.pos) {
      throw new IOException(fileSet[1]);
    }
    this.pos -= length;
    System.arraycopy(data, offset, this.buf, this.pos, length);
  }
}
