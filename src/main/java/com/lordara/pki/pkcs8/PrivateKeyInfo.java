package com.lordara.pki.pkcs8;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Attribute;
import com.lordara.pki.asn1.useful.Attributes;

import java.io.InputStream;
import java.security.PrivateKey;

/**
 *  This class is used for encoding/decoding PrivateKeyInfo.
 *  This is implemented according to PKCS#8.
 */
public class PrivateKeyInfo extends ASN1Object
{
	/**
	 * PKCS#8 version; set to 0 when built here and taken as is from decoded input.
	 */
	private int version;
	private AlgorithmID privateKeyAlgorithm = new AlgorithmID();
	private byte[] privateKey;
	private Attributes attrs = new Attributes();

	/**
	 *  Constructs an empty PrivateKeyInfo.
	 */
	public PrivateKeyInfo()
	{
		version = 0;
		privateKey = null;
	}

	/**
	 *  Reads data from the input stream.
	 *  The DER format binary data is assumed.
	 *  @param inStream  The InputStream contains PrivateKeyInfo.
	 *  @exception  ASN1Exception  if data is invalid.
	 */
	public PrivateKeyInfo(InputStream inStream) throws ASN1Exception
	{
		BERDecoder dec = new BERDecoder(inStream);
		decode(dec);
		modified = true;
	}

	/**
	 *  Constructs PrivateKeyInfo instance from a PrivateKey interface.
	 *  @param pkey the private key.
	 */
	public PrivateKeyInfo(PrivateKey pkey) throws ASN1Exception
	{
		version = 0;
		// The key's getEncoded() form is a whole PrivateKeyInfo: its fields are read from it.
		decode(new BERDecoder(pkey.getEncoded()));
	}

	/**
	 *  Reads data from the byte array.
	 *  The DER format binary data is assumed.
	 *  @param data The byte array contains PrivateKeyInfo.
	 */
	public PrivateKeyInfo(byte[] data) throws ASN1Exception
	{
		BERDecoder dec = new BERDecoder(data);
		decode(dec);
		encoded = (byte[]) data.clone();
		modified = false;
	}

	/**
	 *  Returns the algorithm field.
	 *  @return the algorithm field.
	 */
	public String getAlgorithm()
	{
		return privateKeyAlgorithm.getAlg();
	}

	/**
	 *  Returns the parameters field.
	 *  @return the parameters field.
	 */
	public byte[] getParameters()
	{
		return privateKeyAlgorithm.getParameter();
	}

	/**
	 *  Returns the privateKey field.
	 *  @return the privateKey field.
	 */
	public byte[] getPrivateKey()
	{
		// Returns a copy so callers cannot change the stored key bytes; this throws if privateKey
		// is null, as after the no-argument constructor.
		return (byte[]) privateKey.clone();
	}

	/**
	 *  Sets the version field.
	 *  @param value  the version field of PrivateKeyInfo.
	 */
	public void setVersion(int value)
	{
		modified = true;
		version = value;
	}

	/**
	 *  Sets the privateKeyAlgorithm field.
	 *  @param id the AlgorithmID of privateKeyAlgorithm field of PrivateKeyInfo.
	 */
	public void setPrivateKeyAlgorithm(AlgorithmID id)
	{
		modified = true;
		// Cloned so later changes to the caller's AlgorithmID do not reach this object.
		privateKeyAlgorithm = (AlgorithmID) id.clone();
	}

	/**
	 *  Gets the attribute corresponding to oid field.
	 *  @param oid an attribute oid.
	 *  @return the attribute object.
	 */
	public Attribute getAttribute(String oid)
	{
		return attrs.get(oid);
	}

	/**
	 *  Adds the attribute.
	 *  @param at the attribute.
	 */
	public void addAttribute(Attribute at)
	{
		modified = true;
		attrs.add(at);
	}

	/**
	 *  Sets the attributes field.
	 *  @param attrs  the attributes.
	 */
	public void setAttributes(Attributes attrs)
	{
		modified = true;
		this.attrs = attrs;
	}

	/**
	 *  Returns the attributes field.
	 *  @return the attributes field.
	 */
	public Attributes getAttributes()
	{
		return attrs;
	}

	/**
	 *  Sets the privateKey field.
	 *  @param value  the privateKey field of PrivateKeyInfo.
	 */
	public void setPrivateKey(byte[] value)
	{
		modified = true;
		privateKey = (byte[]) value.clone();
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int id = dec.decodeSequence();
		version = dec.decodeIntegerAsInt();
		privateKeyAlgorithm.decode(dec);
		privateKey = dec.decodeOctetString();

		// Attributes are the optional [0] IMPLICIT field after the key; they are decoded only when
		// that tag is present.
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(0)))
		{
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			attrs.decode(dec);
		}
		dec.endOf(id);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int id = enc.encodeSequence();
		enc.encodeInteger(version);
		privateKeyAlgorithm.encode(enc);
		enc.encodeOctetString(privateKey);
		// Empty attributes are left out entirely rather than written as an empty [0] set, which
		// matches the optional reading in decode().
		if (attrs.size() > 0)
		{
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			attrs.encode(enc);
		}
		enc.endOf(id);
	}

	/**
	 * Zeroes the cached encoding, which holds the key material, once the object is collected;
	 * privateKey itself is not cleared.
	 */
	protected void finalize() throws Throwable
	{
		if (encoded != null)
		{
			for (int i = 0; i < encoded.length; i++)
				encoded[i] = 0;
		}
	}
}
