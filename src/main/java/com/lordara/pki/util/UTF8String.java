package com.lordara.pki.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public final class UTF8String
{
  protected static final int TAG_BASE = 32896;
  protected static final byte[] LANGUAGE_TAG;
  protected static final byte[] CANCEL_TAG;
  protected static final byte[] TAG_CHAR = { -13, -96 };
  private byte[] sCache;
  private byte[] tCache;
  private String tag;
  private byte[] str;

  public UTF8String(byte[] paramArrayOfByte)
  {
    this(paramArrayOfByte, 0, paramArrayOfByte.length);
  }

  public UTF8String(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    int j = 0;
    int i = paramInt1;
    for (; (i < paramInt1 + paramInt2) && (paramArrayOfByte[i] == TAG_CHAR[0]) && (paramArrayOfByte[(i + 1)] == TAG_CHAR[1]) && ((paramArrayOfByte[(i + 2)] & 0xFFFFFFE0) == -128); j++)
    {
      i += 4;
    }

    if (j != 0) {
      byte[] arrayOfByte = new byte[j - 1];
      for (i = 1; i < j; i++) {
        int k = (paramArrayOfByte[(paramInt1 + i * 4 + 2)] & 0xFF) << 8;

        k |= (paramArrayOfByte[(paramInt1 + i * 4 + 3)] & 0xFF);

        arrayOfByte[(i - 1)] = (byte)(k - 32896);
      }

      try {
        this.tag = new String(arrayOfByte, "8859_1");
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException) {
      }
    }
    else {
      this.tag = "";
    }

    this.str = new byte[paramInt2 - 4 * j];
    System.arraycopy(paramArrayOfByte, paramInt1 + 4 * j, this.str, 0, paramInt2 - 4 * j);
  }

  private void init(String paramString1, String paramString2)
  {
    try
    {
      this.str = paramString1.getBytes("UTF8");
      this.tag = paramString2.toLowerCase();
    } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
    }
  }

  public UTF8String(String paramString) {
    Locale localLocale = Locale.getDefault();
    String str = localLocale.getLanguage();

    if (str.length() == 0) {
      str = "";
    }
    init(paramString, str);
  }

  public UTF8String(String paramString1, String paramString2) {
    init(paramString1, paramString2);
  }

  public String getLanguageTag() {
    return this.tag;
  }

  protected void encodeTagBytes()
  {
    try {
      byte[] arrayOfByte = this.tag.getBytes("8859_1");
      this.tCache = new byte[arrayOfByte.length * 4];
      for (int i = 0; i < arrayOfByte.length; i++) {
        System.arraycopy(TAG_CHAR, 0, this.tCache, i * 4, 2);
        int j = 32896 + arrayOfByte[i];
        this.tCache[(i * 4 + 2)] = (byte)((j & 0xFF00) >>> 8);
        this.tCache[(i * 4 + 3)] = (byte)(j & 0xFF);
      }
    } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
    }
  }

  public byte[] getBytes() {
    if (this.sCache != null) {
      return (byte[])this.sCache.clone();
    }
    try
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();

      localByteArrayOutputStream.write(LANGUAGE_TAG);
      if (this.tCache == null) {
        encodeTagBytes();
      }
      localByteArrayOutputStream.write(this.tCache);
      localByteArrayOutputStream.write(this.str);
      this.sCache = localByteArrayOutputStream.toByteArray();
    } catch (IOException localIOException) {
      this.sCache = null;
      return null;
    }

    return (byte[])this.sCache.clone();
  }

  public byte[] getBytesWithOutTag()
  {
    return (byte[])this.str.clone();
  }

  public String getString() {
    String str = null;
    try {
      str = new String(this.str, "UTF8");
    } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
    }
    return str;
  }

  public String toString() {
    return getString();
  }

  static
  {
    LANGUAGE_TAG = new byte[0];
    CANCEL_TAG = new byte[0];
  }
}
