/*
 * Holds an RSA modulus and public exponent, set directly or parsed from a SubjectPublicKeyInfo
 * whose key bits hold SEQUENCE { modulus, exponent }. getEncoded reverses the parse and tags the
 * key with the rsaEncryption OID and no parameters. Equality and hashing use only the two numbers,
 * so a key equals any RSAPublicKey with the same values.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.PublicKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

/**
 * Implementation of RSA public key, encoded as an X.509
 * SubjectPublicKeyInfo holding the PKCS#1 RSAPublicKey.
 */
public class RSAPublicKeyImpl implements RSAPublicKey {
    private static final String RSA_ENCRYPTION = "1.2.840.113549.1.1.1";

    private BigInteger modulus;
    private BigInteger publicExponent;

    /**
     * Both values are stored as given, without checks.
     */
    public RSAPublicKeyImpl(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    /**
     * Any decoding failure, including an unexpected structure, is rethrown as InvalidKeyException.
     */
    public RSAPublicKeyImpl(byte[] encoding) throws InvalidKeyException {
        try {
            PublicKeyInfo info = new PublicKeyInfo(encoding);
            DERDecoder decoder = new DERDecoder(info.getPublicKeyAsByteArray());
            int seq = decoder.decodeSequence();
            modulus = decoder.decodeInteger();
            publicExponent = decoder.decodeInteger();
            decoder.endOf(seq);
        } catch (Exception e) {
            throw new InvalidKeyException(e.toString());
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RSAPublicKey)) {
            return false;
        }
        return modulus.equals(((RSAPublicKey) obj).getModulus())
                && publicExponent.equals(((RSAPublicKey) obj).getPublicExponent());
    }

    public int hashCode() {
        // A product of the two hashes; it is consistent with equals, because equal keys have equal
        // parts.
        return modulus.hashCode() * publicExponent.hashCode();
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        try {
            DEREncoder encoder = new DEREncoder();
            int seq = encoder.encodeSequence();
            encoder.encodeInteger(modulus);
            encoder.encodeInteger(publicExponent);
            encoder.endOf(seq);
            PublicKeyInfo info = new PublicKeyInfo();
            info.setAlgorithm(new AlgorithmID(RSA_ENCRYPTION, null));
            info.setPublicKey(encoder.toByteArray());
            return info.getEncoded();
        } catch (Exception e) {
            // Any encoding failure yields null rather than an exception.
            return null;
        }
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }
}
