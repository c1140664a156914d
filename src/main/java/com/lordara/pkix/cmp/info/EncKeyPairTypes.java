package com.lordara.pkix.cmp.info;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;

/**
 * General info. type used to manage what kinds of encryption key pair the CA system supports.
 * <PRE>
 * <CODE>
 *   EncKeyPairTypes   ::= SEQUENCE SIZE (1..MAX) OF AlgorithmIdentifier
 * </CODE>
 * </PRE>
 *
 */
public final class EncKeyPairTypes implements InfoTypeAndValueContent
{
	/** OID for EncKeyPairTypes */
	public static final String OID = "1.3.6.1.5.5.7.4.3";

	// private member fields
	byte[] encoded;
	/**
	 * Flags start false, so a default instance encodes an empty sequence, below the declared
	 * minimum size of 1.
	 */
	boolean flag_RSA;
	boolean flag_EC;
	boolean flag_DH;

	/** Creates a EncKeyPairTypes object with default value. */
	public EncKeyPairTypes()
	{
		// don't set any algorithm
	}

	/** Creates a EncKeyPairTypes object with provided DER (encoding rule) value. */
	public EncKeyPairTypes(byte[] data)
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

	/** Sets RSA key pair is supported by this CA. */
	public void setRSA(boolean value)
	{
		// The setters clear the cached encoding, so changes made after the first getEncoded
		// are encoded.
		flag_RSA = value;
		encoded = null;
	}

	/** Sets EC(Elliptic Curve) key pair is supported by this CA. */
	public void setEC(boolean value)
	{
		flag_EC = value;
		encoded = null;
	}

	/** Sets DH key pair is supported by this CA. */
	public void setDH(boolean value)
	{
		flag_DH = value;
		encoded = null;
	}

	/** Rejects all encryption key pair types. */
	public void clear()
	{
		flag_RSA = false;
		flag_EC = false;
		flag_DH = false;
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
		// Loops while the sequence has elements left.
		while (dec.endOf(seq))
		{
			AlgorithmID aid = new AlgorithmID();
			aid.decode(dec);
		    String algName = aid.getAlgName().toLowerCase();

			// Matches on substrings of the lowercased name, so any name containing "rsa" counts as
			// RSA. Names that match nothing are ignored.
			if (algName.indexOf("rsa") >= 0) // encryption case ?
			{
				flag_RSA = true;
				continue;
			}

			// Checked after "rsa", so a name containing both counts only as RSA.
			if (algName.indexOf("ec") >= 0)
			{
				flag_EC = true;
				continue;
			}

			if (algName.indexOf("dh") >= 0) // agreement case ?
			{
				flag_DH = true;
				continue;
			}
		}
	}

	/**
	 * Always writes the algorithms in the fixed order RSA, EC, DH, whatever order they were
	 * decoded in.
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();

		// RSA
		if (flag_RSA) AlgorithmID.rsaEncryption.encode(enc);

		// EC
		if (flag_EC) AlgorithmID.ecPublicKey.encode(enc);
		
		// DH
		if (flag_DH) AlgorithmID.dhPublicKey.encode(enc);

		enc.endOf(seq);
	}

	/** Returns true if RSA is supported by this CA. */
	public boolean RSA()
	{
		return flag_RSA;
	}

	/** Returns true if EC(Elliptic Curve) is supported by this CA. */
	public boolean EC()
	{
		return flag_EC;
	}

	/** Returns true if DH(Diffie-Hellman) is supported by this CA. */
	public boolean DH()
	{
		return flag_DH;
	}
}
