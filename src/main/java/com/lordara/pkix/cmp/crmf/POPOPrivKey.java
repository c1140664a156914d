/*
 * Models a CHOICE of three alternatives picked by implicit context tags [0], [1] and [2].
 * Alternatives 0 and 2 carry a BIT STRING, alternative 1 carries an integer held in subSeqMsg, and
 * selected records which alternative is present. THIS_MSG and SUBSEQ_MSG reuse the values 0 and 1
 * of the alternative indices.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;

public class POPOPrivKey implements ASN1Type {
    public static final int ENCRYPTED_CERT = 0;
    public static final int CHALLENGE_RESP = 1;
    public static final int DHMAC = 2;
    public static final int SUBSEQ_MSG = 1;
    public static final int THIS_MSG = 0;
    protected int subSeqMsg;
    protected ASN1BitString bitStr = new ASN1BitString();
    /**
     * Each tag byte is 0x80 ORed with its index; for example DHMAC, index 2, gives 0x82, the same
     * value encode computes as selected | 0x80.
     */
    private int[] taglist  = {
                      0x80,
                      0x81,
                      0x82
                     };
    /**
     * -1 means no alternative is chosen, and encode then throws in its default branch.
     */
    protected int selected = -1;

    protected POPOPrivKey() {
    }

    public void encode(ASN1Encoder x) throws ASN1Exception {
        x.encodeChoice(0, taglist);
        x.nextIsImplicit(selected | 0x80);
        switch (selected) {
            case ENCRYPTED_CERT:
            case DHMAC:
                x.encodeBitString(bitStr);
                break;
            case SUBSEQ_MSG:
                x.encodeInteger(subSeqMsg);
                break;
            default:
                throw new ASN1Exception("Unexpected Choice Alternative: " + selected);
        }
    }

    public void decode(ASN1Decoder x) throws ASN1Exception {
        int tag = x.decodeChoice(taglist);
        // A return of 0 from decodeChoice is treated as no matching alternative and raises an
        // exception.
        if (tag == 0) {
            throw new ASN1Exception("Unexpected tag");
        }
        x.nextIsImplicit(tag);
        if (tag == taglist[ENCRYPTED_CERT]) {
            bitStr = x.decodeBitString();
            selected = ENCRYPTED_CERT;
        } else if (tag == taglist[SUBSEQ_MSG]) {
            subSeqMsg = x.decodeIntegerAsInt();
            selected = SUBSEQ_MSG;
        } else if (tag == taglist[DHMAC]) {
            bitStr = x.decodeBitString();
            selected = DHMAC;
        }
    }
}
