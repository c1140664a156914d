package com.lordara.pkix.cmp.info;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;

/**
 * General info. type used to indicate the CA's preferred symmetric encryption algorithm.
 * If using the AlgId object or OID of it, must refer to
 * <code>com.lordara.pki.asn1.useful.AlgorithmID</code> object.
 * <PRE>
 * <CODE>
 *   PreferredSymmAlg   ::=   AlgId
 *
 *   AlgId ::= RFC 2459's AlgorithmIdentifier
 * </CODE>
 * </PRE>
 *
 */
public final class PreferredSymmAlg implements InfoTypeAndValueContent
{
	/** OID for PreferredSymmAlg */
	public static final String OID = "1.3.6.1.5.5.7.4.4";

	// private member fields
	private AlgorithmID algId;

	/** Creates a PreferredSymmAlg object with default value. */
	public PreferredSymmAlg()
	{
		algId = new AlgorithmID ();
	}

	/** Creates a PreferredSymmAlg object with provided <code>AlgorithmID</code>. */
	public PreferredSymmAlg(AlgorithmID algorithm)
	{
		// Clones the argument so later changes to the caller's AlgorithmID are not seen here.
		algId = (AlgorithmID) algorithm.clone ();
	}

	/** Creates a PreferredSymmAlg object with provided DER (encoding rule) value. */
	public PreferredSymmAlg(byte[] data)
    	throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(data);
		algId = new AlgorithmID ();
		// Decodes only the first AlgorithmIdentifier; any bytes after it are not checked.
		algId.decode(dec);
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
			algId.encode(enc);
			result = enc.toByteArray();
		}
		catch(ASN1Exception e) { }
		return result;
	}
	
	/**
 	 * Gets the name of the algorithm for this <code>AlgorithmIdentifier</code>.
	 *
	 * @return String name of the algorithm.
	 */
	public String getAlgName()
	{
		// The getters and setters pass straight through to the single AlgorithmID held here.
		return algId.getAlgName();
	}
	
	/**
	 * Gets the algorithm OID for this <code>AlgorithmIdentifier</code>.
	 *
	 * @return String algorithm OID as a string.
	 */
	public String getAlg()
	{
		return algId.getAlg();
	}
	
	/**
	 * Gets the parameters for this <code>AlgorithmIdentifier</code>.
	 *
	 * @return byte[] parameters.
	 */
	public byte[] getParameter()
	{
		return algId.getParameter();
	}

	/**
	 * Sets the algorithm for this <code>AlgorithmIdentifier</code> using a string.
	 *
	 * @param algorithm  algorithm for this object.
	 */
	public void setAlgorithm(String algorithm)
	{
		algId.setAlgorithm(algorithm);
	}

	/**
	 * Sets the algorithm for this <code>AlgorithmIdentifier</code> using a <code>ASN1OID</code>.
	 *
	 * @param oid  algorithm OID object for this
	 *             <code>AlgorithmIdentifier</code>.
	 */
	public void setAlgorithm(ASN1OID oid)
	{
		algId.setAlgorithm(oid);
	}


	/**
	 * Sets the <code>AlgorithmIdentifier</code> parameter for this
	 <code>AlgorithmIdentifier</code>.
	 *
	 * @param parameter  parameter for this <code>AlgorithmIdentifier</code>.
	 */
	public void setParameter(byte[] parameter)
	{
		algId.setParameter(parameter);
	}
}
