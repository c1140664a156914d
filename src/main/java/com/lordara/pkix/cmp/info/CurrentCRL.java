package com.lordara.pkix.cmp.info;

import com.lordara.pki.x509.X509CRLImpl;

import java.security.cert.CRLException;
import java.security.cert.X509CRL;

/**
 * General info. type used to carry the current CRL.
 *
 */
public final class CurrentCRL implements InfoTypeAndValueContent
{
	/** OID for CurrentCRL */
	public static final String OID = "1.3.6.1.5.5.7.4.6";

	/**
	 * Holds the caller's CRL object directly; no copy is made.
	 */
	private X509CRL crl;

	/** Creates a CurrentCRL object with provided CRL. */
	public CurrentCRL(X509CRL crl)
	{
		this.crl = crl; 
	}
	
	/**
	 * Creates a CurrentCRL object with provided DER (encoding rule) value.
	 */
	public CurrentCRL(byte[] data) throws CRLException {
		// Parses the DER bytes now, so malformed input fails here with CRLException.
		this.crl = new X509CRLImpl(data);
	}

	/** Returns OID for this type. */
	public String getOID()
	{
		return OID;
	}

	/** Returns the encoding value of this type. */
	public byte[] getEncoded()
	{
		// Null is returned if getEncoded throws, because the exception is swallowed.
		byte[] result = null;
		try
		{
			result = crl.getEncoded();
		}
		catch(Exception e) { }
		return result;
	}
	
	/** Return crl */
	public X509CRL getCRL() {
		return this.crl;
	}
}
