/*
 * Identifies a certificate by issuer name and serial number and converts them to and from an ASN.1
 * SEQUENCE. Constructors fill the two fields either directly, from a certificate, or by decoding
 * bytes. The bytes constructor keeps a clone of its input in encoded and clears modified, while
 * every setter sets modified.
 */
package com.lordara.pkix.cmp.crmf.control;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.X509CertImpl;

import java.math.BigInteger;

/**
 * <pre>
 * cmp v2 controls<br>
 * CertId ::= SEQUENCE {
 *   issuer <tt>GeneralName</tt>,
 *   serial <tt>INTEGER</tt> }
 * </pre>
 *
 */
public class CertId
	extends ASN1Object
	implements PKIXControl
{
	private GeneralName issuer = new GeneralName ();
	private BigInteger serial = null;

	public CertId ()
	{
	}

	/**
	 * The issuer DN is cast to Name, so the certificate must return a Name from getIssuerDN.
	 */
	public CertId (X509CertImpl cert)
	{
		setSerialNumber (cert.getSerialNumber ());
		setIssuer ((Name)cert.getIssuerDN ());
	}

	public CertId (BigInteger serial, GeneralName issuer)
	{
		setSerialNumber (serial);
		setIssuer (issuer);
	}

	public CertId (BigInteger serial, Name issuer)
	{
		setSerialNumber (serial);
		setIssuer (issuer);
	}

	public CertId (byte[] encoded)
	throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder (encoded);
		decode (dec);
		this.encoded = (byte[])encoded.clone ();
		this.modified = false;
	}

	public GeneralName getIssuer ()
	{
		return issuer;
	}

	public BigInteger getSerial ()
	{
		return serial;
	}

	/**
	 * Replaces the issuer object itself, whereas the Name and String overloads write into the
	 * current GeneralName through set.
	 */
	public void setIssuer (GeneralName name)
	{
		this.modified = true;
		this.issuer = name;
	}

	public void setIssuer (Name name)
	{
		this.modified = true;
		this.issuer.set (name);
	}

	public void setIssuer (String name)
	{
		this.modified = true;
		// 4: directoryName
		this.issuer.set (4, name);
	}

	public void setSerialNumber (BigInteger sn)
	{
		this.modified = true;
		this.serial = sn;
	}

	public void encode (ASN1Encoder enc)
	throws ASN1Exception
	{
		// Issuer then serial, in the same order that decode reads them.
		int id = enc.encodeSequence ();

		issuer.encode (enc);
		enc.encodeInteger (serial);

		enc.endOf (id);
	}

	public void decode (ASN1Decoder dec)
	throws ASN1Exception
	{
		int id = dec.decodeSequence ();

		issuer.decode (dec);
		serial = dec.decodeInteger ();

		dec.endOf (id);
	}
}
