package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.OIDDictionary;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pkix.cmp.info.InfoTypeAndValueContent;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The class for PKI Header of CMP Message.
 *
 * @see         com.lordara.pkix.cmp.PKIMessage
 */
public class PKIHeader extends ASN1Object
{

	/**
	 * Version for CMP1999 RFC2510
	 */
	public static final int CMP1999 = 1;
	/**
	 * Version for CMP2000 RFC2510bis
	 */
	public static final int CMP2000 = 2;


    /**
     * Decode stores whatever integer the input carries here; this class does no range check
     * against CMP1999 or CMP2000.
     */
    private int version;
    private GeneralName sender;
    private GeneralName recipient;

    /**
     * Null means the [0] msgTime field is left out on encode. The Date setters and the getter hand
     * over copies, so callers never share the stored instance.
     */
    private Date msgTime;
    private AlgorithmID protectionAlg;
    /**
     * For each byte array field, null means the field is omitted. Setters and getters clone the
     * array, so a caller editing its own array cannot change the header.
     */
    private byte[] senderKID;
    private byte[] recipKID;
    private byte[] transacID;
    private byte[] senderNonce;
    private byte[] recipNonce;
    /**
     * Only the constructor assigns freeText and genInfo, so they are never null. Encode treats an
     * empty one as absent.
     */
    private PKIFreeText freeText;
    private Vector genInfo;

	/**
	 * Constructs CMP Header with initial values.
	 */
	public PKIHeader() {
        version = CMP1999;
        // Sender and recipient start as empty objects so the setSenderDN and setRecipientDN
        // overloads can call set() on them directly.
        sender = new GeneralName();
        recipient = new GeneralName();
        protectionAlg = null;

        // OPTIONAL
        freeText = new PKIFreeText();
        genInfo = new Vector();
    }

	/**
	 * Constructs CMP Header with the Byte Array of PKI Header
	 *
	 * @param       data
	 *				Byte Array of PKI Header
	 * @exception   com.lordara.pki.asn1.ASN1Exception
	 */
	public PKIHeader(byte[] data)
		throws ASN1Exception
	{
		// Runs first so freeText and genInfo exist before decode clears and refills them.
		this();
		DERDecoder dec = new DERDecoder(data);
		decode(dec);
		// Keeps a private copy of the input and clears modified, so these bytes stand for the
		// header until a setter raises the flag again.
		encoded = (byte[])data.clone();
		modified = false;
	}

    @Override
    public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
        int exp;
        // Write order is version, sender, recipient, then optional tags [0] to [8] in ascending
        // order. Decode reads in this same order, so reordering either side breaks round-trips.
        int hdr = enc.encodeSequence();
        enc.encodeInteger(version);
        sender.encode(enc);
        recipient.encode(enc);

        // msgTime
        if (msgTime != null) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            enc.encodeGeneralizedTime(msgTime);
            enc.endOf(exp);
        }

        // protectionAlg
        if (protectionAlg != null) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
            protectionAlg.encode(enc);
            enc.endOf(exp);
        }

        // senderKID: OCTET STRING OPTIONAL
        if (senderKID != null) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(2));
            enc.encodeOctetString(senderKID);
            enc.endOf(exp);
        }

        // recipKID: OCTET STRING OPTIONAL
        if (recipKID != null) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(3));
            enc.encodeOctetString(recipKID);
            enc.endOf(exp);
        }

        // transacID: OCTET STRING OPTIONAL
        if (transacID != null) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(4));
            enc.encodeOctetString(transacID);
            enc.endOf(exp);
        }

        // senderNonce: OCTET STRING OPTIONAL
        if (senderNonce != null) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(5));
            enc.encodeOctetString(senderNonce);
            enc.endOf(exp);
        }

        // recipNonce: OCTET STRING OPTIONAL
        if (recipNonce != null) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(6));
            enc.encodeOctetString(recipNonce);
            enc.endOf(exp);
        }

        // freeText: OPTIONAL
        if (freeText != null && freeText.size() > 0) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(7));
            freeText.encode(enc);
            enc.endOf(exp);
        }

        // genInfo: OPTIONAL
        if (genInfo != null && genInfo.size() > 0) {
            // The entries are wrapped as a SEQUENCE OF inside [8], written only when at least one
            // entry exists. Every element must be an InfoTypeAndValue or the cast below fails.
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(8));
            int id = enc.encodeSequenceOf();

            for (int i=0; i<genInfo.size(); i++) {
                InfoTypeAndValue itav = (InfoTypeAndValue)genInfo.elementAt(i);
                itav.encode(enc);
            }

            enc.endOf(id);
            enc.endOf(exp);
        }

        // End of PKIHeader Sequence
        enc.endOf(hdr);
    }

    @Override
    public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
        int exp;
        int hdr = dec.decodeSequence();
        version = dec.decodeIntegerAsInt();
        sender.decode(dec);
        recipient.decode(dec);

        // msgTime
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            msgTime = null;
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            msgTime = dec.decodeGeneralizedTime();
            dec.endOf(exp);
        }

        // protectionAlg
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
            protectionAlg = null;
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
            // Reuses an existing AlgorithmID and only allocates one when none is held.
            if (protectionAlg == null) protectionAlg = new AlgorithmID();
            protectionAlg.decode(dec);
            dec.endOf(exp);
        }

        // senderKID
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(2))) {
            senderKID = null;
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(2));
            senderKID = dec.decodeOctetString();
            dec.endOf(exp);
        }

        // recipKID
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(3))) {
            recipKID = null;
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(3));
            recipKID = dec.decodeOctetString();
            dec.endOf(exp);
        }

        // transacID
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(4))) {
            transacID = null;
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(4));
            transacID = dec.decodeOctetString();
            dec.endOf(exp);
        }

        // senderNonce
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(5))) {
            senderNonce = null;
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(5));
            senderNonce = dec.decodeOctetString();
            dec.endOf(exp);
        }

        // recipNonce
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(6))) {
            recipNonce = null;
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(6));
            recipNonce = dec.decodeOctetString();
            dec.endOf(exp);
        }

        // freetext
        freeText.clear();
        if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(7))) {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(7));
            freeText.decode(dec);
            dec.endOf(exp);
        }

        // genInfo
        genInfo.removeAllElements();
        if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(8))) {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(8));

            int seqId = dec.decodeSequence();
            // Each entry becomes a fresh InfoTypeAndValue, and insertion order follows the input.
            while (!dec.endOf(seqId)) {
                InfoTypeAndValue itav = new InfoTypeAndValue();
                itav.decode(dec);
                genInfo.addElement(itav);
            }

            dec.endOf(exp);
        }

        // End of PKIHeader Sequence
        dec.endOf(hdr);
    }

	/**
	 * Sets the version of PKIHeader
	 * <br>CMP1999 is 1, CMP2000 is 2
	 *
	 * @param       version
	 *				the version of PKIHeader
	 */
	public void setVersion(int version) {
		modified = true;
		this.version = version;
	}

	/**
	 * Gets the version of PKIHeader
	 *
	 * @return		version
	 *				the version of PKIHeader
	 */
	public int getVersion() { return version; }

	/**
	 * Sets the sender of PKI Header.
	 *
	 * @param       sender
	 *				the sender of PKI Header
	 * @see			com.lordara.pki.asn1.useful.GeneralName
	 */
	public void setSender(GeneralName sender) {
		modified = true;
		// The object is stored as given. Encode calls it unconditionally, so null fails at encode
		// time. Later setSenderDN calls change this same object.
		this.sender = sender;
	}

	/**
	 * Sets the sender DN of PKI Header.
	 *
	 * @param		sender
	 *				the DN of sender
	 */
	public void setSenderDN(String sender) {
		modified = true;
		// Changes the current sender object in place rather than replacing it.
		this.sender.set(GeneralName.directoryName, sender);
	}

	/**
	 * Sets the sender Name of PKI Header.
	 *
	 * @param		sender
	 *				the DN of sender
	 */
	public void setSenderDN(Name sender) {
		modified = true;
		this.sender.set(sender);
	}

	/**
	 * Gets the sender of PKI Header
	 *
	 * @return      sender
	 *				the sender of PKI Header
	 */
	public GeneralName getSender() { return sender; }

	/**
	 * Sets the recipient of PKI Header
	 *
	 * @param       recip
	 *				the recipient of PKI Header
	 * @see			com.lordara.pki.asn1.useful.GeneralName
	 */
	public void setRecipient(GeneralName recip) {
		modified = true;
		recipient = recip;
	}

	/**
	 * Sets the recipient DN of PKI Header.
	 *
	 * @param		recip
	 *				the DN of recipient
	 */
	public void setRecipientDN(String recip) {
		modified = true;
		recipient.set(GeneralName.directoryName, recip);
	}

	/**
	 * Sets the recipient DN of PKI Header.
	 *
	 * @param		recip
	 *				the DN of recipient
	 */
	public void setRecipientDN(Name recip) {
		modified = true;
		recipient.set(recip);
	}

	/**
	 * Gets the recipient of PKI Header
	 *
	 * @return      recipient
	 *				the recipient of PKI Header
	 */
	public GeneralName getRecipient() { return recipient; }

	/**
	 * Sets the protection algorithm of PKI Header
	 * <br>PKI Message Protection Algorithm is same of protection of PKIHeader
	 *
	 * @param       alg
	 *				PKIHeader Protection Algorithm
	 * @see			com.lordara.pkix.cmp.PKIMessage
	 */
	public void setProtectionAlg(AlgorithmID alg) {
		modified = true;
		// A null alg throws NullPointerException. This setter cannot clear protectionAlg.
		protectionAlg = (AlgorithmID)alg.clone();
	}

	/**
	 * Gets the protection algorithm of PKI Header
	 *
	 * @return      protectionAlg
	 *				PKIHeader Protection Algorithm
	 */
	public AlgorithmID getProtectionAlg() { return protectionAlg; }



	/**
	 * Sets the senderKID of PKI Header
	 *
	 * @param       kid
	 *				senderKID of PKI Header
	 */
	public void setSenderKID(byte[] kid) {
		modified = true;
        // Passing null removes senderKID from the encoding.
        senderKID = (kid==null)?null:(byte[])kid.clone();
    }

	/**
	 * Gets the senderKID of PKI Header
	 *
	 * @return      senderKID
	 *				senderKID of PKI Header
	 */
	public byte[] getSenderKID() {
        return ((senderKID!=null)?(byte[])senderKID.clone():null);
    }


	/**
	 * Sets the recipKID of PKI Header
	 *
	 * @param       kid
	 *				recipKID of PKI Header
	 */
	public void setRecipKID(byte[] kid) {
		modified = true;
        recipKID = (kid==null)?null:(byte[])kid.clone();
    }

	/**
	 * Gets the recipKID of PKI Header
	 *
	 * @return      recipKID
	 *				recipKID of PKI Header
	 */
	public byte[] getRecipKID() {
        return ((recipKID!=null)?(byte[])recipKID.clone():null);
    }

	/**
	 * Sets the Transaction ID of PKI Header
	 *
	 * @param       id
	 *				Transaction ID of PKI Header
	 */
	public void setTransacID(byte[] id) {
		modified = true;
        transacID = (id==null)?null:(byte[])id.clone();
    }

	/**
	 * Gets the Transaction ID of PKI Header
	 *
	 * @return      transacID
	 *				Transaction ID of PKI Header
	 */
	public byte[] getTransacID() {
        return ((transacID!=null)?(byte[])transacID.clone():null);
    }


	/**
	 * Sets the Nonce of sender of PKI Header
	 *
	 * @param       nonce
	 *				Nonce of sender of PKI Header
	 */
	public void setSenderNonce(byte[] nonce) {
		modified = true;
        senderNonce = (nonce==null)?null:(byte[])nonce.clone();
    }

	/**
	 * Gets the Nonce of sender of PKI Header
	 *
	 * @return      senderNonce
	 *				Nonce of sender of PKI Header
	 */
	public byte[] getSenderNonce() {
        return ((senderNonce!=null)?(byte[])senderNonce.clone():null);
    }


	/**
	 * Sets the Nonce of recipient of PKI Header
	 *
	 * @param       nonce
	 *				Nonce of Recipient of PKI Header
	 */
	public void setRecipNonce(byte[] nonce) {
		modified = true;
        recipNonce = (nonce==null)?null:(byte[])nonce.clone();
    }

	/**
	 * Gets the Nonce of Recipient of PKI Header
	 *
	 * @return      recipNonce
	 *				Nonce of recipient of PKI Header
	 */
	public byte[] getRecipNonce() {
        return ((recipNonce!=null)?(byte[])recipNonce.clone():null);
    }

	/**
	 * Gets the Freetext of PKI Header
	 *
	 * @return      freeText
	 *				Freetext of PKI Header
	 * @see			com.lordara.pkix.cmp.PKIMessage
	 */
	public PKIFreeText getFreeText() { return freeText; }

	/**
	 * Adds a freetext entry to PKI Header
	 *
	 * @param       text
	 *				freetext of PKI Header
	 * @see			com.lordara.pkix.cmp.PKIFreeText
	 */
	public void addFreeText(String text) {
		modified = true;
        // getFreeText returns the live object, but edits made through it do not raise modified the
        // way this method does.
        freeText.add(text);
    }

	/**
	 * Adds General Information to PKI Header
	 *
	 * @param       content
	 *				General information content of PKI Header
	 */
	public void addGeneralInfo(InfoTypeAndValueContent content) {
		modified = true;
        genInfo.addElement(new InfoTypeAndValue(content));
    }

	/**
	 * Adds General Information to PKI Header
	 *
	 * @param       info
	 *				General information parameter of PKI Header
	 */
	public void addGeneralInfo(InfoTypeAndValue info) {
		modified = true;
        genInfo.addElement(info);
    }

	/**
	 * Gets the General Information of PKI Header
	 *
	 * @param       oidOrName
	 *				OID or registered name of the information type
	 * @return      byte[]
	 *				General information content of PKI Header
	 */
	public byte[] getGeneralInfoValue(String oidOrName) {
        byte[] ret = null;

        String oid;
        // A string that ASN1OID.isOID accepts is used as is; any other string is looked up as a
        // registered name. An unknown name yields null.
        if (ASN1OID.isOID(oidOrName))
            oid = oidOrName;
        else
            oid = OIDDictionary.getOIDbyName(oidOrName);

        if (oid != null) {
            Enumeration items = genInfo.elements();
            while (items.hasMoreElements()) {
                InfoTypeAndValue itav = (InfoTypeAndValue)items.nextElement();
                // The first matching entry wins when the same type appears more than once. Null is
                // returned when nothing matches.
                if (oid.equals(itav.getType())) {
                    ret = itav.getValueAsByteArray();
                    break;
                }
            }
        }

        return ret;
    }

	/**
	 * Sets the current time of System Message time
	 *
	 */
	public void setMessageTime() {
		modified = true;
		msgTime = new Date();
	}
	/**
	 * Sets the time of message time
	 *
	 * @param       time
	 *              message time of PKI Header
	 */
	public void setMessageTime(Date time) {
		modified = true;
        // A null time throws NullPointerException. The value is copied, so later changes to the
        // caller's Date do not reach the header.
        msgTime = new Date(time.getTime());
    }

	/**
	 * Gets the Message Time of PKI Header of CMP Message
	 *
	 * @return      msgTime
	 *				message time of PKI Header
	 */
	public Date getMessageTime() {
		return msgTime == null ? null : new Date(msgTime.getTime());
	}
}
