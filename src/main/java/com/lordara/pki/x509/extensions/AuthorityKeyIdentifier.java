package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.GeneralNames;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.pki.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * The authority key identifier extension (2.5.29.35):
 * SEQUENCE { keyIdentifier [0] OCTET STRING OPTIONAL,
 * authorityCertIssuer [1] GeneralNames OPTIONAL,
 * authorityCertSerialNumber [2] INTEGER OPTIONAL }, all implicitly tagged.
 */
public class AuthorityKeyIdentifier extends Extension implements SettableExtension
{
	public static final String OID = "2.5.29.35";

	private byte[] kid;
	private GeneralNames issuer;
	private BigInteger serial;

	public AuthorityKeyIdentifier()
	{
		setExtensionID(OID);
	}

	/**
	 * Takes the key identifier from the issuer's public key (the SHA-1 hash of
	 * its subjectPublicKey bits).
	 */
	public AuthorityKeyIdentifier(PublicKey key) throws InvalidKeyException
	{
		this();
		// Only the key identifier is set here; issuer and serial stay null, so only [0] is
		// encoded.
		kid = new PublicKeyInfo(key).getPublicKeyAsIdentifier();
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public AuthorityKeyIdentifier(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public byte[] getKID()
	{
		return kid;
	}

	/**
	 * Sets this identifier from the issuing CA's certificate: the key
	 * identifier is its subject key identifier (or, without one, the hash of
	 * its public key), the issuer and serial number are its own.
	 */
	public void setFromCertificate(X509CertImpl caCert)
	{
		modified = true;
		kid = null;
		try {
			// A subject key identifier in the CA certificate takes precedence over hashing its
			// public key.
			byte[] ski = caCert.getExtensionValue(SubjectKeyIdentifier.OID);
			if (ski != null)
				kid = new SubjectKeyIdentifier(ski).getKID();
			else
				kid = new PublicKeyInfo(caCert.getPublicKey()).getPublicKeyAsIdentifier();
		} catch (Exception e) {
			// Any failure leaves kid null, so the extension is encoded without keyIdentifier and
			// no exception escapes.
			kid = null;
		}
		issuer = new GeneralNames();
		// The CA certificate is named by its own issuer and serial number. The cast fails if
		// getIssuerDN does not return a Name.
		issuer.add(new GeneralName((Name)caCert.getIssuerDN()));
		serial = caCert.getSerialNumber();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		int id = dec.decodeSequence();
		// The fields are reset so that absent ones read as null and nothing is left from an
		// earlier value.
		kid = null;
		issuer = null;
		serial = null;
		// The optional fields are read only in the order [0], [1], [2], each implicitly tagged.
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			kid = dec.decodeOctetString();
		}
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			issuer = new GeneralNames();
			issuer.decode(dec);
		}
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(2))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(2));
			serial = dec.decodeInteger();
		}
		dec.endOf(id);
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequence();
		if (kid != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			enc.encodeOctetString(kid);
		}
		// An empty issuer list is left out, just like a null one.
		if (issuer != null && issuer.size() > 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			issuer.encode(enc);
		}
		if (serial != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(2));
			enc.encodeInteger(serial);
		}
		enc.endOf(id);
		extVal = enc.toByteArray();
	}

	/**
	 * Sets the identifier from the CA certificate given as context; the value
	 * is not used.
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate contextCert)
	{
		// Any other context leaves the extension untouched and reports false; the value string is
		// never read.
		if (!(contextCert instanceof X509CertImpl))
			return false;
		setCritical(critical);
		setFromCertificate((X509CertImpl)contextCert);
		return true;
	}
}
