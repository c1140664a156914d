package com.lordara.pkix.cmp.info;

import com.lordara.pki.x509.X509CertImpl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * General info. type used to carry the CA's protocol encryption certificate.
 *
 */
public final class CAProtEncCert implements InfoTypeAndValueContent
{
	/** OID for CAProtEncCert */
	public static final String OID = "1.3.6.1.5.5.7.4.1";

	/**
	 * Holds the caller's certificate object directly; no copy is made.
	 */
	private X509Certificate cert;

	/** Creates a CAProtEncCert object with provided certificate. */
	public CAProtEncCert(X509Certificate crt)
	{
		cert = crt;
	}
	
	/**
	 * Creates a CAProtEncCert object with provided DER (encoding rule) value.
	 */
	public CAProtEncCert(byte[] data) throws CertificateException {
		// Parses the DER bytes now, so malformed input fails here with CertificateException.
		this.cert = new X509CertImpl(data);
	}

	/** Returns OID for this type. */
	public String getOID()
	{
		return OID;
	}

	/** Returns the encoding value of this type. */
	public byte[] getEncoded()
	{
		// Null is returned if encoding throws, because the exception is swallowed.
		byte[] result = null;
		try
		{
			result = cert.getEncoded();
		}
		catch(Exception e) { }
		return result;
	}
	
	/** Returns the certificate */
	public X509Certificate getCertificate() {
		return this.cert;
	}
}
