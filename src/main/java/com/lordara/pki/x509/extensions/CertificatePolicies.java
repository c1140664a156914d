/*
 * Holds the PolicyInfo entries of a certificate policies extension and converts them to and from
 * extVal, the DER bytes of a SEQUENCE OF PolicyInformation. Entries come from decoding existing
 * bytes, from add, or from loadExtension, which builds one PolicyInfo without qualifiers per OID
 * token of a configuration string. Decoding and loading each swap in a new Vector, so they replace
 * earlier entries; add also sets the inherited modified flag.
 */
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
 * The certificate policies extension (2.5.29.32):
 * SEQUENCE SIZE (1..MAX) OF PolicyInformation.
 */
public class CertificatePolicies extends Extension implements SettableExtension
{
	public static final String OID = "2.5.29.32";

	/** The special policy anyPolicy (2.5.29.32.0). */
	public static final ASN1OID anyPolicy = PolicyInfo.anyPolicy;

	private Vector policies = new Vector();

	public CertificatePolicies()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public CertificatePolicies(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public void add(PolicyInfo policy)
	{
		modified = true;
		policies.addElement(policy);
	}

	/**
	 * @return the PolicyInfo elements
	 */
	public Enumeration elements()
	{
		return policies.elements();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		// A new Vector, not a cleared one, so an Enumeration already taken from elements keeps the
		// old entries.
		policies = new Vector();
		int id = dec.decodeSequenceOf();
		while (!dec.endOf(id)) {
			PolicyInfo pi = new PolicyInfo();
			pi.decode(dec);
			policies.addElement(pi);
		}
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequenceOf();
		// Entries are written in the order they were added or decoded.
		for (int i = 0; i < policies.size(); i++)
			((PolicyInfo)policies.elementAt(i)).encode(enc);
		enc.endOf(id);
		extVal = enc.toByteArray();
	}

	/**
	 * True when there are no policies; an empty SEQUENCE OF would break the SIZE (1..MAX) bound.
	 */
	protected boolean shouldOmitted()
	{
		return policies.size() == 0;
	}

	/**
	 * Value: policy OIDs separated by ',' or blanks, without qualifiers.
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate contextCert)
	{
		setCritical(critical);
		policies = new Vector();
		// Both ',' and space are delimiters, so "1.2.3, 1.2.4" and "1.2.3 1.2.4" each give two
		// OIDs, and doubled separators produce no empty tokens.
		StringTokenizer st = new StringTokenizer(value, ", ");
		while (st.hasMoreTokens())
			add(new PolicyInfo(new ASN1OID(st.nextToken())));
		// False when the value has no token, for example when it is empty or made only of blanks
		// and commas.
		return policies.size() > 0;
	}
}
