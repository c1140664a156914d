/*
 * Builds ECDSA keys from encoded key specs. PKCS#8 bytes become an ECDSA_Fp_PrivateKeyImpl and
 * X.509 bytes become an ECDSA_Fp_PublicKeyImpl, and those key classes do the parsing. Any other
 * spec type, and any parse failure, ends in InvalidKeySpecException. Turning keys into specs and
 * translating keys both throw UnsupportedOperationException.
 */
package com.lordara.provider.crypto.ecdsa;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class ECDSAKeyFactory extends KeyFactorySpi {
  private static final String[] strings;
  static {
    strings = new String[]{decode(""), decode("")};
  }

  // Reverses the XOR masking applied to the string constants.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for(int index = 0; index < chars.length; index++) {
      int key;
      switch(index % 5) {
      case 0:
        key = 31;
        break;
      case 1:
        key = 114;
        break;
      case 2:
        key = 23;
        break;
      case 3:
        key = 1;
        break;
      default:
        key = 95;
        break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
    try {
      if(spec instanceof PKCS8EncodedKeySpec) {
        ECDSA_Fp_PrivateKeyImpl key = new ECDSA_Fp_PrivateKeyImpl(((PKCS8EncodedKeySpec)spec).getEncoded());
        return key;
      } else {
        // This is thrown inside the try, so the catch below wraps it again; the final message is
        // this exception's toString, class name included.
        throw new InvalidKeySpecException(strings[0]);
      }
    } catch (Exception e) {
      throw new InvalidKeySpecException(e.toString());
    }
  }

  @Override
  protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
    try {
      if(spec instanceof X509EncodedKeySpec) {
        ECDSA_Fp_PublicKeyImpl key = new ECDSA_Fp_PublicKeyImpl(((X509EncodedKeySpec)spec).getEncoded());
        return key;
      } else {
        throw new InvalidKeySpecException(strings[1]);
      }
    } catch (Exception e) {
      // getMessage is used here, not toString, so the rethrown message is only the inner message,
      // with no class name.
      throw new InvalidKeySpecException(e.getMessage());
    }
  }

  @Override
  protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
    throw new UnsupportedOperationException();
  }

  @Override
  protected Key engineTranslateKey(Key key) throws InvalidKeyException {
    throw new UnsupportedOperationException();
  }
}
