/*
 * Holds an RSA private key in CRT form and converts it to and from a PrivateKeyInfo wrapper whose
 * inner key is a DER sequence of nine values. Either constructor fills the nine key fields: one
 * takes them as arguments, the other parses them from the encoded wrapper and marks that encoding
 * as current. Every setter and zeroize set needsEncoding, so getEncoded rebuilds the inner
 * sequence in the same field order and stores it back into privateKeyInfo; otherwise it reuses the
 * stored encoding. Algorithm name, format and message texts come from the STRINGS table, built
 * once when the class loads.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Zeroizable;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.pki.util.Hex;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;

/**
 * Implementation of RSA private key with CRT support
 * This implementation doesn't check validity of data
 * such as modulus, primes, ect.
 */
public class RSAPrivateCrtKeyImpl
implements Zeroizable, RSAPrivateCrtKey {

    /**
     * Written as the first integer of the inner sequence; the component constructor fixes it at 0.
     */
    private int version;
    private BigInteger modulus;
    private BigInteger publicExponent;
    private BigInteger privateExponent;
    private BigInteger primeP;
    private BigInteger primeQ;
    private BigInteger primeExponentP;
    private BigInteger primeExponentQ;
    private BigInteger crtCoefficient;

    /**
     * Carries the algorithm ID and inner key bytes; the byte-array constructor replaces the
     * default one with the parsed wrapper.
     */
    private PrivateKeyInfo privateKeyInfo;
    /**
     * True whenever the fields may differ from the bytes held in privateKeyInfo; set to false only
     * after a full parse or a successful encode.
     */
    private boolean needsEncoding;

    public RSAPrivateCrtKeyImpl(BigInteger modulus,
            BigInteger publicExponent,
            BigInteger privateExponent,
            BigInteger primeP,
            BigInteger primeQ,
            BigInteger primeExponentP,
            BigInteger primeExponentQ,
            BigInteger crtCoefficient) {
        // Each setter below sets the flag again, so the first getEncoded call always builds a
        // fresh encoding.
        privateKeyInfo = new PrivateKeyInfo();
        needsEncoding = true;

        setVersion(0);
        setModulus(modulus);
        setPublicExponent(publicExponent);
        setPrivateExponent(privateExponent);
        setPrimeP(primeP);
        setPrimeQ(primeQ);
        setPrimeExponentP(primeExponentP);
        setPrimeExponentQ(primeExponentQ);
        setCrtCoefficient(crtCoefficient);
    }

    public RSAPrivateCrtKeyImpl(byte[] encoding)
    throws InvalidKeyException {
        privateKeyInfo = new PrivateKeyInfo();
        needsEncoding = true;
        DERDecoder decoder;
        int seq;
        try {
            // Any failure in here, including the InvalidKeyException thrown for a wrong algorithm,
            // is caught below and rethrown as a new InvalidKeyException carrying only the cause's
            // toString text.
            privateKeyInfo = new PrivateKeyInfo(encoding);
            if (!privateKeyInfo.getAlgorithm().equals(STRINGS[10])) {
                throw new InvalidKeyException(STRINGS[11]);
            }

            decoder = new DERDecoder(privateKeyInfo.getPrivateKey());
            // The values are read in a fixed order that getEncoded writes back in the same order,
            // so the two lists must change together.
            seq = decoder.decodeSequence();
            version = decoder.decodeIntegerAsInt();
            modulus = decoder.decodeInteger();
            publicExponent = decoder.decodeInteger();
            privateExponent = decoder.decodeInteger();
            primeP = decoder.decodeInteger();
            primeQ = decoder.decodeInteger();
            primeExponentP = decoder.decodeInteger();
            primeExponentQ = decoder.decodeInteger();
            crtCoefficient = decoder.decodeInteger();
            decoder.endOf(seq);

            // Reached only after the whole sequence is read, so a partial parse never marks the
            // stored bytes as current.
            needsEncoding = false;
        } catch(Exception e) {
            throw new InvalidKeyException(e.toString());
        }
    }

    /**
     * Accepts any RSAPrivateKey and compares only modulus and private exponent, so a key without
     * CRT values but with the same two numbers is equal to this one.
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
        return STRINGS[1];
    }

    public BigInteger getCrtCoefficient() {
        return crtCoefficient;
    }

    /**
     * Gets encoded form of the key
     */
    public byte[] getEncoded() {
        // On any failure the stack trace is printed and null returned; needsEncoding then stays
        // true, so the next call tries again.
        byte[] encoded = null;
        if(!needsEncoding) {
            try {
                encoded = privateKeyInfo.getEncoded();
            } catch(Exception e) {
                e.printStackTrace();
                encoded = null;
            }
        } else {
            try {
                // The algorithm ID is set on every rebuild, so a wrapper made by the default
                // constructor gets one as well.
                privateKeyInfo.setPrivateKeyAlgorithm(
                        new AlgorithmID(STRINGS[10], null));
                DEREncoder encoder = new DEREncoder();
                int seq = encoder.encodeSequence();
                encoder.encodeInteger(version);
                encoder.encodeInteger(modulus);
                encoder.encodeInteger(publicExponent);
                encoder.encodeInteger(privateExponent);
                encoder.encodeInteger(primeP);
                encoder.encodeInteger(primeQ);
                encoder.encodeInteger(primeExponentP);
                encoder.encodeInteger(primeExponentQ);
                encoder.encodeInteger(crtCoefficient);
                encoder.endOf(seq);
                byte[] foo = encoder.toByteArray();
                privateKeyInfo.setPrivateKey(foo);
                encoded = privateKeyInfo.getEncoded();
                // Cleared only after success, so later calls take the cached branch until a setter
                // or zeroize runs.
                needsEncoding = false;
            } catch(Exception e) {
                e.printStackTrace();
                encoded = null;
            }
        }
        return encoded;
    }

    public String getFormat() {
        return STRINGS[0];
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPrimeExponentP() {
        return primeExponentP;
    }

    public BigInteger getPrimeExponentQ() {
        return primeExponentQ;
    }

    public BigInteger getPrimeP() {
        return primeP;
    }

    public BigInteger getPrimeQ() {
        return primeQ;
    }

    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    /**
     * Uses the same two values as equals so equal keys hash alike; hashes 3 and 5 give 15, int
     * overflow simply wraps, and a null value gives 0.
     */
    public int hashCode() {
        if((modulus != null) && (privateExponent != null)) {
            return (modulus.hashCode() * privateExponent.hashCode());
        }
        return (0);
    }

    public void setCrtCoefficient(BigInteger crtCoefficient) {
        // Marks the encoding stale even when the same value is set again; no setter checks the
        // value it stores.
        needsEncoding = true;
        this.crtCoefficient = crtCoefficient;
    }

    public void setModulus(BigInteger modulus) {
        needsEncoding = true;
        this.modulus = modulus;
    }

    public void setPrimeExponentP(BigInteger primeExponentP) {
        needsEncoding = true;
        this.primeExponentP = primeExponentP;
    }

    public void setPrimeExponentQ(BigInteger primeExponentQ) {
        needsEncoding = true;
        this.primeExponentQ = primeExponentQ;
    }

    public void setPrimeP(BigInteger primeP) {
        needsEncoding = true;
        this.primeP = primeP;
    }

    public void setPrimeQ(BigInteger primeQ) {
        needsEncoding = true;
        this.primeQ = primeQ;
    }

    public void setPrivateExponent(BigInteger privateExponent) {
        needsEncoding = true;
        this.privateExponent = privateExponent;
    }

    public void setPublicExponent(BigInteger publicExponent) {
        needsEncoding = true;
        this.publicExponent = publicExponent;
    }

    public void setVersion(int version) {
        needsEncoding = true;
        this.version = version;
    }

    /**
     * Prints only the modulus and public exponent as hex dumps; no private value appears in the
     * text.
     */
    public String toString() {
        boolean flip = RSAPKCS1v15Signature.flipFlag;
        StringBuffer res = new StringBuffer();
        res.append(STRINGS[3]);
        res.append(Hex.prettyDump(modulus.toByteArray(), 40, ':'));
        res.append(STRINGS[2]);
        res.append(Hex.prettyDump(publicExponent.toByteArray(), 40, ':'));
        if (flip) {
            ASN1Tag.flag = !ASN1Tag.flag;
        }
        return (res.toString());
    }

    /**
     * Replaces each key value with zero and marks the encoding stale, so the next getEncoded
     * encodes zeros rather than returning earlier bytes; version is left unchanged.
     */
    public void zeroize() {
        modulus = BigInteger.ZERO;
        publicExponent = BigInteger.ZERO;
        privateExponent = BigInteger.ZERO;
        primeP = BigInteger.ZERO;
        primeQ = BigInteger.ZERO;
        primeExponentP = BigInteger.ZERO;
        primeExponentQ = BigInteger.ZERO;
        crtCoefficient = BigInteger.ZERO;
        needsEncoding = true;
    }

    /**
     * Masked string table, decoded once by XOR with a five-value cycle
     */
    private static final String[] STRINGS;
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        // Each entry becomes a char array whose chars are XORed with a mask chosen by position mod
        // 5, then interned; the char at position 7 takes case 2, mask 14, and position 10 starts
        // the cycle again with 27.
        for(int n=0;n<encoded.length;n++) {
            char[] chars=encoded[n].toCharArray();
            int pos=0;
            while (pos<chars.length) {
                int mask;
                switch(pos%5) {
                case 0:
                    mask=27;
                    break;
                case 1:
                    mask=64;
                    break;
                case 2:
                    mask=14;
                    break;
                case 3:
                    mask=15;
                    break;
                default:
                    mask=92;
                    break;
                }
                chars[pos]=(char)(chars[pos]^mask);
                pos++;
            }
            decoded[n]=new String(chars).intern();
        }
        // Assigned only after every entry has been decoded.
        STRINGS=decoded;
    }
}
