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

  public UTF8Strings(byte[] paramArrayOfByte) {
    this(paramArrayOfByte, 0, paramArrayOfByte.length);
  }

  private int probeNextSegment(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    int i = 0;
    int j = -1;
    int k = 0;
    for (int m = paramInt1; m < paramInt1 + paramInt2; m += k) {
      if ((paramArrayOfByte[m] & 0xFFFFFF80) == 0) {
        k = 1;
      } else if ((paramArrayOfByte[m] & 0xFFFFFFE0) == -64) {
        k = 2;
      } else if ((paramArrayOfByte[m] & 0xFFFFFFF0) == -32) {
        k = 3;
      } else if ((paramArrayOfByte[m] & 0xFFFFFFF8) == -16) {
        k = 4;
      }

      if (k == 4)
      {
        if ((paramArrayOfByte[m] == UTF8String.TAG_CHAR[0]) && (paramArrayOfByte[(m + 1)] == UTF8String.TAG_CHAR[1]) && ((paramArrayOfByte[(m + 2)] & 0xFFFFFFE0) == -128)) {
          if (i == 1) {
            j = m;
            break;
          }
        }
        else if (i == 0) {
          i = 1;
          continue;
        }
      }
      else if (i == 0) {
        i = 1;
        continue;
      }
    }

    return j;
  }

  public UTF8Strings(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    int i = paramInt2;
    for (int j = paramInt1; j < paramInt1 + paramInt2; j++) {
      int k = probeNextSegment(paramArrayOfByte, j, i);

      if (k == -1) {
        append(new UTF8String(paramArrayOfByte, j, paramInt1 + paramInt2 - j));
        i -= paramInt1 + paramInt2 - j;
        j += paramInt1 + paramInt2 - j;
      } else {
        append(new UTF8String(paramArrayOfByte, j, k - j));
        i -= k - j;
        j += k - j - 1;
      }
    }
  }

  public UTF8Strings(String paramString1, String paramString2) {
    append(paramString1, paramString2);
  }

  public UTF8Strings(String paramString) {
    append(paramString);
  }

  public void append(String paramString1, String paramString2) {
    append(new UTF8String(paramString1, paramString2));
  }

  public void append(String paramString) {
    Locale localLocale = Locale.getDefault();
    String str = localLocale.getLanguage();

    if (str.length() == 0) {
      str = "";
    }
    append(new UTF8String(paramString, str));
  }

  public void append(UTF8String paramUTF8String) {
    this.strs.addElement(paramUTF8String);
  }

  public byte[] getBytes() {
    byte[] arrayOfByte = null;
    try {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();

      String str = null;
      for (int i = 0; i < this.strs.size(); i++) {
        UTF8String localUTF8String = (UTF8String)this.strs.elementAt(i);
        if ((str != null) && (str.equals(localUTF8String.getLanguageTag())))
          localByteArrayOutputStream.write(localUTF8String.getBytesWithOutTag());
        else
          localByteArrayOutputStream.write(localUTF8String.getBytes());
        str = localUTF8String.getLanguageTag();
      }

      arrayOfByte = localByteArrayOutputStream.toByteArray();
    }
    catch (IOException localIOException) {
    }
    return arrayOfByte;
  }

  public String getString() {
    return toString();
  }

  public String toString() {
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < this.strs.size(); i++) {
      UTF8String localUTF8String = (UTF8String)this.strs.elementAt(i);

      localStringBuffer.append(localUTF8String.getString());
    }

    return localStringBuffer.toString();
  }
}
