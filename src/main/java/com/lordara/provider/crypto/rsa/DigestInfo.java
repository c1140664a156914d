/*
 * Holds a digest algorithm identifier and digest bytes, and converts them to and from a DER
 * SEQUENCE of an AlgorithmID followed by an OCTET STRING. The fields are set either through the
 * setters or by decoding, and encode writes them in the same order that decode reads them.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;

public
class DigestInfo extends ASN1Object {

	// instance variable

	private AlgorithmID algorithmId;
	/**
	 * Null until it is set; setDigest keeps the caller's array rather than a copy.
	 */
	private byte[] digestValue;
	
	
	//constructors

	public
	DigestInfo() {
		algorithmId = new AlgorithmID();
		digestValue = null;
	}

	public
	DigestInfo(String digestAlg, byte[] digestValue) {
		algorithmId = new AlgorithmID();
		this.digestValue = null;
		
		setDigestAlgorithm(digestAlg);
		setDigest(digestValue);
	}

	public
	DigestInfo(byte[] encoded) throws ASN1Exception {
		algorithmId = new AlgorithmID();
		digestValue = null;
		
		ASN1Decoder decoder = new DERDecoder(encoded);
		decode(decoder);

		// A copy of the input goes into the inherited encoded field, and modified is cleared,
		// which marks the decoded fields as matching those bytes.
		this.encoded = (byte[])encoded.clone();
		modified = false;
	}

	
	//override method
	
	@Override
	public void
	decode(ASN1Decoder decoder) throws ASN1Exception {
		// The tag returned here is passed to endOf so that the same SEQUENCE is closed after both
		// fields are read.
		int tag = decoder.decodeSequence();
		algorithmId.decode(decoder);
		digestValue = decoder.decodeOctetString();
		decoder.endOf(tag);
	}
	
	@Override
	public void
	encode(ASN1Encoder encoder) throws ASN1Exception {
		int tag = encoder.encodeSequence();
		algorithmId.encode(encoder);
		encoder.encodeOctetString(digestValue);
		encoder.endOf(tag);
	}
	
	// getter

	public byte[]
	getDigest() {
		return digestValue;
	}
	
	public String
	getDigestAlgorithm() {
		return algorithmId.getAlgName();
	}

	@Override
	public byte[]
	getEncoded() {
		// Any exception from the base encoding is caught and dropped, so the caller gets null
		// instead of an exception.
		byte[] ret = null;
		try {
			ret = super.getEncoded();
		}
		catch(Exception e) {}
		return ret;
	}


	//setter
	
	public void
	setDigest(byte[] digest) {
		modified = true;
		digestValue = digest;
	}


	public void
	setDigestAlgorithm(String digestAlg) {
		algorithmId.setAlgorithm(digestAlg);
		algorithmId.setParameter(null);
		algorithmId.omitParameter(false);
	}

}
