package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.useful.AlgorithmID;

import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

public class Sealer {

	private RecipientInfo recipientInfo;
	private X509Certificate certificate;
	private static final String strings;
	
	static {
		strings = unscramble("");
	}
	
	/**
	 * 생성자.
	 */
	public Sealer() {
		recipientInfo = new RecipientInfo();
		certificate = null;
	}

	/**
	 * 주어진 키를 해당 봉타자의 공개키를 이용해 암호화 하여 저장한다.
	 * 
	 * @param symmetricKey
	 *            대칭 키
	 * @throws PKCS7Exception
	 *             키 암호화에 실패한 경우
	 */
	public void encryptKey(byte[] symmetricKey, String mode)
			throws PKCS7Exception {
		try {
			Cipher cipher = Cipher.getInstance(recipientInfo
					.getKeyEncryptionAlgorithm().getAlgName()
					+ ( mode != null ? mode : ""), strings);
			cipher.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
			recipientInfo.setEncryptedKey(cipher.doFinal(symmetricKey));
		} catch (Exception e) {
			throw new PKCS7Exception( e.toString() );
		}
	}	

	/**
	 * 주어진 키를 해당 봉타자의 공개키를 이용해 암호화 하여 저장한다.
	 * 
	 * @param symmetricKey
	 *            대칭 키
	 * @throws PKCS7Exception
	 *             키 암호화에 실패한 경우
	 */
	public void encryptKey(byte[] symmetricKey) 
	throws PKCS7Exception
	{
		encryptKey( symmetricKey, null );
	}
	
	/**
	 * 해당 봉타자의 RecipientInfo를 반환한다.
	 * 
	 * @return RecipientInfo
	 */
	public RecipientInfo getRecipientInfo() {
		return recipientInfo;
	}

	/**
	 * 해당 봉타자의 인증서를 설정한다.
	 * 
	 * @param cert
	 *            설정할 인증서
	 */
	public void setCertificate(X509Certificate cert) {
		recipientInfo.setIssuerAndSerialNumber(cert);
		recipientInfo.setKeyEncryptionAlgorithm(new AlgorithmID(cert
				.getPublicKey().getAlgorithm(), null));
		certificate = cert;
	}

	/**
	 * 봉타자의 키 암호화 Algorithm를 설정한다.
	 * 
	 * @param algo
	 *            키 암호화 알고리듬
	 */
	public void setKeyEncryptionAlgorithm(AlgorithmID algo) {
		recipientInfo.setKeyEncryptionAlgorithm(algo);
	}

	private static String unscramble(String arg0) {
		char chars[] = arg0.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			switch (i % 5) {
			case 0:
				chars[i] ^= '3';
				break;
			case 1:
				chars[i] ^= 'h';
				break;
			case 2:
				chars[i] ^= 17;
				break;
			case 3:
				chars[i] ^= '(';
				break;
			case 4:
				chars[i] ^= '.';
				break;
			}
		}

		return new String(chars).intern();
	}
}
