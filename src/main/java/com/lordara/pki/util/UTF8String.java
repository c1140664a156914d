/*
 * Holds text as UTF-8 bytes together with a language tag, which is written as four-byte groups,
 * one per tag character, ahead of the text. The byte-array constructor strips the leading tag
 * groups off its input and decodes them into the tag. The String constructors encode the text and
 * lowercase the tag. getBytes builds the serialized form lazily and caches both that form and the
 * encoded tag.
 */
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

  public UTF8String(byte[] data)
  {
    this(data, 0, data.length);
  }

  public UTF8String(byte[] data, int offset, int length)
  {
    int tagCount = 0;
    int i = offset;
    // Counts the consecutive four-byte groups at the start that begin with TAG_CHAR and whose
    // third byte has its top three bits set to 100.
    for (; (i < offset + length) && (data[i] == TAG_CHAR[0]) && (data[(i + 1)] == TAG_CHAR[1]) && ((data[(i + 2)] & 0xFFFFFFE0) == -128); tagCount++)
    {
      i += 4;
    }

    if (tagCount != 0) {
      byte[] tagBytes = new byte[tagCount - 1];
      // The first group is skipped. Each later group gives one tag byte: its last two bytes minus
      // TAG_BASE, so bytes 128 and 229 give 32997 - 32896 = 101.
      for (i = 1; i < tagCount; i++) {
        int code = (data[(offset + i * 4 + 2)] & 0xFF) << 8;

        code |= (data[(offset + i * 4 + 3)] & 0xFF);

        tagBytes[(i - 1)] = (byte)(code - TAG_BASE);
      }

      try {
        this.tag = new String(tagBytes, "8859_1");
      }
      catch (UnsupportedEncodingException e) {
      }
    }
    else {
      this.tag = "";
    }

    // The text is whatever follows the tag groups, or the whole range when tagCount is 0.
    this.str = new byte[length - 4 * tagCount];
    System.arraycopy(data, offset + 4 * tagCount, this.str, 0, length - 4 * tagCount);
  }

  private void init(String text, String languageTag)
  {
    try
    {
      this.str = text.getBytes("UTF8");
      this.tag = languageTag.toLowerCase();
    } catch (UnsupportedEncodingException e) {
    }
  }

  public UTF8String(String text) {
    String language = Locale.getDefault().getLanguage();

    if (language.length() == 0) {
      language = "";
    }
    init(text, language);
  }

  public UTF8String(String text, String languageTag) {
    init(text, languageTag);
  }

  public String getLanguageTag() {
    return this.tag;
  }

  protected void encodeTagBytes()
  {
    try {
      byte[] tagBytes = this.tag.getBytes("8859_1");
      this.tCache = new byte[tagBytes.length * 4];
      for (int i = 0; i < tagBytes.length; i++) {
        System.arraycopy(TAG_CHAR, 0, this.tCache, i * 4, 2);
        // For tag character 'e' (101), code is 32997, which is written as bytes 128 and 229.
        int code = TAG_BASE + tagBytes[i];
        this.tCache[(i * 4 + 2)] = (byte)((code & 0xFF00) >>> 8);
        this.tCache[(i * 4 + 3)] = (byte)(code & 0xFF);
      }
    } catch (UnsupportedEncodingException e) {
    }
  }

  public byte[] getBytes() {
    if (this.sCache != null) {
      // Copies are returned so callers cannot change the cache; the tag and text are set only by
      // constructors, so the cached form stays valid.
      return this.sCache.clone();
    }
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      out.write(LANGUAGE_TAG);
      if (this.tCache == null) {
        encodeTagBytes();
      }
      out.write(this.tCache);
      out.write(this.str);
      this.sCache = out.toByteArray();
    } catch (IOException e) {
      this.sCache = null;
      return null;
    }

    return this.sCache.clone();
  }

  public byte[] getBytesWithOutTag()
  {
    return this.str.clone();
  }

  public String getString() {
    String text = null;
    try {
      text = new String(this.str, "UTF8");
    } catch (UnsupportedEncodingException e) {
    }
    return text;
  }

  public String toString() {
    return getString();
  }

  static
  {
    // LANGUAGE_TAG is empty, so the output of getBytes starts directly with the tag groups.
    LANGUAGE_TAG = new byte[0];
    CANCEL_TAG = new byte[0];
  }
}
