/*
 * Holds an algorithm identifier: an object identifier plus an optional parameter kept as raw
 * encoded bytes, read and written as a SEQUENCE through the ASN.1 decoder and encoder. Static
 * constants are built once from the name table. Setters mark the cached DER encoding stale so that
 * getEncoded rebuilds it. The shared ASN1Object.mode changes how a null parameter is handled in
 * the constructor, decode, encode and setParameter.
 */
package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;

public class AlgorithmID implements ASN1Type, Cloneable {

	private ASN1OID algorithm;
	private byte[] parameter;
	private byte[] encodedCache;
	/**
	 * When true, no parameter element is written. When false with a null parameter, an ASN.1 NULL
	 * is written instead.
	 */
	private boolean parameterOmitted;
	private boolean encodedStale = true;

	private static final String[] algorithmNames =
		{
			"", "", "", "", "",
			"", "", "", "",
			"", "", "",
			"", "", "",
			"", "", ""
		};

	static public final AlgorithmID rsaEncryption;
	static public final AlgorithmID dsa;
	static public final AlgorithmID dhPublicKey;
	static public final AlgorithmID ecPublicKey;
	static public final AlgorithmID kcdsa1;

	static public final AlgorithmID MD5WithRSA;
	static public final AlgorithmID SHA1WithRSA;
	static public final AlgorithmID SHA256WithRSA;
	static public final AlgorithmID SHA384WithRSA;
	static public final AlgorithmID SHA512WithRSA;
	static public final AlgorithmID SHA1WithDSA;
	static public final AlgorithmID HMACWithSHA1;
	
	static public final AlgorithmID SHA1;
	static public final AlgorithmID SHA256;
	static public final AlgorithmID SHA384;
	static public final AlgorithmID SHA512;
	static public final AlgorithmID MD5;
	static public final AlgorithmID HAS160;

	/**
	 * Each constant takes one entry of the name table. SHA1WithDSA uses the one-argument
	 * constructor, so its parameter is omitted, while the rest pass null and therefore encode a
	 * NULL parameter.
	 */
	static
	{
		rsaEncryption = new AlgorithmID(algorithmNames[4],
				null);
		dsa = new AlgorithmID(algorithmNames[14],
				null);
		dhPublicKey = new AlgorithmID(algorithmNames[9],
				null);
		ecPublicKey = new AlgorithmID(algorithmNames[3],
				null);
		kcdsa1 = new AlgorithmID(algorithmNames[10],
				null);

		MD5WithRSA = new AlgorithmID(algorithmNames[2],
				null);
		SHA1WithRSA = new AlgorithmID(algorithmNames[12],
				null);
		SHA256WithRSA = new AlgorithmID(algorithmNames[1],
				null);
		SHA384WithRSA =	new AlgorithmID(algorithmNames[6],
				null);
		SHA512WithRSA =	new AlgorithmID(algorithmNames[15],
				null);
		SHA1WithDSA = new AlgorithmID(algorithmNames[8]);
		HMACWithSHA1 = new AlgorithmID(algorithmNames[17],
				null);

		SHA1 = new AlgorithmID(algorithmNames[11],
				null);
		SHA256 = new AlgorithmID(algorithmNames[0],
				null);
		SHA384 = new AlgorithmID(algorithmNames[7],
				null);
		SHA512 = new AlgorithmID(algorithmNames[13],
			null);
		MD5 = new AlgorithmID(algorithmNames[5],
					null);
		HAS160 = new AlgorithmID(algorithmNames[16],
					null);
	}


	public AlgorithmID()
	{
		this.algorithm = new ASN1OID();
		this.parameter = null;
		this.parameterOmitted = true;
	}


	
	/**
	 * A non-null parameter is cloned so the caller's array stays separate. A null parameter with
	 * mode 0 returns early, leaving the parameter null but not omitted.
	 */
	public AlgorithmID(ASN1OID algorithm, byte[] parameter)
	{
		this.algorithm = algorithm;
		parameterOmitted = false;
		if (parameter == null)
		{
			this.parameter = null;
			if (ASN1Object.mode == 0)
				return;
		}
		this.parameter = parameter.clone();
	}

	
	public AlgorithmID(String algorithm)
	{
		this.algorithm = new ASN1OID(algorithm);
		this.parameter = null;
		this.parameterOmitted = true;
	}

	
	public AlgorithmID(String algorithm, byte[] parameter)
	{
		this.algorithm = new ASN1OID(algorithm);
		this.parameterOmitted = false;
		if (parameter == null)
		{
			this.parameter = null;
		}
		else
		{
			this.parameter = parameter.clone();
		}
	}
	
	/**
	 * Copies through the setters. The parameter is copied only when it is not omitted, and
	 * setParameter clones it again.
	 */
	public Object clone()
	{
		AlgorithmID copy = new AlgorithmID();
		copy.setAlgorithm(this.algorithm);
		copy.omitParameter(this.parameterOmitted);
		if(!this.parameterOmitted)
			copy.setParameter(this.parameter);
		return copy;
	}
	
	/**
	 * Reads SEQUENCE { OID, optional parameter }. decodeSequence returns an index that
	 * endOf(index) uses to close the sequence, so every path ends with that call.
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception
	{
		int i = ASN1Object.mode;
		int index = decoder.decodeSequence();
		this.algorithm = decoder.decodeObjectIdentifier();
		
		// When nextIsOptional(0) is true, the parameter is marked omitted. In mode 0 the sequence
		// is closed at once.
		if (decoder.nextIsOptional(0))
		{
			this.parameterOmitted = true;
			this.parameter = null;
			if(i == 0)
			{
				decoder.endOf(index);
				return;
			}
		}
		// Tag number 5 is the universal NULL tag. Its element is consumed and the parameter stays
		// null but not omitted, so encode writes a NULL back. Any other tag keeps the element's
		// bytes as the parameter.
		switch (ASN1Tag.getTagNumber(decoder.peekNextTag()))
		{
		case 5:  
			// NULL parameter
			this.parameterOmitted = false;
			this.parameter = null;
			decoder.decodeAnyAsByteArray();
			if (i != 0)
			{
				this.parameterOmitted = false;
				this.parameter = decoder.decodeAnyAsByteArray();
			}
			break;
		default: 
			this.parameterOmitted = false;
			this.parameter = decoder.decodeAnyAsByteArray();
			break;
		}
			
		decoder.endOf(index);
	}


	/**
	 * Writes nothing after the OID when the parameter is omitted, a NULL when the parameter is
	 * null, and otherwise the stored bytes unchanged.
	 */
	public void encode(ASN1Encoder encoder) throws ASN1Exception
	{
		int index = encoder.encodeSequence();
		encoder.encodeObjectIdentifier(this.algorithm);
		if (!this.parameterOmitted)
		{
			if (this.parameter == null)
			{
				encoder.encodeNull();
				if(ASN1Object.mode != 0)
					encoder.encodeAny(this.parameter);
			}
			else
			{
				encoder.encodeAny(this.parameter);
			}
		}
		encoder.endOf(index);
	}


	public String getAlg()
	{
		return this.algorithm.get();
	}

	public String getAlgName()
	{
		return this.algorithm.getName();
	}


	public int getAlgorithmCategory()
	{
		return this.algorithm.getCategory();
	}


	/**
	 * Encodes again only when stale or uncached. An exception is discarded, so the earlier cache
	 * is returned and still marked fresh.
	 */
	public byte[] getEncoded()
	{
		if ((this.encodedStale) || ((this.encodedCache == null)))
		{
			try
			{
				DEREncoder encoder = new DEREncoder();
				encode(encoder);
				this.encodedCache = encoder.toByteArray();
			}
			catch (Exception local) {}
			this.encodedStale = false;
		}
		return this.encodedCache;
	}


	public byte[] getParameter()
	{
		return this.parameter == null ? null
				: this.parameter.clone();
	}


	/**
	 * Returns false both when the parameter is omitted and when it is held as NULL (a null array).
	 */
	public boolean hasParameter()
	{
		return this.parameterOmitted ? false : this.parameter != null;
	}


	public void omitParameter(boolean omit)
	{
		this.parameterOmitted = omit;
		this.encodedStale = true;
	}

	public void setAlgorithm(ASN1OID algorithm)
	{
		this.algorithm.set(algorithm);
		this.encodedStale = true;
	}

	public void setAlgorithm(String algorithm)
	{
		this.algorithm.set(algorithm);
		this.encodedStale = true;
	}

	public void setParameter(byte[] parameter)
	{
		this.parameterOmitted = false;
		if (parameter != null)
		{
			this.parameter = parameter.clone();
			if(ASN1Object.mode != 0)
				this.parameter = null;
		}
		else
		{
			this.parameter = null;
		}
		this.encodedStale = true;
	}

}
