package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;

/**
 * PolicyQualifierInfo ::= SEQUENCE { policyQualifierId OBJECT IDENTIFIER,
 * qualifier ANY }. The qualifier is kept encoded; a user notice
 * (id-qt-unotice) can be built with {@link #setUserNotice}.
 */
public class PolicyQualifier implements ASN1Type
{
	/** id-qt-cps: the qualifier is a CPS URI (IA5String). */
	public static final String CPS = "1.3.6.1.5.5.7.2.1";

	/** id-qt-unotice: the qualifier is a UserNotice. */
	public static final String UNOTICE = "1.3.6.1.5.5.7.2.2";

	/**
	 * Both stay null until setUserNotice or decode fills them.
	 */
	private ASN1OID id;
	/**
	 * The qualifier's complete DER encoding, written back unchanged by encode.
	 */
	private byte[] qualifier;

	public PolicyQualifier()
	{
	}

	/**
	 * Makes this a user notice: UserNotice ::= SEQUENCE { noticeRef
	 * NoticeReference OPTIONAL, explicitText DisplayText OPTIONAL }, the
	 * texts as UTF8String.
	 *
	 * @param text the explicit text, or null
	 * @param organization the organization of the notice reference, or null
	 *            for no notice reference
	 * @param noticeNumbers the notice numbers of the notice reference
	 */
	public void setUserNotice(String text, String organization, int[] noticeNumbers) throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		// This local shadows the field id, which is why the OID is assigned through this.id below.
		int id = enc.encodeSequence();
		// With organization null the whole noticeRef is left out, and noticeNumbers is then
		// ignored.
		if (organization != null) {
			int ref = enc.encodeSequence();
			enc.encodeUTF8String(organization);
			int nums = enc.encodeSequenceOf();
			// A null noticeNumbers gives an empty SEQUENCE OF rather than failing.
			for (int i = 0; noticeNumbers != null && i < noticeNumbers.length; i++)
				enc.encodeInteger(noticeNumbers[i]);
			enc.endOf(nums);
			enc.endOf(ref);
		}
		// With both text and organization null the result is an empty UserNotice SEQUENCE.
		if (text != null)
			enc.encodeUTF8String(text);
		enc.endOf(id);
		this.id = new ASN1OID(UNOTICE);
		this.qualifier = enc.toByteArray();
	}

	public ASN1OID getQualifierID()
	{
		return id;
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int seq = dec.decodeSequence();
		id = dec.decodeObjectIdentifier();
		qualifier = dec.decodeAnyAsByteArray();
		dec.endOf(seq);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();
		enc.encodeObjectIdentifier(id);
		enc.encodeAny(qualifier);
		enc.endOf(seq);
	}
}
