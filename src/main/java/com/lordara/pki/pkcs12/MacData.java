/*
 * Holds and converts PKCS#12 MAC data: a SEQUENCE of a digest-info SEQUENCE (algorithm and digest
 * value), the salt octet string and the iteration count. Setters store the given arrays by
 * reference, and encode always writes the count, even when it equals the default.
 */
package com.lordara.pki.pkcs12;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.AlgorithmID;

public class MacData implements ASN1Type {
	private byte[] digest;
	private byte[] salt;
	private int iteration; //default = 1
	private AlgorithmID digestAlg;

	public MacData() {
		// Starts at 1, the default used when no count is set.
		iteration = 1;
		digestAlg = new AlgorithmID();
	}

	public void setAlgorithm(String alg) {
		digestAlg.setAlgorithm(alg);
	}

	public String getAlgorithm() {
		return digestAlg.getAlgName();
	}

	public void setDigest(byte[] digest) {
		this.digest = digest;
	}

	public byte[] getDigest() {
		return digest;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public byte[] getSalt() {
		return salt;
	}

	public void setIteration(int iteration) {
		this.iteration = iteration;
	}

	public int getIteration() {
		return iteration;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequence();
		// The algorithm and digest share an inner SEQUENCE, which must be closed with endOf before
		// the salt is written or read.
		int id2 = enc.encodeSequence();
		digestAlg.encode(enc);
		enc.encodeOctetString(digest);
		enc.endOf(id2);
		enc.encodeOctetString(salt);
		enc.encodeInteger(iteration);
		enc.endOf(id);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int id = dec.decodeSequence();
		int id2 = dec.decodeSequence();
		digestAlg.decode(dec);
		digest = dec.decodeOctetString();
		dec.endOf(id2);
		salt = dec.decodeOctetString();

		// iterations is an optional INTEGER (tag 2) defaulting to 1
		if (dec.nextIsDefault(ASN1Tag.INTEGER)) iteration = 1;
		else iteration = dec.decodeIntegerAsInt();
		dec.endOf(id);
	}
}
