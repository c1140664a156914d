/*
 * Holds the optional start and end of the private key usage period, each a Date or null when
 * absent, and converts them to and from the DER extension value using implicit context tags [0]
 * and [1].
 */
package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

import java.util.Date;

/**
 * The private key usage period extension (2.5.29.16):
 * SEQUENCE { notBefore [0] GeneralizedTime OPTIONAL,
 * notAfter [1] GeneralizedTime OPTIONAL }, implicitly tagged.
 */
public class PrivKeyUsagePeriod extends Extension
{
	public static final String OID = "2.5.29.16";

	private Date notBefore;
	private Date notAfter;

	public PrivKeyUsagePeriod()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public PrivKeyUsagePeriod(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public Date getNotBefore()
	{
		// Returns the stored Date itself, so changing it changes what encodeExtValue writes.
		return notBefore;
	}

	public Date getNotAfter()
	{
		return notAfter;
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		int id = dec.decodeSequence();
		// Cleared first so a date missing from this value reads null rather than surviving from an
		// earlier decode.
		notBefore = null;
		notAfter = null;
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			notBefore = dec.decodeGeneralizedTime();
		}
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			notAfter = dec.decodeGeneralizedTime();
		}
		dec.endOf(id);
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequence();
		// A null date is left out, so an instance with neither date encodes as an empty SEQUENCE.
		if (notBefore != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			enc.encodeGeneralizedTime(notBefore);
		}
		if (notAfter != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			enc.encodeGeneralizedTime(notAfter);
		}
		enc.endOf(id);
		extVal = enc.toByteArray();
	}
}
