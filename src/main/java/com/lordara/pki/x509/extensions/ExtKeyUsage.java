package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The extended key usage extension (2.5.29.37):
 * SEQUENCE SIZE (1..MAX) OF KeyPurposeId (OBJECT IDENTIFIER).
 */
public class ExtKeyUsage extends Extension implements SettableExtension
{
	/**
	 * Same OID as the KeyPurposeId list type in the class comment; the constructors set it as the
	 * extension ID.
	 */
	public static final String OID = "2.5.29.37";

	private Vector usages = new Vector();

	public ExtKeyUsage()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public ExtKeyUsage(byte[] extVal) throws ASN1Exception
	{
		this();
		// Copied, so later changes to the caller's array do not reach this extension.
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	/**
	 * Adds a key purpose, by OID or by a name the OID dictionary knows.
	 */
	public void addUsage(String oid)
	{
		modified = true;
		usages.addElement(new ASN1OID(oid));
	}

	/**
	 * @return the key purposes, as ASN1OID objects
	 */
	public Enumeration elements()
	{
		return usages.elements();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		// A fresh Vector, so a second decode replaces the usages instead of appending to them.
		usages = new Vector();
		int id = dec.decodeSequenceOf();
		while (!dec.endOf(id))
			usages.addElement(dec.decodeObjectIdentifier());
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequenceOf();
		for (int i = 0; i < usages.size(); i++)
			enc.encodeObjectIdentifier((ASN1OID)usages.elementAt(i));
		enc.endOf(id);
		extVal = enc.toByteArray();
	}

	protected boolean shouldOmitted()
	{
		// With no usages the encoding would be an empty SEQUENCE, which SIZE (1..MAX) does not
		// allow.
		return usages.size() == 0;
	}

	/**
	 * Value: key purposes (OIDs or names) separated by ',' or blanks.
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate contextCert)
	{
		setCritical(critical);
		// Earlier usages are dropped, not kept alongside the loaded ones.
		usages = new Vector();
		// Both ',' and blank separate, so "a, b" and "a b" each give two tokens, and runs of
		// separators give no empty token.
		StringTokenizer st = new StringTokenizer(value, ", ");
		while (st.hasMoreTokens())
			addUsage(st.nextToken());
		// False when the value held no tokens.
		return usages.size() > 0;
	}
}
