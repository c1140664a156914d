package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.GeneralNames;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Common part of the extensions whose value is GeneralNames
 * (SubjectAltName, IssuerAltName, CertificateIssuer).
 */
abstract class GeneralNamesExtension extends Extension implements SettableExtension
{
	protected GeneralNames names = new GeneralNames();

	/**
	 * Package-private; each subclass passes its own OID.
	 */
	GeneralNamesExtension(String oid)
	{
		setExtensionID(oid);
	}

	/**
	 * Adds a name written as GeneralName strings are ("DNS:host", "MAIL:a@b",
	 * "URI:...", "IP:...", "DN:...", "RID:...").
	 */
	public void add(String name)
	{
		add(new GeneralName(name));
	}

	/**
	 * Every name goes through here, including those from add(String).
	 */
	public void add(GeneralName name)
	{
		modified = true;
		names.add(name);
	}

	/**
	 * @return the names, as GeneralName objects
	 */
	public Enumeration elements()
	{
		return names.elements();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		// A fresh GeneralNames, so a second decode replaces the names instead of adding to them.
		names = new GeneralNames();
		names.decode(new DERDecoder(extVal));
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		names.encode(enc);
		extVal = enc.toByteArray();
	}

	protected boolean shouldOmitted()
	{
		// True when there are no names, since an empty GeneralNames would still encode as an empty
		// SEQUENCE.
		return names.size() == 0;
	}

	/**
	 * Value: names as {@link #add(String)} takes them, separated by ','.
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate contextCert)
	{
		setCritical(critical);
		// Earlier names are dropped, not kept.
		names = new GeneralNames();
		// Only ',' separates, so blanks stay inside a token and reach GeneralName as part of the
		// name.
		StringTokenizer st = new StringTokenizer(value, ",");
		while (st.hasMoreTokens())
			add(st.nextToken());
		return names.size() > 0;
	}
}
