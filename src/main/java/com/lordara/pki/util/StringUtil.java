/*
 * Appends a shared indentation string to a StringBuffer once per depth level.
 */
package com.lordara.pki.util;

public class StringUtil
{
  /**
   * Built once when the class loads and shared by every indent call.
   */
  public static final String INDENT;

  static
  {
    // Reverses the XOR encoding applied to the string constant.
    char[] arrayOfChar = "".toCharArray();
    for (int i = 0; i < arrayOfChar.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 111;
        break;
      case 1:
        key = 46;
        break;
      case 2:
        key = 94;
        break;
      case 3:
        key = 93;
        break;
      default:
        key = 125;
        break;
      }
      arrayOfChar[i] = (char)(arrayOfChar[i] ^ key);
    }

    INDENT = new String(arrayOfChar).intern();
  }

  public static void indent(StringBuffer buffer, int depth)
  {
    // A nonzero Hex.breakFlag stops the loop after one append; a depth of zero or less appends
    // nothing.
    int flag = Hex.breakFlag;
    int i = 0;
    while (i < depth) {
      buffer.append(INDENT);
      i++;
      if (flag != 0)
        break;
    }
  }
}
