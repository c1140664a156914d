/*
 * Keeps an ordered list of UTF8String segments, each with its own language tag. The byte-array
 * constructor splits its input wherever a tag group follows text and builds one segment from each
 * piece. getBytes concatenates the segments, writing a segment's tag only when it differs from the
 * previous segment's tag. toString joins the decoded texts without tags.
 */
package com.lordara.pki.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

public final class UTF8Strings
{
  private Vector strs = new Vector(4);

  public UTF8Strings()
  {
  }

  public UTF8Strings(byte[] data) {
    this(data, 0, data.length);
  }

  /**
   * Steps through characters by the width given by each UTF-8 lead byte. Returns the offset of the
   * first tag group found after at least one non-tag character, or -1 when no such group follows.
   * Tag groups that come before any text are passed over, because they belong to the segment that
   * starts at offset.
   */
  private int probeNextSegment(byte[] data, int offset, int length) {
    int seenText = 0;
    int nextTag = -1;
    int charLength = 0;
    for (int m = offset; m < offset + length; m += charLength) {
      if ((data[m] & 0xFFFFFF80) == 0) {
        charLength = 1;
      } else if ((data[m] & 0xFFFFFFE0) == -64) {
        charLength = 2;
      } else if ((data[m] & 0xFFFFFFF0) == -32) {
        charLength = 3;
      } else if ((data[m] & 0xFFFFFFF8) == -16) {
        charLength = 4;
      }

      if (charLength == 4)
      {
        if ((data[m] == UTF8String.TAG_CHAR[0]) && (data[(m + 1)] == UTF8String.TAG_CHAR[1]) && ((data[(m + 2)] & 0xFFFFFFE0) == -128)) {
          if (seenText == 1) {
            nextTag = m;
            break;
          }
        }
        else if (seenText == 0) {
          seenText = 1;
          continue;
        }
      }
      else if (seenText == 0) {
        seenText = 1;
        continue;
      }
    }

    return nextTag;
  }

  public UTF8Strings(byte[] data, int offset, int length)
  {
    int remaining = length;
    for (int j = offset; j < offset + length; j++) {
      // remaining is the number of bytes from j to the end of the range.
      int nextTag = probeNextSegment(data, j, remaining);

      if (nextTag == -1) {
        append(new UTF8String(data, j, offset + length - j));
        remaining -= offset + length - j;
        // This puts j at the end of the range, so the loop stops after the last segment.
        j += offset + length - j;
      } else {
        append(new UTF8String(data, j, nextTag - j));
        remaining -= nextTag - j;
        // Together with the loop's j++, this puts j on nextTag. For example, offset 0, length 10
        // and a tag at 6 give a segment of bytes 0 to 5, then a new probe that starts at 6 and
        // covers 4 bytes.
        j += nextTag - j - 1;
      }
    }
  }

  public UTF8Strings(String text, String languageTag) {
    append(text, languageTag);
  }

  public UTF8Strings(String text) {
    append(text);
  }

  public void append(String text, String languageTag) {
    append(new UTF8String(text, languageTag));
  }

  public void append(String text) {
    String language = Locale.getDefault().getLanguage();

    if (language.length() == 0) {
      language = "";
    }
    append(new UTF8String(text, language));
  }

  public void append(UTF8String segment) {
    this.strs.addElement(segment);
  }

  public byte[] getBytes() {
    byte[] bytes = null;
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      String lastTag = null;
      for (int i = 0; i < this.strs.size(); i++) {
        UTF8String segment = (UTF8String)this.strs.elementAt(i);
        // In a run of segments that share one tag, the tag is written only once, before the first
        // of them.
        if ((lastTag != null) && (lastTag.equals(segment.getLanguageTag())))
          out.write(segment.getBytesWithOutTag());
        else
          out.write(segment.getBytes());
        lastTag = segment.getLanguageTag();
      }

      bytes = out.toByteArray();
    }
    catch (IOException e) {
    }
    // Stays null if writing to the output fails.
    return bytes;
  }

  public String getString() {
    return toString();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < this.strs.size(); i++) {
      UTF8String segment = (UTF8String)this.strs.elementAt(i);

      sb.append(segment.getString());
    }

    return sb.toString();
  }
}
