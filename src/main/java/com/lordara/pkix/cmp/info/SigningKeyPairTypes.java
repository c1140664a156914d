package com.lordara.pkix.cmp.info;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;

/**
 * General info. type used to manage what kinds of signing key pair the CA system supports.
 * <PRE>
 * <CODE>
 *   SigningKeyPairTypes   ::= SEQUENCE SIZE (1..MAX) OF AlgorithmIdentifier
 * </CODE>
 * </PRE>
 *
 */
public final class SigningKeyPairTypes implements InfoTypeAndValueContent
{
	/** OID for SigningKeyPairTypes */
	public static final String OID = "1.3.6.1.5.5.7.4.2";

	// private member fields
	byte[] encoded;
	/**
	 * Flags start false, so a default instance encodes an empty sequence, below the declared
	 * minimum size of 1.
	 */
	boolean flag_RSA;
	boolean flag_DSA;
	boolean flag_EC;
	boolean flag_KCDSA;

	/** Creates a SigningKeyPairTypes object with default value. */
	public SigningKeyPairTypes()
	{
		// don't set any algorithm
	}

	/** Creates a SigningKeyPairTypes object with provided DER (encoding rule) value. */
	public SigningKeyPairTypes(byte[] data)
    	throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(data);
		decode(dec);
		// Keeps a copy of the input bytes so getEncoded returns them exactly as received.
		this.encoded = (byte[]) data.clone();
	}

	/** Returns OID for this type. */
	public String getOID()
	{
		return OID;
	}

	/** Enable or disable RSA key pair is supported by this CA. */
	public void setRSA(boolean value)
	{
		// The setters and clear reset the cached encoding, so changes made after the first
		// getEncoded are encoded.
		flag_RSA = value;
		encoded = null;
	}

	/** Enable or disable DSA key pair is supported by this CA. */
	public void setDSA(boolean value)
	{
		flag_DSA = value;
		encoded = null;
	}

	/** Enable or disable EC(Elliptic Curve) key pair is supported by this CA. */
	public void setEC(boolean value)
	{
		flag_EC = value;
		encoded = null;
	}

	/** Enable or disable KCDSA key pair is supported by this CA. */
	public void setKCDSA(boolean value)
	{
		flag_KCDSA = value;
		encoded = null;
	}

	/** Rejects all signing key pair. */
	public void clear()
	{
		flag_RSA = false;
		flag_DSA = false;
		flag_EC = false;
		flag_KCDSA = false;
		encoded = null;
	}

	/** Returns the encoding value of this type. */
	public byte[] getEncoded()
	{
		byte[] result = null;
		try
		{
			// Encodes once and caches the result; the same array is returned to every caller.
			if (encoded == null)
			{
				DEREncoder enc = new DEREncoder();
				encode(enc);
				encoded = enc.toByteArray();
			}
			result = encoded;
		}
		catch(Exception e) { }
		return result;
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int seq = dec.decodeSequence();
		while (dec.endOf(seq))
		{
			AlgorithmID aid = new AlgorithmID();
			aid.decode(dec);
		    String algName = aid.getAlgName().toLowerCase();

			// Matches on substrings of the lowercased name, so any name containing "rsa" counts as
			// RSA. Names that match nothing are ignored.
			if (algName.indexOf("rsa") >= 0) // RSA case ?
			{
				flag_RSA = true;
				continue;
			}

			// Must come before the "dsa" test, because "kcdsa" contains "dsa" and would otherwise
			// set the DSA flag.
			if (algName.indexOf("kcdsa") >= 0) // KCDSA case ?
			{
				flag_KCDSA = true;
				continue;
			}
			
			if (algName.indexOf("dsa") >= 0) // DSA case ?
			{
				flag_DSA = true;
				continue;
			}

			// Checked last, so a name matching an earlier test never counts as EC.
			if (algName.indexOf("ec") >= 0) // EC case ?
			{
				flag_EC = true;
				continue;
			}
		}
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();
		// Always writes the algorithms in the fixed order RSA, DSA, EC, KCDSA.
		if (flag_RSA) AlgorithmID.rsaEncryption.encode(enc);
		if (flag_DSA) AlgorithmID.dsa.encode(enc);
		if (flag_EC) AlgorithmID.ecPublicKey.encode(enc);
		if (flag_KCDSA) AlgorithmID.kcdsa1.encode(enc);
		enc.endOf(seq);
	}

	/** Returns true if RSA is supported by this CA. */
	public boolean RSA()
	{
		return flag_RSA;
	}

	/** Returns true if DSA is supported by this CA. */
	public boolean DSA()
	{
		return flag_DSA;
	}

	/** Returns true if EC (Elliptic Curve) is supported by this CA. */
	public boolean EC()
	{
		return flag_EC;
	}

	/** Returns true if KCDSA is supported by this CA. */
	public boolean KCDSA()
	{
		return flag_KCDSA;
	}
}
