/*
 * Holds an RSA private key made only of modulus and private exponent, and converts it to and from
 * a PrivateKeyInfo wrapper whose inner key is a DER sequence of those two integers. One
 * constructor takes the values directly; the other parses the wrapper and marks its encoding as
 * current. The setters and zeroize set needsEncoding, so getEncoded rebuilds and stores the inner
 * sequence; otherwise it returns the stored encoding.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Zeroizable;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.pki.util.Hex;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateKey;

/**
 * Implementation of RSA private key
 * This implementation doesn't check validity of data
 * such as modulus, primes, ect.
 */
public class RSAPrivateKeyImpl implements Zeroizable, RSAPrivateKey {

    private BigInteger modulus;
    private BigInteger privateExponent;

    /**
     * Replaced by the parsed wrapper in the byte-array constructor; getEncoded writes the rebuilt
     * inner key back into it.
     */
    private PrivateKeyInfo privateKeyInfo;
    /**
     * False only after a complete parse or a successful encode; every setter and zeroize set it
     * back to true.
     */
    private boolean needsEncoding;

    public RSAPrivateKeyImpl(BigInteger modulus, BigInteger privateExponent) {
        privateKeyInfo = new PrivateKeyInfo();
        needsEncoding = true;
        setModulus(modulus);
        setPrivateExponent(privateExponent);
    }

    public RSAPrivateKeyImpl(byte[] encoding)
    throws InvalidKeyException {
        privateKeyInfo = new PrivateKeyInfo();
        needsEncoding = true;
        DERDecoder decoder;
        int seq;
        try {
            // A wrong algorithm or any decode error ends in the catch below, which rethrows it as
            // a new InvalidKeyException holding the cause's toString text.
            privateKeyInfo = new PrivateKeyInfo(encoding);
            if (!privateKeyInfo.getAlgorithm().equals(STRINGS[0])) {
                throw new InvalidKeyException(STRINGS[1]);
            }

            decoder = new DERDecoder(privateKeyInfo.getPrivateKey());
            seq = decoder.decodeSequence();
            // Read order matches the write order in getEncoded.
            modulus = decoder.decodeInteger();
            privateExponent = decoder.decodeInteger();
            decoder.endOf(seq);

            // Set only once both integers and the sequence end have been read.
            needsEncoding = false;
        } catch(Exception e) {
            throw new InvalidKeyException(e.toString());
        }
    }

    /**
     * Equal to any RSAPrivateKey, including a CRT key, that has the same modulus and private
     * exponent.
     */
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof RSAPrivateKey)) {
            return false;
        }
        return (modulus.equals(((RSAPrivateKey)obj).getModulus()) &&
                privateExponent.equals(((RSAPrivateKey)obj).getPrivateExponent()));
    }

    protected void finalize()
    throws Throwable {
        this.zeroize();
    }

    public String getAlgorithm() {
        return STRINGS[2];
    }

    public byte[] getEncoded() {
        byte[] encoded = null;
        // The stored bytes are reused only while no field has changed since the last parse or
        // encode.
        if(!needsEncoding) {
            try {
                encoded = privateKeyInfo.getEncoded();
            } catch(Exception e) {
                e.printStackTrace();
                encoded = null;
            }
        } else {
            try {
                privateKeyInfo.setPrivateKeyAlgorithm(
                        new AlgorithmID(STRINGS[0], null));
                DEREncoder encoder = new DEREncoder();
                int seq = encoder.encodeSequence();
                encoder.encodeInteger(modulus);
                encoder.encodeInteger(privateExponent);
                encoder.endOf(seq);
                byte[] foo = encoder.toByteArray();
                privateKeyInfo.setPrivateKey(foo);
                encoded = privateKeyInfo.getEncoded();
                // Left true when encoding throws, so null is returned and the next call rebuilds
                // again.
                needsEncoding = false;
            } catch(Exception e) {
                e.printStackTrace();
                encoded = null;
            }
        }
        return encoded;
    }

    public String getFormat() {
        return STRINGS[3];
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    /**
     * Built from the same values as equals; the product wraps on int overflow, and 0 is returned
     * if either value is null.
     */
    public int hashCode() {
        if((modulus != null) && (privateExponent != null)) {
            return (modulus.hashCode() * privateExponent.hashCode());
        }
        return (0);
    }

    public void setModulus(BigInteger modulus) {
        needsEncoding = true;
        this.modulus = modulus;
    }

    public void setPrivateExponent(BigInteger privateExponent) {
        needsEncoding = true;
        this.privateExponent = privateExponent;
    }

    /**
     * Shows only the modulus; the private exponent is never printed.
     */
    public String toString() {
        StringBuffer res = new StringBuffer();
        res.append(STRINGS[5]);
        res.append(Hex.prettyDump(modulus.toByteArray(), 40, ':'));
        return (res.toString());
    }

    /**
     * The encoding is marked stale so that getEncoded no longer returns the bytes made before
     * clearing.
     */
    public void zeroize() {
        modulus = BigInteger.ZERO;
        privateExponent = BigInteger.ZERO;
        needsEncoding = true;
    }

    /**
     * Masked string table, decoded once by XOR with a five-value cycle
     */
    private static final String[] STRINGS;
    static {
        String[] encoded = { "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        // Each char is XORed with the mask for its position mod 5; position 6 takes case 1, mask
        // 122.
        for(int n=0;n<encoded.length;n++) {
            char[] chars=encoded[n].toCharArray();
            int pos=0;
            while (pos<chars.length) {
                int mask;
                switch(pos%5) {
                case 0:
                    mask=90;
                    break;
                case 1:
                    mask=122;
                    break;
                case 2:
                    mask=118;
                    break;
                case 3:
                    mask=76;
                    break;
                default:
                    mask=6;
                    break;
                }
                chars[pos]=(char)(chars[pos]^mask);
                pos++;
            }
            decoded[n]=new String(chars).intern();
        }
        STRINGS=decoded;
    }
}
