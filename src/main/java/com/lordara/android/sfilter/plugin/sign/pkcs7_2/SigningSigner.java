package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Attribute;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Fills in and signs a SignerInfo:
 *
 * SignerInfo ::= SEQUENCE {
 * 	version					INTEGER,
 * 	issuerAndSerialNumber	IssuerAndSerialNumber,
 * 	digestAlgorithm			AlgorithmIdentifier,
 * 	authenticatedAttributes
 * 		[0] IMPLICIT Attributes OPTIONAL,
 * 	digestEncryptionAlgorithm
 * 							AlgorithmIdentifier,
 * 	encryptedDigest			OCTET STRING,
 * 	unauthenticatedAttributes
 * 		[1] IMPLICIT Attributes OPTIONAL
 * } 
 */
public class SigningSigner {

	private final static String[] strings = decodeStrings(new String[] {
		"","",""	
	}); 

	private final boolean legacyMode = false;

	private ASN1OID contentType;
	private X509Certificate certificate;
	private PrivateKey privateKey;
	private SignerInfo signerInfo;

	/**
	 * Decodes the stored strings; each char is XORed with a repeating five-value key.
	 */
	private static String[] decodeStrings(String[] encoded) {
		final int[] key = {125, 22, 66, 28, 46};
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++)
				chars[j] = (char) (chars[j] ^ key[j % 5]);
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}

	public SigningSigner() {
		signerInfo = new SignerInfo();
		contentType = new ASN1OID();
		privateKey = null;
	}


	/**
	 * authenticatedAttributes에 Attribute를 추가합니다.
	 * @param attr
	 */
	public void addAuthenticatedAttribute(Attribute attr) {
		signerInfo.addAuthenticatedAttribute(attr);
	}


	/**
	 * unauthenticatedAttributes에 Attribute 를 추가합니다.
	 * @param attr Attribute
	 */
	public void addUnauthenticatedAttribute(Attribute attr) {
		signerInfo.addUnauthenticatedAttribute(attr);
	}

	/**
	 * signedData에 서명한 뒤 비밀키로 암호화합니다.
	 * 결과는 SignerInfo의 encryptedDigest에 설정됩니다.
	 * signedData는 서명을 하기위한 해쉬 데이터입니다.
	 * @param signedData	data 
 	 * @param sk			secretkey
 	 * @param algId			algorithm module id
	 * @exception PKCS7Exception	if signing fails
	 */
	public void encryptAndSign(byte[] signedData,
							   SecretKey sk,
							   AlgorithmID algId
	) throws PKCS7Exception
	{
		final boolean legacyModeFlag100 = PKCS7Exception.flowFlag;
		try{
			final byte[] prefixedSignedData = new byte[prefix.length + signedData.length];
			System.arraycopy(prefix, 0, prefixedSignedData, 0, prefix.length);
			System.arraycopy(signedData, 0, prefixedSignedData, prefix.length, signedData.length);

			final byte[] encryptedData;
			if (!signerInfo.hasAuthenticatedAttributes()) {
				final Cipher firstCipher = Cipher.getInstance(strings[1],strings[0]);
				firstCipher.init(Cipher.ENCRYPT_MODE, privateKey);
				final byte[] firstCipherEncryptedData = firstCipher.doFinal(prefixedSignedData);
	
				final Cipher aesCipher = Cipher.getInstance(algId.getAlgName());
				if(algId.getParameter() != null){
					byte[] iv = (new DERDecoder(algId.getParameter())).decodeOctetString();
					aesCipher.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec(iv));
					if (legacyModeFlag100) aesCipher.init(Cipher.ENCRYPT_MODE, sk);
				} else {
					aesCipher.init(Cipher.ENCRYPT_MODE, sk);
				}
				encryptedData = aesCipher.doFinal(firstCipherEncryptedData);
			} else {

				signerInfo.setAttrContentType(contentType);
				signerInfo.setAttrMessageDigest(signedData);
				final Cipher firstCipher = Cipher.getInstance(strings[1],strings[0]);
				firstCipher.init(Cipher.ENCRYPT_MODE, privateKey);
				final byte[] firstCipherEncryptedData = firstCipher.doFinal(signerInfo.getDERAuthAttrs());
	
				final Cipher aesCipher = Cipher.getInstance(algId.getAlgName());
				if(algId.getParameter() != null){
					byte[] iv = (new DERDecoder(algId.getParameter())).decodeOctetString();
					aesCipher.init(Cipher.ENCRYPT_MODE, sk,new IvParameterSpec(iv));
					if (legacyModeFlag100) aesCipher.init(Cipher.ENCRYPT_MODE, sk);
				} else{
					aesCipher.init(Cipher.ENCRYPT_MODE, sk);
				}
				encryptedData = aesCipher.doFinal(firstCipherEncryptedData);
			}
			this.signerInfo.setEncryptedDigest(encryptedData);
		}catch(Exception e)	{
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
	}

	static byte[] prefix = new byte[0];

	 /**
	  * 서명자 인증서를 리턴한다.
	  * @return Returns the X509Certificate.
	  */
	protected X509Certificate getCertificate() {
		 return this.certificate;
	 }
	 
	 /**
	  * SignerInfo에 있는 다이제스트 알고리즘 Id를 리턴한다.
	  * @return Returns the AlgorithmID.
	  */
	 protected AlgorithmID getDigestAlgorithm() {
		 return signerInfo.getDigestAlgorithm();
	}

	public SignerInfo getSignerInfo() {
		return signerInfo;
	}

	public void setContentType(ASN1OID contentType) {
		this.contentType = contentType;
	}

	public void setDigestAlgorithm(AlgorithmID algID) {
		signerInfo.setDigestAlgorithm(algID);
	}


	/**
	 * 서명하려는 사람의 전자서명용 키쌍에 대한 키 암호화 알고리즘을 설정합니다.
	 * @param algID 		AlogrithmID
	 */
	public void setDigestEncryptionAlgorithm(AlgorithmID algID) {
		signerInfo.setDigestEncryptionAlgorithm(algID);
	}

	/**
	 * empty authenticatedAttributes setting
	 */
	public void setEmptyAuthenticatedAttributes() {
		signerInfo.setEmptyAuthenticatedAttributes();
	}

	/**
	 * 서명정보에 서명자의 인증서 발행자 DN과 시리얼NO를 설정합니다.
	 * @param signingPrincipal	IssuerAndSerialNumber
	 */
	 public void setIssuerAndSerialNumber(IssuerAndSerialNumber signingPrincipal){
		signerInfo.setIssuerAndSerialNumber(signingPrincipal);
	}

	public void setSignerInfo(SignerInfo signerInfo) {
		this.signerInfo = signerInfo;
	}

	/**
	 * 서명용 개인키와 인증서를 설정합니다.
	 * (모든 서명 메소드에서 사용됩니다.)
  	 * @param		privateKey	PrivateKey
	 * @param		certificate X509Certificate
	 */
	public void setSigningKey(PrivateKey privateKey,X509Certificate certificate){
		this.privateKey = privateKey;

		signerInfo.getIssuerAndSerialNumber().set(certificate);
		signerInfo.setDigestEncryptionAlgorithm(new AlgorithmID(privateKey.getAlgorithm(),null));
		this.certificate = certificate;

	}

	/**
	 * SignerInfo에 서명시간을 설정합니다.
	 * signing_time 값은 항상 authenticated attribute에 설정됩니다
	 * Current time will be on the signing time
	 */
	public void setSigningTime() throws PKCS7Exception{
		signerInfo.setSigningTime();
	}

	/**
	 * signing_time attribute 에 Time 으로 Date인 date를 입력합니다.
	 *   @param date Date
	 */
	public void setSigningTime(Date date)throws PKCS7Exception{
		signerInfo.setSigningTime(date);
	}

	/**
	 * Sets the version information
	 *  @param version	int
	 */
	public void setVerioninfo(int version){
		signerInfo.setVersion(version);
	}

	/**
	 * signedData를 서명을 수행합니다.
	 * 서명값은 SignerInfo의 encryptedDigest에 설정됩니다.
 	 * signedData는 서명을 하기 위한 hash 데이터입니다.
	 * @param signedData	data
	 * @exception PKCS7Exception   	if signing fails
	 */
	public void sign(byte[] signedData) throws PKCS7Exception {
		try {
			final byte[] encryptedData;
			if (!signerInfo.hasAuthenticatedAttributes()) {
				final Signature signer = Signature.getInstance(strings[2], strings[0]);
				signer.setParameter(new NonHashedSignatureSpec(signerInfo.getDigestAlgorithm().getAlgName()));
				signer.initSign(privateKey);
				signer.update(signedData);
				encryptedData = signer.sign();
			} else {
				signerInfo.setAttrContentType(contentType);
				signerInfo.setAttrMessageDigest(signedData);
				setSigningTime();

				final MessageDigest digest = MessageDigest.getInstance(signerInfo.getDigestAlgorithm().getAlgName());
				digest.update(signerInfo.getDERAuthAttrs());
				final byte[] messageDigest = digest.digest();

				final Signature signer = Signature.getInstance(strings[2], strings[0]);
				signer.setParameter(new NonHashedSignatureSpec(signerInfo.getDigestAlgorithm().getAlgName()));
				signer.initSign(privateKey);
				signer.update(messageDigest);
				encryptedData = signer.sign();
			}
			signerInfo.setEncryptedDigest(encryptedData);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
	}
}
