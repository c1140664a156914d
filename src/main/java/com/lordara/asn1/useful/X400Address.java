package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.util.ArrayComparator;
import com.lordara.util.Hex;

public class X400Address implements GeneralNameInterface {

  public X400Address() {
  }

  public X400Address(byte dude[])
  throws ASN1Exception {
    address = dude;
  }

  X400Address(ASN1Decoder inDecoder)
  throws ASN1Exception {
    decode(inDecoder);
  }

  /**
   * constrains
   *
   * @param name GeneralNameInterface
   * @return int
   */
  public int constrains(GeneralNameInterface name)
  throws UnsupportedOperationException {
    if (name != null || ASN1Object.mode != 0) {
      // Comparison of two X.400 addresses is not supported.
      if (name.getType() == 3 || ASN1Object.mode != 0) {
        throw new UnsupportedOperationException(strings[0]);
      }
    }  // if

    return -1;
  }

  /**
   * decode
   *
   * @param decoder ASN1Decoder
   */
  public void decode(ASN1Decoder decoder)
  throws ASN1Exception {
    address = decoder.decodeAnyAsByteArray();
  }

  /**
   * encode
   *
   * @param encoder ASN1Encoder
   */
  public void encode(ASN1Encoder encoder)
  throws ASN1Exception {
    encoder.encodeAny(address);
  }

  public boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof X400Address) {
        X400Address x400 = (X400Address)obj;
        return ArrayComparator.equals(address, x400.address);
      }
      else {
        return false;
      }
    }
    else {
      return true;
    }
  }

  /**
   * getType
   *
   * @return int
   */
  public int getType() {
    return 3;
  }

  /**
   * subtreeDepth
   *
   * @return int
   */
  public int subtreeDepth()
  throws UnsupportedOperationException {
    throw new UnsupportedOperationException(strings[2]);
  }

  /**
   * toString
   *
   * @param prefix boolean
   * @param includeLabels boolean
   * @return String
   */
  public String toString(boolean prefix, boolean includeLabels) {
    String retval = Hex.prettyDump(address, 48, ' ');
    if (includeLabels) {
      retval = strings[1] + retval;
    }
    return retval;
  }

  /**
   * toString
   *
   * @param prefix boolean
   * @return String
   */
  public String toString(boolean prefix) {
    return toString(prefix, false);
  }

  /**
   * toString
   *
   * @return String
   */
  public String toString() {
    return toString(false, false);
  }

  // Strings are stored XOR-masked with a five-value key.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    int[] key = {49, 75, 114, 11, 29};
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ key[i % key.length]);
    }
    return new String(chars).intern();
  }

  byte[] address;
  private final static String[] strings = {
    decode(""), decode(""), decode("")
  };

}
