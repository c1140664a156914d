/*
 * Represents an ECDSA private key over a prime field as the scalar d plus curve parameters. The
 * parameters come from a curve name or encoded parameter bytes via LordaraECDSACurve, or directly
 * from raw numbers. Keys can be parsed from PKCS#8 bytes through PrivateKeyInfo and encoded back
 * to them. The modified flag records whether fields changed since keyInfo last held a matching
 * encoding; getEncoded rebuilds the structure only when it is set, then clears it.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPrivateKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;
import com.lordara.provider.crypto.spec.LordaraECDSACurve;

import java.math.BigInteger;
import java.security.InvalidKeyException;

public final class ECDSA_Fp_PrivateKeyImpl implements ECDSAPrivateKey {
  private static final String[] strings;
  /**
   * Curve OID written into the algorithm parameters when encoding; it stays null when the key is
   * built from raw curve numbers.
   */
  private String oid = null;
  private PrivateKeyInfo keyInfo = new PrivateKeyInfo();
  private boolean modified = false;
  private BigInteger privateKey;
  private ECDSA_Fp_ParameterSpec paramSpec;
  static {
    strings = new String[]{decode(""), decode(""), decode(""), decode("")};
  }

  // Reverses the XOR masking applied to the string constants.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for(int index = 0; index < chars.length; index++) {
      int key;
      switch(index % 5) {
      case 0:
        key = 107;
        break;
      case 1:
        key = 35;
        break;
      case 2:
        key = 118;
        break;
      case 3:
        key = 33;
        break;
      default:
        key = 57;
        break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  public ECDSA_Fp_PrivateKeyImpl() {
  }

  public ECDSA_Fp_PrivateKeyImpl(BigInteger privateKey, String curveName) {
    this.privateKey = privateKey;
    LordaraECDSACurve curve = new LordaraECDSACurve(curveName);
    this.paramSpec = curve.make_Fp_ParameterSpec();
    this.oid = curve.getOID();
    this.modified = true;
  }

  public ECDSA_Fp_PrivateKeyImpl(BigInteger privateKey, BigInteger prime, BigInteger curveA, BigInteger curveB, BigInteger gx, BigInteger gy, BigInteger order) throws InvalidKeyException {
    this.privateKey = privateKey;
    // Only the parameter spec is built here; oid keeps its null default.
    this.paramSpec = new ECDSA_Fp_ParameterSpec(prime, curveA, curveB, gx, gy, order);
    this.modified = true;
  }

  public ECDSA_Fp_PrivateKeyImpl(BigInteger privateKey, byte[] curveParams) {
    this.privateKey = privateKey;
    LordaraECDSACurve curve = new LordaraECDSACurve(curveParams);
    this.paramSpec = curve.make_Fp_ParameterSpec();
    this.oid = curve.getOID();
    this.modified = true;
  }

  public ECDSA_Fp_PrivateKeyImpl(byte[] encoded) throws InvalidKeyException {
    try {
      this.keyInfo = new PrivateKeyInfo(encoded);
      // The algorithm identifier must equal a fixed string. The catch below rewraps this mismatch,
      // like any other failure, as InvalidKeyException carrying the inner toString.
      if(!this.keyInfo.getAlgorithm().equals(strings[1])) {
        throw new InvalidKeyException(strings[0]);
      } else {
        // The curve comes from the algorithm parameters, and d is read as a DER INTEGER from the
        // private-key octets.
        LordaraECDSACurve curve = new LordaraECDSACurve(this.keyInfo.getParameters());
        this.paramSpec = curve.make_Fp_ParameterSpec();
        this.oid = curve.getOID();
        this.privateKey = (new DERDecoder(this.keyInfo.getPrivateKey())).decodeInteger();
        // Freshly parsed, so getEncoded can return keyInfo's own encoding without rebuilding it.
        this.modified = false;
      }
    } catch (Exception e) {
      throw new InvalidKeyException(e.toString());
    }
  }

  @Override
  public String getAlgorithm() {
    return strings[2];
  }

  @Override
  public BigInteger getD() {
    return this.privateKey;
  }

  @Override
  public byte[] getEncoded() {
    byte[] encoded;
    try {
      // An unchanged key returns keyInfo's existing encoding directly.
      if(!this.modified) {
        encoded = this.keyInfo.getEncoded();
      } else {
        DEREncoder encoder = new DEREncoder();
        // The DER-encoded curve OID becomes the AlgorithmID parameters.
        encoder.encodeObjectIdentifier(this.oid);
        this.keyInfo.setPrivateKeyAlgorithm(new AlgorithmID(strings[1], encoder.toByteArray()));
        encoder = new DEREncoder();
        // d as a DER INTEGER forms the private-key octets.
        encoder.encodeInteger(this.privateKey);
        this.keyInfo.setPrivateKey(encoder.toByteArray());
        encoded = this.keyInfo.getEncoded();
        this.modified = false;
      }

      return encoded;
    } catch (Exception e) {
      // On any failure the stack trace is printed and null is returned, so callers must handle
      // null.
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public String getFormat() {
    return strings[3];
  }

  @Override
  public ECDSAParams getParams() {
    return this.paramSpec;
  }

  /**
   * Each setter sets modified, so the next getEncoded rebuilds keyInfo from the new fields.
   */
  public void setD(BigInteger privateKey) {
    this.privateKey = privateKey;
    this.modified = true;
  }

  /**
   * Replaces both the parameter spec and the OID together, so the two stay consistent for
   * encoding.
   */
  public void setParam(String curveName) {
    LordaraECDSACurve curve = new LordaraECDSACurve(curveName);
    this.paramSpec = curve.make_Fp_ParameterSpec();
    this.oid = curve.getOID();
    this.modified = true;
  }

  public void setParam(byte[] curveParams) {
    LordaraECDSACurve curve = new LordaraECDSACurve(curveParams);
    this.paramSpec = curve.make_Fp_ParameterSpec();
    this.oid = curve.getOID();
    this.modified = true;
  }
}
