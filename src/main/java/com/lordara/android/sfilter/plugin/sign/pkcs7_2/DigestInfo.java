/*
 * Pairs a digest algorithm identifier with the digest bytes, read and written as a SEQUENCE of
 * AlgorithmID then OCTET STRING. decode fills the AlgorithmID made in the constructor in place.
 * setDigestAlgorithm(AlgorithmID) replaces that object, while setDigestAlgorithm(String) changes
 * the current one.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.AlgorithmID;

public class DigestInfo implements ASN1Type {

	private static final String algorithmName = "".intern();
	
	private AlgorithmID digestAlgorithm;
	private byte[] digest;

	public DigestInfo() {
		digestAlgorithm = new AlgorithmID( algorithmName );
	}

	public void decode( ASN1Decoder decoder ) throws ASN1Exception {

		int sequence = decoder.decodeSequence();

		// The algorithm comes before the digest, matching the order that encode writes.
		this.digestAlgorithm.decode( decoder );
		this.digest = decoder.decodeOctetString();

		decoder.endOf( sequence );

	}

	public void encode( ASN1Encoder encoder ) throws ASN1Exception {

		int seq = encoder.encodeSequence();

		this.digestAlgorithm.encode( encoder );
		encoder.encodeOctetString( this.digest );

		encoder.endOf( seq );

	}

	public byte[] getDigest() {
		return( this.digest );
	}

	public void setDigest( byte[] digest ) {
		this.digest = digest;
	}

	public void setDigestAlgorithm( AlgorithmID digestAlgorithm ) {
		this.digestAlgorithm = digestAlgorithm;
	}

	/**
	 * Changes the current AlgorithmID object, so an instance passed earlier to the other overload
	 * is changed as well.
	 */
	public void setDigestAlgorithm( String algorithm ) {
		this.digestAlgorithm.setAlgorithm( algorithm );
	}

}
