package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.AlgorithmID;

/**
 * DigestInfo type defined in RFC3852.
 *
 */
public class DigestInfo implements ASN1Type {

	private static final String algorithmName;

    static {
        char c[] = "".toCharArray();
        for(int i = 0, len = c.length, cu = 0; len > cu; i++) {
            switch(i % 5) {
                case 0:
                    c[i] = (char)(c[i] ^ '_');
                    break;
                case 1:
                    c[i] = (char)(c[i] ^ '\023');
                    break;
                case 2:
                    c[i] = (char)(c[i] ^ '\037');
                    break;
                case 3:
                    c[i] = (char)(c[i] ^ '/');
                    break;
                default:
                    c[i] = (char)(c[i] ^ '!');
                    break;
            }
            cu++;
            if(len == 0) {
                cu = len;
                i = cu;
            }
        }

        algorithmName = (new String(c)).intern();
    }

	//	DigestInfo ::= SEQUENCE {
//		digestAlgorithm AlgorithmID,
//		digest Digest }
//
//		Digest ::= OCTET STRING

	private AlgorithmID digestAlgorithm = new AlgorithmID(algorithmName);
	private byte[] digest;

	/**
	 * Decodes the DigestInfo type.
	 * @param dec Decoder to decode
	 * @throws ASN1Exception
	 *                  Throws when an error occurs
	 */
	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception {

		int tmpSeqPos = dec.decodeSequence();

		digestAlgorithm.decode(dec);
		digest = dec.decodeOctetString();

		dec.endOf(tmpSeqPos);
	}

	/**
	 * Encodes the DigestInfo.
	 * @param enc Encoder to encode
	 * @throws ASN1Exception
	 *                  Throws when an error occurs
	 */
	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception {

		int tmpSeqPos = enc.encodeSequence();

		digestAlgorithm.encode(enc);
		enc.encodeOctetString(digest);

		enc.endOf(tmpSeqPos);
	}

	/**
	 * Gets digest.
	 * @return digest A value to get
	 */
	public byte[] getDigest() {
		return digest;
	}

	/**
	 * Sets digest with the given value
	 * @param digest digest A value to set
	 */
	public void setDigest(byte[] digest) {
		this.digest = digest;
	}

	/**
	 * Sets Digest Algorithm with the given value.
	 * @param algo Algorithm to set
	 */
	public void setDigestAlgorithm(AlgorithmID algo) {
		this.digestAlgorithm = algo;
	}

	public void setDigestAlgorithm(String algo) {
		this.digestAlgorithm.setAlgorithm(algo);
	}




}
