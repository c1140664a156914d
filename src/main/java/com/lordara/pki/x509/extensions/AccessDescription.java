/*
 * Holds one accessMethod OID and one accessLocation name, and reads or writes them as a two-field
 * SEQUENCE with the method first and the name second. The public constructors set both fields
 * directly; the URL one wraps the URL in a new GeneralName.
 */
package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.GeneralName;

import java.net.URL;

/**
 * AccessDescription ::= SEQUENCE { accessMethod OBJECT IDENTIFIER,
 * accessLocation GeneralName }, the element of AuthorityInfoAccess and
 * SubjectInfoAccess.
 */
public class AccessDescription implements ASN1Type
{
	private ASN1OID method;
	private GeneralName name;

	/**
	 * Leaves both fields null, so decode must run before the getters or encode give anything
	 * useful.
	 */
	AccessDescription()
	{
	}

	public AccessDescription(ASN1OID method, GeneralName name)
	{
		this.method = method;
		this.name = name;
	}

	/**
	 * The location is the URL as a uniformResourceIdentifier name.
	 */
	public AccessDescription(ASN1OID method, URL url)
	{
		this.method = method;
		this.name = new GeneralName();
		this.name.set(url);
	}

	public ASN1OID getMethod()
	{
		return method;
	}

	public GeneralName getName()
	{
		return name;
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int id = dec.decodeSequence();
		method = dec.decodeObjectIdentifier();
		// Each decode builds a fresh GeneralName, so a name already taken from getName is not
		// changed by it.
		name = new GeneralName();
		name.decode(dec);
		dec.endOf(id);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int id = enc.encodeSequence();
		enc.encodeObjectIdentifier(method);
		name.encode(enc);
		enc.endOf(id);
	}
}
