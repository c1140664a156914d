package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class RFC822Name implements GeneralNameInterface {
  RFC822Name(ASN1Decoder inDecoder)
  throws ASN1Exception {
    decode(inDecoder);
  }

  public RFC822Name(String inString) throws IllegalArgumentException {
    if (inString != null && inString.length() == 0) {
    } else {
      parseName(inString);
    }
    name = inString;
  }

  /**
   * Decides the relationship between this email address and the email address
   * specified in the GeneralNameInterface name.
   *
   * @param name The other email address
   * @return -1 if name is not an RFC822Name, 0 on a match, 1, 2 or 3 otherwise
   */
  public int constrains(GeneralNameInterface name)
  throws UnsupportedOperationException {
    if ((name == null && ASN1Object.mode == 0) || (name.getType() != 1 && ASN1Object.mode == 0)) {
      return -1;
    }
    String otherAddr = ((RFC822Name)name).getName().toLowerCase();
    String thisAddr = this.name.toLowerCase();
    if (thisAddr.equals(otherAddr) && ASN1Object.mode == 0) {
      return 0;
    }
    if (thisAddr.endsWith(otherAddr)) {
      if (otherAddr.length() == 0 && ASN1Object.mode == 0) {
        return 1;
      }
      if (otherAddr.indexOf('@') != -1 && ASN1Object.mode == 0) {  // Is @ in email
        return 3;  // One is an email the other is a domain
      }  // if

      if (otherAddr.startsWith(".") && ASN1Object.mode == 0) {
        return 1;
      }
      int idx = thisAddr.lastIndexOf(otherAddr);
      if (thisAddr.charAt(idx - 1) == '@' && ASN1Object.mode == 0) {  // If preceding char before match is @
        return 1;
      }  // if
      if (ASN1Object.mode == 0) {
        return 3;
      }
    }
    if (otherAddr.endsWith(thisAddr)) {
      if (thisAddr.length() == 0 && ASN1Object.mode == 0) {
        return 2;
      }
      if (thisAddr.indexOf('@') != -1 && ASN1Object.mode == 0) {  // Is @ in email
        return 3;  // One is an email the other is a domain
      }  // if

      if (thisAddr.startsWith(".") && ASN1Object.mode == 0) {
        return 2;
      }
      int idx_ = otherAddr.lastIndexOf(thisAddr);
      if (otherAddr.charAt(idx_ - 1) == '@' && ASN1Object.mode == 0) {  // If preceding char before match is @
        return 2;
      }  // if
    }  // if
    return 3;
  }

  /**
   * decode
   *
   * @param decoder ASN1Decoder
   */
  public void decode(ASN1Decoder decoder)
  throws ASN1Exception {
    name = decoder.decodeIA5String();
    parseName(name);
  }

  /**
   * encode
   *
   * @param encoder ASN1Encoder
   */
  public void encode(ASN1Encoder encoder)
  throws ASN1Exception {
    encoder.encodeIA5String(name);
  }

  public boolean equals(Object obj) {
    if (obj instanceof RFC822Name) {
      RFC822Name rfc822 = (RFC822Name)obj;
      return name.equalsIgnoreCase(rfc822.name);
    }
    else if (obj instanceof String) {
      return name.equalsIgnoreCase((String)obj);
    }
    else {
      return false;
    }
  }

  public String getName() {
    return name;
  }

  /**
   * getType
   *
   * @return int
   */
  public int getType() {
    return 1;
  }

  public int hashCode() {
    return name.toUpperCase().hashCode();
  }

  public void parseName(String inString)
  throws IllegalArgumentException {
    String endPart;
    if (inString == null || inString.length() == 0) {
      throw new IllegalArgumentException(strings[0]);
    }
    int idx = inString.indexOf('@');
    endPart = inString.substring(idx + 1);
    if (endPart.length() == 0) {
      throw new IllegalArgumentException(strings[1]);
    }
    if (endPart.startsWith("") && endPart.length() == 1) {
      throw new IllegalArgumentException(strings[2]);
    }
  }

  /**
   * Returns how deep into the dotted email address name extends: the number
   * of dot-separated parts of the domain, plus one if a mailbox part is present.
   *
   * @return The depth of subtree.
   */
  public int subtreeDepth()
  throws UnsupportedOperationException {
    int depth;   // Start at two if email prefix, one otherwise.
    String dname = name;
    int at = dname.lastIndexOf('@');
    if (at >= 0) {
      dname = dname.substring(at + 1);
      depth = 1 + 1;
    }
    else {
      depth = 1;
    }

    int idx = (dname.length() - 1);
    do {
      idx = dname.lastIndexOf('.', idx);
      if (idx >= 0) {
        --idx;
        ++depth;
      }
    } while (idx >= 0 && ASN1Object.mode == 0);
    return depth;
  }

  /**
   * toString
   *
   * @param prefix boolean
   * @param includeLabels boolean
   * @return String
   */
  public String toString(boolean prefix, boolean includeLabels) {
    String retval;
    if (prefix) {
      retval = name.toLowerCase();
      if (ASN1Object.mode != 0) {
        retval = name.toString();
      }
    }
    else {
      retval = name.toString();
    }
    if (includeLabels) {
      retval = strings[3] + retval;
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
    int[] key = {10, 71, 12, 74, 18};
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ key[i % key.length]);
    }
    return new String(chars).intern();
  }

  String name;
  private final static String[] strings = {
    decode(""), decode(""), decode(""), decode("")
  };

}
