package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * DigestedData type defined in RFC3852.
 *
 */

public class DigestedData implements PKCS7Type {

	private static final String algorithmName;

	static {
			char c[] = "".toCharArray();
			for(int i = 0, len = c.length, cu = 0; len > cu; i++) {
				   switch(i % 5) {
						case 0:
							   c[i] = (char)(c[i] ^ '|');
							   break;
						case 1:
							   c[i] = (char)(c[i] ^ 'x');
							   break;
						case 2:
							   c[i] = (char)(c[i] ^ '1');
							   break;
						case 3:
							   c[i] = (char)(c[i] ^ '2');
							   break;
						default:
							   c[i] = (char)(c[i] ^ ',');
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

	//	DigestedData ::= SEQUENCE {
//		version CMSVersion,
//		digestAlgorithm DigestAlgorithmIdentifier,
//		encapContentInfo EncapsulatedContentInfo,
//		digest Digest }
//
//		Digest ::= OCTET STRING

	private int version = 0;
	private AlgorithmID digestAlgorithm = new AlgorithmID(algorithmName);
	private ContentInfo contentInfo = new ContentInfo();
	private byte digest[];


	private int derHeaderLength(byte []bData ) {
		int			iRet = 0;

		if ( bData[1] == 0x80 )
			iRet = 2;
		else if ( (bData[1] & 0x80) == 0 )
			iRet = 2;
		else
			iRet = (bData[1] & 0x7f) + 2;

		return iRet;
	}



	public boolean checkDigest(PKCS7Type contentType) throws PKCS7Exception {

		try {
			DEREncoder enc = new DEREncoder();
			contentType.encode(enc);
			byte[] out = enc.toByteArray();

			int	iLen = derHeaderLength(out);
			MessageDigest md = MessageDigest.getInstance(digestAlgorithm.getAlgName());

			md.update(out, iLen, out.length-iLen);
			byte[] cmp = md.digest();
			return MessageDigest.isEqual(cmp, digest);

		} catch (NoSuchAlgorithmException nsae) {
			throw new PKCS7Exception(nsae.toString());
		} catch (Exception e) {
			throw new PKCS7Exception(e.toString());
		}
	}


	/**
	 * Decodes the DigestedData type.
	 * @param dec Decoder to decode
	 * @throws ASN1Exception
	 *                  Throws when an error occurs
	 */
	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception {

		int tmpSeqPos = dec.decodeSequence();

		version = dec.decodeIntegerAsInt();
		digestAlgorithm.decode(dec);
		contentInfo.decode(dec);
		digest = dec.decodeOctetString();

		dec.endOf(tmpSeqPos);
	}

	public void digest() throws PKCS7Exception {

		try {
			DEREncoder enc = new DEREncoder();
			contentInfo.getContent().encode(enc);
			byte[] out = enc.toByteArray();
			int	iLen = derHeaderLength(out);
			MessageDigest md = MessageDigest.getInstance(digestAlgorithm.getAlgName());

			md.update(out, iLen, out.length-iLen);
			digest = md.digest();

		} catch (NoSuchAlgorithmException nsae) {
			throw new PKCS7Exception(nsae.toString());
		} catch (Exception e) {
			throw new PKCS7Exception(e.toString());
		}
	}

	/**
	 * Encodes the DigestedData.
	 * @param enc Encoder to encode
	 * @throws ASN1Exception
	 *                  Throws when an error occurs
	 */
	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception {

		int tmpSeqPos = enc.encodeSequence(true);
		enc.encodeInteger(version);
		digestAlgorithm.encode(enc);
		contentInfo.encode(enc);
		enc.encodeOctetString(digest);
		enc.endOf(tmpSeqPos);
	}

	/**
	 * Gets content.
	 * @return content
	 */
	@Override
	public PKCS7Type getContent() {
		return contentInfo.getContent();
	}

	/**
	 * Gets the content type of the DigestedData type.
	 * @return the content type
	 */
	@Override
	public ASN1OID getContentType() {
		return contentInfo.getContentType();
	}
	/**
	 * Gets digest data.
	 * @return digest An Object to get
	 */
	public byte[] getDigest() {
		return digest;
	}

	/**
	 * Gets the ASN.1 Object ID of DigestedData.
	 * @return ASN.1 Object ID
	 */
	@Override
	public ASN1OID getType() {
		return PKCS7Factory.digestedData;
	}

	/**
	 * Sets content and content type.
	 * @param content Content to set
	 */
	@Override
	public void setContent(PKCS7Type content) {
		contentInfo.setContent(content);
	}

	/**
	 * Sets digest with the given value.
	 * @param digest An object to set digest
	 */
	public void setDigest(byte[] digest) {
		this.digest = digest;
	}

	/**
	 * Sets digest algorithm with the given algorithm.
	 * @param algo DigestAlgorithmIdentifier object to set
	 */
	public void setDigestAlgorithm(AlgorithmID algo) {
		this.digestAlgorithm = algo;
	}

	public void setDigestAlgorithm(String algo) {
		this.digestAlgorithm.setAlgorithm(algo);
	}


}
