/*
 * Implements ECDSA signing and verification as a Signature engine, hashing message bytes with a
 * MessageDigest chosen by algorithm name. An init call has to come first: it stores the private
 * scalar or the public point, loads curve parameters into fields through loadParams, and resets
 * the digest through resetState. Signing draws a random nonce k, takes r from the x-coordinate of
 * k·G, computes s from k, r, the hash and the key, and DER-encodes (r, s) with ECDSASigValue.
 * Verification decodes that pair, range-checks it and compares r with the x-coordinate of u1·G +
 * u2·Q.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.ECDSAPublicKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

public class ECDSA extends Signature {
  private static final String[] strings;
  /**
   * The last digest computed by hashAsInteger; it is kept after sign or verify returns.
   */
  private byte[] digest;
  private BigInteger curveA;
  private BigInteger generatorX;
  private BigInteger generatorY;
  private BigInteger order;
  private BigInteger prime;
  private BigInteger privateKey;
  private BigInteger publicX;
  private BigInteger publicY;
  /**
   * Two's-complement byte length of order - 1, which sets the nonce buffer size; for order 256,
   * 255 encodes as 0x00 0xFF, so the length is 2.
   */
  private int orderByteLength;
  private BigInteger orderMinusOne;
  /**
   * getRandom sets this on first use and keeps it, so userRandom only matters if it was set before
   * the first nonce was drawn.
   */
  private SecureRandom random;
  private SecureRandom userRandom;
  public String hashAlgorithm;
  private MessageDigest messageDigest;
  /**
   * When non-null, these bytes go into the digest at each reset and right after each digest, so
   * every hashed message starts with them.
   */
  private byte[] prefixData;
  static {
    strings = new String[]{
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode("")
    };
  }

  // Reverses the XOR masking applied to the string constants.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for(int index = 0; index < chars.length; index++) {
      int key;
      switch(index % 5) {
      case 0:
        key = 113;
        break;
      case 1:
        key = 109;
        break;
      case 2:
        key = 1;
        break;
      case 3:
        key = 10;
        break;
      default:
        key = 91;
        break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * The algorithm name is the hash name plus a fixed suffix, and the digest comes from a named
   * provider. Any lookup failure becomes an unchecked RuntimeException.
   */
  public ECDSA(String hashAlgorithm) throws NoSuchAlgorithmException {
    super(hashAlgorithm + strings[2]);
    this.hashAlgorithm = hashAlgorithm;

    try {
      this.messageDigest = MessageDigest.getInstance(hashAlgorithm, strings[3]);
    } catch (Exception e) {
      throw new RuntimeException(hashAlgorithm + strings[4]);
    }

    this.prefixData = null;
  }

  /**
   * s = k^-1 · (d·r + hash) mod order. Example with order 7, d 2, r 3, hash 2, k 3: d·r + hash =
   * 8, the inverse of 3 is 5, 8·5 = 40, and 40 mod 7 = 5.
   */
  private BigInteger computeS(BigInteger k, BigInteger r, BigInteger hash) {
    BigInteger kInverse = k.modInverse(this.order);
    return this.privateKey.multiply(r).add(hash).multiply(kInverse).mod(this.order);
  }

  /**
   * Each init runs this, so any bytes hashed before init are discarded. Curve fields are reloaded
   * before prefixData is fed in again.
   */
  private void resetState(ECDSAParams params) {
    this.messageDigest.reset();
    this.loadParams(params);
    if(this.prefixData != null) {
      this.messageDigest.update(this.prefixData);
    }

  }

  /**
   * prime is kept only for an ECDSA_Fp_ParameterSpec while ECPoint.bias is zero; in every other
   * case it is cleared to null.
   */
  private void loadParams(ECDSAParams params) {
    this.curveA = params.getA();
    this.generatorX = params.getGx();
    this.generatorY = params.getGy();
    this.order = params.getOrder();
    this.orderMinusOne = this.order.subtract(BigInteger.valueOf(1L));
    this.orderByteLength = this.orderMinusOne.toByteArray().length;
    if(params instanceof ECDSA_Fp_ParameterSpec) {
      this.prime = ((ECDSA_Fp_ParameterSpec)params).getPrime();
      if(ECPoint.bias == 0) {
        return;
      }
    }

    this.prime = null;
  }

  /**
   * Fills orderByteLength random bytes and reads them as a signed BigInteger. A draw is retried
   * until 1 <= k <= order - 1, so draws with the top bit set, which are negative, are rejected.
   * The result is {k, r}.
   */
  private BigInteger[] generateNonce() {
    int bias = ECPoint.bias;
    byte[] buffer = new byte[this.orderByteLength];
    // Called only to make sure this.random is set; the return value is ignored.
    this.getRandom();

    while(true) {
      this.random.nextBytes(buffer);
      BigInteger k = new BigInteger(buffer);
      if(k.compareTo(this.orderMinusOne) <= 0 && k.compareTo(BigInteger.valueOf(1L)) >= 0) {
        BigInteger r = new ECPoint(this.generatorX, this.generatorY).scalarMultiply(k, this.prime, this.curveA).getX().mod(this.order);
        // When bias is zero, a zero r sends the loop round for a fresh k.
        if(!r.equals(BigInteger.valueOf(0L)) || bias != 0) {
          return new BigInteger[]{k, r};
        }
      }
    }
  }

  /**
   * digest() also resets the digest, so the next message starts empty apart from prefixData. The
   * bytes are read as an unsigned big-endian integer, so a single byte 0xFF gives 255, not -1.
   */
  private BigInteger hashAsInteger() {
    this.digest = this.messageDigest.digest();
    if(this.prefixData != null) {
      this.messageDigest.update(this.prefixData);
    }

    return new BigInteger(1, this.digest);
  }

  private SecureRandom getRandom() {
    if(this.random == null) {
      if(this.userRandom != null) {
        this.random = this.userRandom;
        if(ECPoint.bias == 0) {
          return this.random;
        }
      }

      this.random = new SecureRandom();
    }

    return this.random;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

  @Override
  public Object engineGetParameter(String param) throws InvalidParameterException {
    throw new InvalidParameterException(strings[0]);
  }

  @Override
  public void engineInitSign(PrivateKey key) throws InvalidKeyException {
    if(!(key instanceof ECDSAPrivateKey)) {
      throw new InvalidKeyException(strings[1] + key);
    } else {
      ECDSAPrivateKey privateKey = (ECDSAPrivateKey)key;
      this.privateKey = privateKey.getD();
      this.resetState(privateKey.getParams());
    }
  }

  @Override
  public void engineInitSign(PrivateKey key, SecureRandom random) throws InvalidKeyException {
    // The plain init runs first; the supplied random is then stored for getRandom.
    this.engineInitSign(key);
    this.userRandom = random;
  }

  @Override
  public void engineInitVerify(PublicKey key) throws InvalidKeyException {
    if(!(key instanceof ECDSAPublicKey)) {
      throw new InvalidKeyException(strings[6] + key);
    } else {
      ECDSAPublicKey publicKey = (ECDSAPublicKey)key;
      this.publicX = publicKey.getX();
      this.publicY = publicKey.getY();
      this.resetState(publicKey.getParams());
    }
  }

  /**
   * Does the same as engineInitVerify but takes the concrete key class, so no type check is
   * needed.
   */
  public void engineInitVerify2(ECDSA_Fp_PublicKeyImpl key) throws InvalidKeyException {
    this.publicX = key.getX();
    this.publicY = key.getY();
    this.resetState(key.getParams());
  }

  @Override
  public void engineSetParameter(String param, Object value) throws InvalidParameterException {
    throw new InvalidParameterException(strings[0]);
  }

  @Override
  public void engineSetParameter(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
    // Only the curve fields change; the key and the digest state stay as they were.
    if(spec instanceof ECDSAParams) {
      this.loadParams((ECDSAParams)spec);
      if(ECPoint.bias == 0) {
        return;
      }
    }

    throw new InvalidAlgorithmParameterException();
  }

  @Override
  public int engineSign(byte[] outbuf, int offset, int len) throws SignatureException {
    // The digest is consumed and a nonce drawn before the buffer checks, so a failed check still
    // leaves the digest reset.
    BigInteger hash = this.hashAsInteger();
    BigInteger[] nonce = this.generateNonce();
    BigInteger s = this.computeS(nonce[0], nonce[1], hash);
    byte[] rBytes = nonce[1].toByteArray();
    byte[] sBytes = s.toByteArray();
    // Compares the raw two's-complement lengths of r and s with the room left after offset.
    if(rBytes.length + sBytes.length > outbuf.length - offset) {
      throw new SignatureException(strings[9]);
    } else if(outbuf == null) {
      throw new SignatureException(strings[8]);
    } else {
      try {
        byte[] encoded = (new ECDSASigValue(nonce[1], s)).getEncoded();
        System.arraycopy(encoded, 0, outbuf, offset, encoded.length);
        // Returns the number of bytes written into outbuf.
        return encoded.length;
      } catch (Exception e) {
        throw new SignatureException(strings[7]);
      }
    }
  }

  @Override
  public byte[] engineSign() throws SignatureException {
    try {
      BigInteger hash = this.hashAsInteger();
      BigInteger[] nonce = this.generateNonce();
      BigInteger s = this.computeS(nonce[0], nonce[1], hash);
      byte[] encoded = (new ECDSASigValue(nonce[1], s)).getEncoded();
      return encoded;
    } catch (Exception e) {
      // Any failure, including an encoding error, is rethrown as SignatureException carrying the
      // cause's toString.
      throw new SignatureException(e.toString());
    }
  }

  @Override
  public void engineUpdate(byte b) throws SignatureException {
    try {
      // Each update form passes bytes straight to the digest and wraps any failure in
      // SignatureException.
      this.messageDigest.update(b);
    } catch (Exception e) {
      throw new SignatureException(e.toString());
    }
  }

  public void engineUpdate(byte[] data) throws SignatureException {
    try {
      this.messageDigest.update(data);
    } catch (Exception e) {
      throw new SignatureException(e.toString());
    }
  }

  @Override
  public void engineUpdate(byte[] data, int offset, int length) throws SignatureException {
    try {
      this.messageDigest.update(data, offset, length);
    } catch (Exception e) {
      throw new SignatureException(e.toString());
    }
  }

  @Override
  public boolean engineVerify(byte[] signature) throws SignatureException {
    // The digest is taken first, so it is reset even if the signature bytes fail to decode.
    BigInteger hash = this.hashAsInteger();
    BigInteger r;
    BigInteger s;
    try {
      ECDSASigValue value = new ECDSASigValue(signature);
      r = value.getR();
      s = value.getS();
    } catch (Exception e) {
      throw new SignatureException(strings[5]);
    }

    boolean valid;
    // r and s must each lie in [1, order - 1]; otherwise the result is false without any point
    // arithmetic.
    if(r.compareTo(BigInteger.valueOf(1L)) >= 0 && r.compareTo(this.orderMinusOne) <= 0) {
      if(s.compareTo(BigInteger.valueOf(1L)) >= 0 && s.compareTo(this.orderMinusOne) <= 0) {
        // u1 = hash·s^-1 and u2 = r·s^-1 mod order. With order 7, s 3 has inverse 5; hash 2 gives
        // u1 = 10 mod 7 = 3.
        BigInteger sInverse = s.modInverse(this.order);
        BigInteger u1 = hash.multiply(sInverse).mod(this.order);
        BigInteger u2 = r.multiply(sInverse).mod(this.order);
        ECPoint point = (new ECPoint(this.generatorX, this.generatorY)).scalarMultiply(u1, this.prime, this.curveA)
            .add(new ECPoint(this.publicX, this.publicY).scalarMultiply(u2, this.prime, this.curveA), this.prime, this.curveA);
        // The point at infinity has no x-coordinate, so it counts as a failed match.
        valid = point.equals(ECPoint.INFINITY) ? false : r.equals(point.getX().mod(this.order));
      } else {
        valid = false;
      }
    } else {
      valid = false;
    }

    return valid;
  }
}
