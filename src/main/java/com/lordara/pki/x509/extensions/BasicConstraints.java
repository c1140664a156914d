package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

import java.security.cert.X509Certificate;

/**
 * The basic constraints extension (2.5.29.19):
 * SEQUENCE { cA BOOLEAN DEFAULT FALSE, pathLenConstraint INTEGER OPTIONAL }.
 */
public class BasicConstraints extends Extension implements SettableExtension
{
	public static final String OID = "2.5.29.19";

	private boolean ca = false;
	/**
	 * -1 means no path length constraint.
	 */
	private int pathLen = -1;

	public BasicConstraints()
	{
		setExtensionID(OID);
	}

	/**
	 * @param pathLen the path length constraint, or -1 for none
	 */
	public BasicConstraints(boolean critical, boolean ca, int pathLen)
	{
		this();
		setCritical(critical);
		this.ca = ca;
		this.pathLen = pathLen;
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public BasicConstraints(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public boolean isCA()
	{
		return ca;
	}

	/**
	 * @return the path length constraint, or -1 if there is none
	 */
	public int getPathLen()
	{
		return pathLen;
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		int id = dec.decodeSequence();
		ca = false;
		pathLen = -1;
		// cA is DEFAULT FALSE, so an absent BOOLEAN leaves ca false.
		if (!dec.nextIsOptional(ASN1Tag.BOOLEAN))
			ca = dec.decodeBoolean();
		if (!dec.nextIsOptional(ASN1Tag.INTEGER))
			pathLen = dec.decodeIntegerAsInt();
		dec.endOf(id);
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequence();
		// DER leaves out DEFAULT values, so cA is written only when true, and the INTEGER only
		// when pathLen is 0 or more.
		if (ca)
			enc.encodeBoolean(true);
		if (pathLen >= 0)
			enc.encodeInteger(pathLen);
		enc.endOf(id);
		extVal = enc.toByteArray();
	}

	/**
	 * Value: "CA" or "CA:n" (n the path length) for a CA, anything else for an
	 * end entity.
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate contextCert)
	{
		setCritical(critical);
		String v = value.trim();
		// The prefix test ignores case: "ca:2" gives a CA with path length 2, and "CA" gives -1.
		// For a non-CA value the colon is ignored.
		ca = v.toUpperCase().startsWith("CA");
		pathLen = -1;
		int colon = v.indexOf(':');
		if (ca && colon > 0)
			pathLen = Integer.parseInt(v.substring(colon + 1).trim());
		return true;
	}
}
