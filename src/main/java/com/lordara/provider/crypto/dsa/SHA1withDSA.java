/*
 * Supplies a signature class whose no-argument constructor hands a fixed decoded string to the DSA
 * superclass constructor. The string is unmasked once, when the class loads.
 */
package com.lordara.provider.crypto.dsa;

import java.security.NoSuchAlgorithmException;

public class SHA1withDSA extends DSA {
  private static final String strings = decode("");

  // Reverses the XOR masking applied to the string constant.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for(int index = 0; index < chars.length; index++) {
      int key;
      // Each character's key depends only on its position modulo 5, so the key pattern repeats
      // every five characters; XOR with the same key restores the original.
      switch(index % 5) {
      case 0:
        key = 62;
        break;
      case 1:
        key = 18;
        break;
      case 2:
        key = 71;
        break;
      case 3:
        key = 86;
        break;
      default:
        key = 28;
        break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  public SHA1withDSA() throws NoSuchAlgorithmException {
    super(strings);
  }
}
