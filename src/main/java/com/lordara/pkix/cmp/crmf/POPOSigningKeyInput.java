/*
 * Pairs an AuthInfo with a PublicKeyInfo inside a SEQUENCE; getEncoded runs encode into a fresh
 * DER encoder and returns the resulting bytes.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.PublicKeyInfo;

public class POPOSigningKeyInput implements ASN1Type {
    protected AuthInfo authInfo = new AuthInfo();
    protected PublicKeyInfo pubki = new PublicKeyInfo();

    protected POPOSigningKeyInput() {
    }

    public void encode(ASN1Encoder x) throws ASN1Exception {
        int seq = x.encodeSequence();
        authInfo.encode(x);
        // The public key info is inserted as its already-encoded bytes, while decode parses it in
        // place through its own decode.
        x.encodeAny(pubki.getEncoded());
        x.endOf(seq);
    }

    public void decode(ASN1Decoder x) throws ASN1Exception
    {
        int seq = x.decodeSequence();
        authInfo.decode(x);
        pubki.decode(x);
        x.endOf(seq);
    }

    public byte[] getEncoded() throws ASN1Exception {
        DEREncoder enc = new DEREncoder();
        encode(enc);
        return enc.toByteArray();
    }
}
