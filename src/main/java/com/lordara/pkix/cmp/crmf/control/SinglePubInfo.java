/*
 * Describes one publication method together with an optional location as a GeneralName, encoded as
 * a SEQUENCE. Setters update method and loc together and mark the object modified. The web and
 * LDAP setters write into the current loc object, so a GeneralName handed to setLocation is
 * changed by later calls. An empty location, as tested by isNullName, is left out on encode and
 * restored on decode.
 */
package com.lordara.pkix.cmp.crmf.control;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.GeneralName;

import java.net.URL;

/**
 * <pre>
 * cmp v2 controls
 * SinglePubInfo ::= SEQUENCE {
 *   pubMethod    INTEGER {
 *                  dontCare (0),
 *                  x500 (1),
 *                  web (2),
 *                  ldap (3) },
 *   pubLocation  GeneralName OPTIONAL }
 * </pre>
 *
 */
public class SinglePubInfo
	extends ASN1Object
	implements PKIXControl
{
	public final static int DONT_CARE = 0;
	public final static int X500 = 1;
	public final static int WEB = 2;
	public final static int LDAP = 3;

	/**
	 * Defaults to DONT_CARE with an empty GeneralName, so a plain new instance encodes just the
	 * INTEGER.
	 */
	int method = 0;
	GeneralName loc = new GeneralName ();

	public SinglePubInfo ()
	{
	}

	public SinglePubInfo (int m)
	{
		this.method = m;
	}

	public SinglePubInfo (int m, String l)
	{
		// 6 selects the URI form, as the existing comment notes.
		this.method = m;
		// 6: uniformResourceIdentifier
		loc.set (6, l);
	}

	public void setMethod (int m)
	{
		modified = true;
		method = m;
	}

	public int getMethod ()
	{
		return method;
	}

	public GeneralName getLocation ()
	{
		return loc;
	}

	public void setLocation (GeneralName n)
	{
		modified = true;
		loc = n;
	}


	public void setWebLocation (String uri)
	{
		modified = true;
		method = WEB;
		loc.set (6, uri);
	}

	public void setWebLocation (URL uri)
	{
		modified = true;
		method = WEB;
		loc.set (uri);
	}

	public void setLDAPLocatoin (String uri)
	{
		modified = true;
		method = LDAP;
		loc.set (6, uri);
	}

	public void setLDAPLocatoin (URL uri)
	{
		modified = true;
		method = LDAP;
		loc.set (uri);
	}

	public void encode (ASN1Encoder enc)
	throws ASN1Exception
	{
		int id = enc.encodeSequence ();

		enc.encodeInteger (method);
		// pubLocation is optional and is skipped while loc holds no name.
		if (!loc.isNullName ()) loc.encode (enc);

		enc.endOf (id);
	}

	public void decode (ASN1Decoder dec)
	throws ASN1Exception
	{
		int id = dec.decodeSequence ();

		method = dec.decodeIntegerAsInt ();
		// If the SEQUENCE ends right after the method, loc is set to null, so no location from an
		// earlier value remains.
		if (!dec.endOf (id)) {
			loc.decode (dec);
			dec.endOf (id);
		} else loc.setNull ();
	}
}
