/*
 * Models a choice between a sender GeneralName under explicit tag [0] and a PKMACValue encoded as
 * a SEQUENCE, with selected recording which holds. decode sets selected from the tag it reads.
 * encode needs selected to be SENDER or PUBLICKEY_MAC and throws for UNSPECIFIED. Both getters
 * return null unless their alternative is the selected one.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.GeneralName;

/**
 * This class implements the AuthInfo choice.
 */
public class AuthInfo
    implements ASN1Type
{
    /** unspecified selection. */
    public static final int UNSPECIFIED   = -1;
    /** sender alternative. */
    public static final int SENDER        = 0;
    /** public key MAC alternative. */
    public static final int PUBLICKEY_MAC = 1;

    protected GeneralName  sender = new GeneralName();
    protected PKMACValue        pMac   = new PKMACValue();

    // explicit [0] tag for the sender, SEQUENCE tag for the PKMACValue
    private int[] taglist = { 160,
			      48 };

    /**
     * Stays UNSPECIFIED until decode runs or a subclass assigns it.
     */
    protected int selected = UNSPECIFIED;

    protected AuthInfo() { }

    @Override
    public void encode(ASN1Encoder enc)
	throws ASN1Exception
    {
	enc.encodeChoice(0, taglist);
	if ( selected == SENDER ) {
	    // The sender is wrapped in the explicit [0] tag from taglist.
	    int exp = enc.encodeExplicit(taglist[0]);
	    sender.encode(enc);
	    enc.endOf(exp);
	} else if ( selected == PUBLICKEY_MAC ) {
	    enc.encodeAny(pMac.getEncoded());
	} else {
	    throw new ASN1Exception("Unexpected Choice Alternative: "
				    + selected);
	}
    }

    @Override
    public void decode(ASN1Decoder dec)
	throws ASN1Exception
    {
	int tag = dec.decodeChoice(taglist);
	// A returned tag of 0 is treated as no alternative matching.
	if ( tag == 0 ) {
	    throw new ASN1Exception("Unexpected tag");
	} else if ( tag == taglist[1] ) {
	    pMac.decode(dec);
	    selected = PUBLICKEY_MAC;
	} else {
	    // Any other non-zero tag is read as the explicit [0] sender.
	    int exp = dec.decodeExplicit(taglist[0]);
	    sender.decode(dec);
	    dec.endOf(exp);
	    selected = SENDER;
	}
    }

    public int getAuthInfoType() {
	return selected;
    }

    public PKMACValue getPKMACValue() {
	return selected == PUBLICKEY_MAC ? pMac : null;
    }

    public GeneralName getSender() {
	return selected == SENDER ? sender : null;
    }
}
