package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.useful.AlgorithmID;

import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

/**
 * 임의의 키를 수신자의 인증서로 암호화시키고 PKCS#7 EnvelopedData
 * 또는 SignedAndEnvelopedData를 생성시키기 위해서 사용된다.
 * 
 */
public class Sealer {
    private RecipientInfo recipientInfo;
    private X509Certificate certificate;

    /**
     * 데이터 구조의 인스턴스를 생성한다.
     */
    public Sealer() {
        recipientInfo = new RecipientInfo();
        certificate = null;
    }
 
    /**
     * 지정된 데이터를 수신자 인증서의 공개키로 암호화한다.
     * 
     * @param key 암호화 할 키 데이터
     */
    public void encryptKey(byte[] key) throws PKCS7Exception {
        encryptKey(key, null);
    }

    /**
     * 지정된 데이터를 수신자 인증서의 공개키로 암호화한다.
     * 
     * @param key 암호화 할 키 데이터
     * @param param 암호화 알고리즘 구체화를 위한 사양값
     */
    public void encryptKey(byte[] key, String param) throws PKCS7Exception {
        String keyEncryptionAlgoName;
        Cipher cipher;
        try {
            keyEncryptionAlgoName = recipientInfo.getKeyEncryptionAlgorithm().getAlgName() +
                ((param != null) ? param : "");
            cipher = Cipher.getInstance(keyEncryptionAlgoName, transformName);
            cipher.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
            recipientInfo.setEncryptedKey(cipher.doFinal(key));
        } catch (Exception e) {
            throw new PKCS7Exception(e.toString());
        }
    }

    /**
     * 수신자정보(recipient info)의 값을 반환한다.
     * 
     * @return recipientInfo 수신자정보 개체의 인스턴스
     */
    public RecipientInfo getRecipientInfo() {
        return recipientInfo;
    }

    /**
     * 수신자정보를 구성하기 위해 사용할 인증서를 설정한다. 내부적으로 수신자정보의 IssuerSerialNumber와 keyEncryptionAlgorithm
     * 값을 설정한다.
     * 
     * @param recipientCert 수신자 인증서
     */
    public void setCertificate(X509Certificate recipientCert) {
        recipientInfo.setIssuerAndSerialNumber(recipientCert);
        recipientInfo.setKeyEncryptionAlgorithm(new AlgorithmID(
                recipientCert.getPublicKey().getAlgorithm(), null));
        certificate = recipientCert;
    }

    /**
     * 수신자정보의 keyEncryptionAlgorithm 값을 설정한다.
     * 
     * @param keyEncryptionAlgoID 키 암호화 알고리즘 아이디
     */
    public void setKeyEncryptionAlgorithm(AlgorithmID keyEncryptionAlgoID) {
        recipientInfo.setKeyEncryptionAlgorithm(keyEncryptionAlgoID);
    }


    private static final String transformName;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length > pos) {
            do {
                char[] buffer = chars;
                int at = pos;
                while (true) {
                    char c = chars[at];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 23;
                            break;
                        case 1:
                            key = 19;
                            break;
                        case 2:
                            key = 96;
                            break;
                        case 3:
                            key = 13;
                            break;
                        default:
                            key = 93;
                            break;
                    }
                    chars[at] = (char) (c ^ key);
                    pos++;
                    if (length != 0) {
                        break;
                    }
                    chars = buffer;
                    at = length;
                }
                chars = buffer;
            } while (length > pos);
        }
        transformName = new String(chars).intern();
    }
}
