/*
 * Pairs an identifier string with 20 random bytes and converts the pair to and from a DER SEQUENCE
 * of a PrintableString followed by a BIT STRING. New objects draw their bytes from SecureRandom
 * and take the identifier through setIdn; objects built from encoded bytes get both fields from
 * decode.
 */
package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;

import java.security.SecureRandom;
import java.util.Random;

public class HashContent implements ASN1Type {

    private static int RANDOM_SIZE = 20;
    private String idn;
    private ASN1BitString random;

    public HashContent() {
        Random rng = new SecureRandom();

        byte[] randomBytes = new byte[RANDOM_SIZE];

        rng.nextBytes(randomBytes);

        random = new ASN1BitString();
        random.setByteArray(randomBytes);
    }

    public HashContent(String s) {

        this();
        setIdn(s);
    }

    /**
     * Does not chain to the no-argument constructor, so no random bytes are drawn; both fields
     * come from the decoded input.
     */
    public HashContent(byte[] encoded) throws ASN1Exception {

        DERDecoder decoder = new DERDecoder(encoded);
        decode(decoder);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {

        // Fields are read in the order encode writes them: identifier first, then the random bit
        // string.
        int id = dec.decodeSequence();
        idn = dec.decodePrintableString();
        random = dec.decodeBitString();
        dec.endOf(id);
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {

        int id = enc.encodeSequence();
        enc.encodePrintableString(idn);
        enc.encodeBitString(random);
        enc.endOf(id);
    }

    public byte[] getEncoded() throws ASN1Exception {

        DEREncoder encoder = new DEREncoder();
        encode(encoder);

        return encoder.toByteArray();
    }

    public String getIdn() {

        return idn;
    }

    public byte[] getRandom() {

        return random.getAsByteArray();
    }

    public void setIdn(String value) {

        idn = value;
    }
}
