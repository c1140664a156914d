/*
 * Builds a JCA security provider whose constructor also loads an OID dictionary from a resource
 * found relative to this class. The provider name, info text and resource name all come from a
 * string table that the static initializer fills once, before any constructor or static method can
 * run.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.OIDDictionary;

import java.security.Provider;
import java.security.Security;

/**
 * Security provider that loads the PKCS7 OID dictionary.
 */
public final class LordaraPKCS7Provider extends Provider
{
  private static final String stringTable[];

  /**
   * Each pass XORs every character with one of five masks, picked by its index modulo 5. The state
   * machine then stores the result at entries 0, 1, 2 and 3 in turn and leaves the loop after
   * entry 3.
   */
  static
  {
    String table[]= new String[4];
    String rawStrings= "";
    String rawString= null;
    char chars[]= null;
    int key= 0;
    int state= -1;
    int entry= 0;
    decode:
    while (true)
    {
      chars= rawStrings.toCharArray();
      for (key= 0;  key < chars.length; key++)
      {
        switch (key%5)
        {
          case 0:
                  chars[key]^= 0x1F;
                  break;
          case 1:
                  chars[key]^= 0x7A;
                  break;
          case 2:
                  chars[key]^= 0x7B;
                  break;
          case 3:
                  chars[key]^= 0x71;
                  break;
          default:
                  chars[key]^= 0x2E;
                  break;

        }
      }
      rawString= (new String(chars)).intern();
      switch (state)
      {
        case 0:
                table[entry]= rawString;
                rawStrings= "";
                state= 1;
                entry= 2;
                break;
        case 1:
                table[entry]= rawString;
                rawStrings= "";
                state= 2;
                entry= 3;
                break;
        case 2:
                table[entry]= rawString;
                break decode;
        default:
                table[entry]= rawString;
                rawStrings= "";
                state= 0;
                entry= 1;
                break;

      }
    }
    stringTable= table;
  }

  public LordaraPKCS7Provider()
  {
    // Table entries 1 and 2 become the provider name and info string, and the version is 2.0.
    super(stringTable[1],(double) 2.0, stringTable[2]);

    try
    {
      // Any exception from loading is discarded, so the provider is still built even without the
      // dictionary.
      OIDDictionary.loadDictionary(LordaraPKCS7Provider.class,
                                    stringTable[3]);
    }
    catch (Exception e)
    {
    }
  }

  public static void addAsProvider()
  {
    // Security positions count from 1. If a provider of the same name is already installed,
    // insertProviderAt changes nothing and returns -1.
    Security.insertProviderAt(new LordaraPKCS7Provider(), 2);
  }

  public static void main(String[] args)
  {
    System.out.println(stringTable[0]);
  }
}
