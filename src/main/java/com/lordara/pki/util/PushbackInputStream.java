package com.lordara.pki.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PushbackInputStream extends FilterInputStream
{
  private static final String[] fileSet;

  protected byte[] buf;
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

  public PushbackInputStream(InputStream paramInputStream)
  {
    this(paramInputStream, 1);
  }

  public PushbackInputStream(InputStream paramInputStream, int paramInt)
  {
    super(paramInputStream);
    if (paramInt <= 0)
      throw new IllegalArgumentException(fileSet[2]);

    this.buf = new byte[paramInt];
    this.pos = paramInt;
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
    return this.pos < this.buf.length ? this.buf[(this.pos++)] & 0xFF : super.read();
  }

  public int read(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
    throws IOException
  {
    ensureOpen();
    if ((paramInt1 < 0) || (paramInt1 > paramArrayOfByte.length) || (paramInt2 < 0) || (paramInt1 + paramInt2 > paramArrayOfByte.length) || (paramInt1 + paramInt2 < 0))
    {
      throw new IndexOutOfBoundsException();
    }if (paramInt2 == 0) {
      return 0;
    }

    int i = this.buf.length - this.pos;
    if (i > 0) {
      if (paramInt2 < i)
        i = paramInt2;
      System.arraycopy(this.buf, this.pos, paramArrayOfByte, paramInt1, i);
      this.pos += i;
      paramInt1 += i;
      paramInt2 -= i;
    }
    if (paramInt2 > 0) {
      int j = super.read(paramArrayOfByte, paramInt1, paramInt2);
      if (j == -1) {
        if (i == 0)
          i = -1;
      }
      else
        i += j;
    }
    return i;
  }

  public long skip(long paramLong) throws IOException {
    ensureOpen();
    if (paramLong <= 0L) {
      return 0L;
    }
    long l = this.buf.length - this.pos;
    if (l > 0L) {
      if (paramLong < l)
        l = paramLong;
      this.pos = (int)(this.pos + l);
      paramLong -= l;
    }
    if (paramLong > 0L) {
      l += super.skip(paramLong);
    }
    return l;
  }

  public void unread(int paramInt) throws IOException
  {
    ensureOpen();
    if (this.pos == 0) {
      throw new IOException(fileSet[1]);
    }
    this.buf[(--this.pos)] = (byte)paramInt;
  }

  public void unread(byte[] paramArrayOfByte) throws IOException {
    unread(paramArrayOfByte, 0, paramArrayOfByte.length);
  }

  public void unread(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
    throws IOException
  {
    ensureOpen();
    if (paramInt2 > this.pos) {
      throw new IOException(fileSet[1]);
    }
    this.pos -= paramInt2;
    System.arraycopy(paramArrayOfByte, paramInt1, this.buf, this.pos, paramInt2);
  }
}
