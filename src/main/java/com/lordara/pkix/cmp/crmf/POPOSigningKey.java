/*
 * Writes and reads a SEQUENCE of an optional [0]-tagged signing-key input, an AlgorithmID and a
 * signature BIT STRING. itsModified lets code that changes the protected fields directly mark the
 * object as changed.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;

public class POPOSigningKey extends ASN1Object {
    protected POPOSigningKeyInput ski = new POPOSigningKeyInput();
    protected AlgorithmID algId = new AlgorithmID();
    protected ASN1BitString signature = new ASN1BitString();

    protected POPOSigningKey() {
    }

    public void itsModified() {
        modified = true;
    }

    public void encode(ASN1Encoder x) throws ASN1Exception {
        int seq = x.encodeSequence();
        // ski starts non-null, so the input is written unless decode found it absent or it was set
        // to null.
        if (ski != null) {
            x.nextIsImplicit(ASN1Tag.makeContextTag(0));
            ski.encode(x);
        }
        algId.encode(x);
        x.encodeBitString(signature);
        x.endOf(seq);
    }

    public void decode(ASN1Decoder x) throws ASN1Exception
    {
        int seq = x.decodeSequence();
        if (x.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            ski = null;
        } else {
            // A ski that was nulled by an earlier decode is recreated before decoding into it.
            if (ski == null) {
                ski = new POPOSigningKeyInput();
            }
            x.nextIsImplicit(ASN1Tag.makeContextTag(0));
            ski.decode(x);
        }
        algId.decode(x);
        signature = x.decodeBitString();
        x.endOf(seq);
    }
}
