/*
 * Holds a hash algorithm and a value computed by hashing the DER encoding of a HashContent twice
 * with that algorithm. encode writes SEQUENCE { algorithm, [0] EXPLICIT OCTET STRING }, and decode
 * reads the same elements in the same order. The value must be set before encoding.
 */
package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VID implements ASN1Type
{

	private static int      HASH_COUNT          = 2;
	/**
	 * Used by makeVID when the algorithm field is null.
	 */
	private static AlgorithmID  DEFAULT_HASH_ALG    = AlgorithmID.SHA1;

	private AlgorithmID     hashAlg = new AlgorithmID();
	private byte[]         vid;

	public VID()
	{
	}

	public VID(AlgorithmID hashAlg)
	{
		this.hashAlg = hashAlg;
	}

	public VID(String alg)
	{
		hashAlg = new AlgorithmID(alg);
	}

	/**
	 * VID as a DER encoded byte array
	 */

	public VID(byte[] encoded) throws ASN1Exception
	{
		ASN1Decoder dec = new DERDecoder(encoded);
		this.decode(dec);
	}

	// Encodes the object using the specified encoder
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int tag = 0;
		int explicitTag = 0;

		tag = enc.encodeSequence();
		hashAlg.encode(enc);

		explicitTag = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
		// vid must already be set by decoding, set or setVID.
		enc.encodeOctetString(vid, 0, vid.length);
		enc.endOf(explicitTag);

		enc.endOf(tag);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int tag = 0;
		int explicitTag = 0;

		tag = dec.decodeSequence();
		hashAlg.decode(dec);
		
		explicitTag = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
		vid = dec.decodeOctetString();
		dec.endOf(explicitTag);

		dec.endOf(tag);
	}

	public byte[] getEncoded() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();

		encode(enc);
		return enc.toByteArray();
	}

	public AlgorithmID getHashAlg() {
		return hashAlg;
	}

	public byte[] getVID() {
		// A copy is returned so callers cannot change the stored value.
		return vid != null ? (byte[])vid.clone() : null;
	}

	private void makeVID(HashContent content)
	throws NoSuchAlgorithmException, DigestException, ASN1Exception
	{
		if (hashAlg == null)
			hashAlg = DEFAULT_HASH_ALG;
		MessageDigest md = MessageDigest.getInstance(hashAlg.getAlgName());
		// digest resets the MessageDigest, so the second call hashes only the first result: vid =
		// H(H(encoded content)).
		byte[] workBuffer = md.digest(content.getEncoded());

		vid = md.digest(workBuffer);
	}

	public void set(AlgorithmID hashAlg, HashContent content)
	throws NoSuchAlgorithmException, DigestException, ASN1Exception
	{
		this.hashAlg = hashAlg;
		this.makeVID(content);
	}

	public void set(String alg, HashContent content)
	throws NoSuchAlgorithmException, DigestException, ASN1Exception
	{
		// The new AlgorithmID is stored before the delegate call, which stores it again and
		// computes the value.
		this.hashAlg = new AlgorithmID(alg);
		set(hashAlg, content);
	}

	public void setHashAlg(AlgorithmID hashAlg) {
		this.hashAlg = hashAlg;
	}

	public void setHashAlg(String alg) {
		this.hashAlg = new AlgorithmID(alg);
	}

	public void setVID(HashContent content)
	throws NoSuchAlgorithmException, DigestException, ASN1Exception
	{
		makeVID(content);
	}
}
