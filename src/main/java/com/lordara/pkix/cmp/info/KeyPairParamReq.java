package com.lordara.pkix.cmp.info;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;

/**
 * General info. type used to request in which signing key pair parameter must be within.
 *
 */
public final class KeyPairParamReq implements InfoTypeAndValueContent
{
	/** OID for KeyPairParamReq */
	public static final String OID = "1.3.6.1.5.5.7.4.10";

	/** RSA(PKCS#1) algorithm OID constant */
	public static final ASN1OID rsa = new ASN1OID("1.2.840.113549.1.1.1");

	/** DSA(FIPS 186-2) algorithm OID constant */
	public static final ASN1OID dsa = new ASN1OID("1.2.840.10040.4.1");

	/** D-H(ANSI X9.42) algorithm OID constant */
	public static final ASN1OID dh = new ASN1OID("1.2.840.10046.2.1");

	/** EC(X9.62) algorithm OID constant */
	public static final ASN1OID ec = new ASN1OID("1.2.840.10045.2.1");

	/** KCDSA(Korea) algorithm OID constant */
	public static final ASN1OID kcdsa = new ASN1OID("1.2.410.200004.1.21");

	// private member fields
	private ASN1OID oid;

	/** Creates a KeyPairParamReq object with provided <code>ASN1OID</code>. */
	public KeyPairParamReq(ASN1OID oid)
	{
		// Holds the caller's ASN1OID directly; a null OID makes getEncoded and the getters fail.
		this.oid = oid; 
	}

	/** Creates a KeyPairParamReq object with provided DER (encoding rule) value. */
	public KeyPairParamReq(byte[] data)
    	throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(data);
		// The value is a bare OBJECT IDENTIFIER, not a full AlgorithmIdentifier.
		oid = dec.decodeObjectIdentifier();
	}

	/** Returns OID for this type. */
	public String getOID()
	{
		return OID;
	}

	/** Returns the encoding value of this type. */
	public byte[] getEncoded()
	{
		// Null is returned if encoding fails, because ASN1Exception is swallowed.
		byte[] result = null;
		try
		{
			DEREncoder enc = new DEREncoder();
			enc.encodeObjectIdentifier(oid);
			result = enc.toByteArray();
		}
		catch(ASN1Exception e) { }
		return result;
	}

	/** Returns the algorithm name specified in this class. */
	public String getAlgName()
	{
		// The name comes from the ASN1OID itself, not from the constants above.
		return oid.getName();
	}

	/** Returns the algorithm OID string specified in this class. */
	public String getAlgOID()
	{
		return oid.get();
	}
}
