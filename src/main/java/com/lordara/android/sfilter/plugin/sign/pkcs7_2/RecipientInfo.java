/*
 * Holds one PKCS#7 RecipientInfo: a version, the recipient certificate's issuer and serial number,
 * the key-encryption algorithm and the encrypted content key. decode and encode handle these four
 * fields in the same order inside one SEQUENCE, so a change to either method must be made in both.
 * Sealer fills the fields from a certificate and the symmetric key it encrypts.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;

import java.security.cert.X509Certificate;

public class RecipientInfo implements ASN1Type {
	private static final String strings;
	
	static {
		strings = unscramble("");
	}
	
	private IssuerAndSerialNumber issuerAndSerialNumber;
	private AlgorithmID keyEncryptionAlgorithm;
	private byte[] encryptedKey;
	/**
	 * Starts at 0 and takes whatever value decode reads.
	 */
	private int version;

	public RecipientInfo() {
		version = 0;
		issuerAndSerialNumber = new IssuerAndSerialNumber();
		// The default algorithm name comes from the static strings, and setKeyEncryptionAlgorithm
		// can replace it.
		keyEncryptionAlgorithm = new AlgorithmID(strings, null);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int otag = dec.decodeSequence();
		version = dec.decodeIntegerAsInt();
		// Decodes into the existing member objects, so both must be non-null before decode runs.
		issuerAndSerialNumber.decode(dec);
		keyEncryptionAlgorithm.decode(dec);
		encryptedKey = dec.decodeOctetString();
		dec.endOf(otag);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int otag = enc.encodeSequence();
		enc.encodeInteger(version);
		issuerAndSerialNumber.encode(enc);
		keyEncryptionAlgorithm.encode(enc);
		enc.encodeOctetString(encryptedKey);
		enc.endOf(otag);
	}

	public byte[] getEncryptedKey() {
		return encryptedKey;
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public AlgorithmID getKeyEncryptionAlgorithm() {
		return keyEncryptionAlgorithm;
	}

	public void setEncryptedKey(byte[] key) {
		encryptedKey = key;
	}

	public void setIssuerAndSerialNumber(IssuerAndSerialNumber isn) {
		issuerAndSerialNumber = isn;
	}

	public void setIssuerAndSerialNumber(X509Certificate cert) {
		// Changes the current IssuerAndSerialNumber in place, so an object passed to the other
		// setter earlier is changed too.
		issuerAndSerialNumber.set(cert);
	}

	public void setKeyEncryptionAlgorithm(AlgorithmID algo) {
		keyEncryptionAlgorithm = algo;
	}

	/**
	 * XORs each character with one of five constants chosen by its index modulo 5 and interns the
	 * result.
	 */
	private static String unscramble(String arg0) {
		char chars[] = arg0.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 'B';
				break;
			case 1:
				chars[i] ^= '$';
				break;
			case 2:
				chars[i] ^= 'H';
				break;
			case 3:
				chars[i] ^= 28;
				break;
			case 4:
				chars[i] ^= 'L';
				break;
			}
		}

		return new String(chars).intern();
	}
}
