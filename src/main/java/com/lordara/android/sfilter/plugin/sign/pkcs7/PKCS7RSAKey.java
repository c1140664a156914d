package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.PBEKeySpec;

/**
 * LocalKey Store가 정의하고 있는 PKCS7KeyManager interface를 구현한 클래스로서, 로컬에 저장된
 * 인증서와 개인키를 PKCS7Type 메시지의 서명 및 암호를 위한 키 정보를 제공한다.
 * 
 */
public class PKCS7RSAKey implements PKCS7KeyManager {

    private List issuers = null;
    private List privateKeys = null;
    private List certificates = null;

    /**
     * 생성자
     */
    public PKCS7RSAKey() {
        issuers = new ArrayList();
        privateKeys = new ArrayList();
        certificates = new ArrayList();
    }

    /**
     * 다음의 순서에 따라 지정된 패스워드로 암호화 된 개인키를 로드한다.
     * <ul>
     * <li>issuer DN과 serial number값을 가져오기 위해 주어진 인증서를 로드한다.</li>
     * <li>개인키를 로드한다. 'privateKeyPath'가 'null'인 경우 스킵한다.</li>
     * </ul>
     * 
     * @param privateKeyPath
     *            개인키를 포함하는 파일의 경로. 개인키 파일은 PKCS#8 포맷에 따라 암호화 되어 있는 것이어야 한다.
     * @param passwd
     *            개인키 파일의 복호화를 위한 패스워드
     * @param certPath
     *            인증서를 포함하는 파일의 경로. 인증서 파일은 X.509 v3 인증서이어야 한다.
     * @exception IOException
     * @exception ASN1Exception
     * @exception CertificateException
     * @exception NoSuchProviderException
     * @exception NoSuchAlgorithmException
     * @exception InvalidKeySpecException
     * @exception InvalidAlgorithmParameterException
     * @exception NoSuchPaddingException
     * @exception IllegalBlockSizeException
     * @exception BadPaddingException
     * @exception InvalidKeyException
     * @exception InvalidParameterSpecException
     */
    public PKCS7RSAKey(String privateKeyPath, String passwd, String certPath)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, InvalidParameterSpecException, ASN1Exception, IOException,
            CertificateException, NoSuchProviderException {
        certificates = null;
        privateKeys = null;
        issuers = null;

        issuers = new ArrayList();
        privateKeys = new ArrayList();
        certificates = new ArrayList();
        FileInputStream fis = null;
        X509Certificate cert = null;
        IssuerAndSerialNumber issuer = null;
        try {
            // certificate load
            fis = new FileInputStream(certPath);
            byte certBuffer[] = new byte[fis.available()];
            fis.read(certBuffer);
            cert = loadCertificate(certBuffer);
            issuer = new IssuerAndSerialNumber();
            issuer.set(cert);
            issuers.add(issuer);
            certificates.add(cert);
            // private key load
            if (privateKeyPath != null) {
                PrivateKey pkey = loadPrivateKey(privateKeyPath, passwd);
                privateKeys.add(pkey);
            }
        } finally {
            if (fis != null)
                fis.close();
        }
    }

    /**
     * 지정된 개인키와 인증서를 설정한다.
     * 
     * @param pkey
     *            개인키
     * @param certs
     *            인증서
     */
    public PKCS7RSAKey(PrivateKey[] pkey, X509Certificate[] certs) {
        certificates = null;
        privateKeys = null;
        issuers = null;

        issuers = new ArrayList();
        privateKeys = new ArrayList();
        certificates = new ArrayList();
        for (int i = 0; i < certs.length; i++) {
            IssuerAndSerialNumber serial = new IssuerAndSerialNumber();
            serial.set(certs[i]);
            issuers.add(serial);
            certificates.add(certs[i]);
            if (pkey != null)
                privateKeys.add(pkey[i]);
            if (PKCS7EncryptedType.singleCertificateOnly)
                return;
        }
    }

    /**
     * 주어진 IssuerAndSerialNumber 값에 대응하는 인증서를 보관된 목록에서 반환한다.
     * 
     * @param ias
     *            조회할 IssuerAndSerialNumber 인스턴스
     * @return 성공 여부에 따라 인증서 값 또는 {@code null} 값이 반환된다.
     */
    @Override
    public X509Certificate getCertificate(IssuerAndSerialNumber ias) {
        if (ias == null) {
            throw new IllegalArgumentException(lookupStrings[3]);
        }
        if (issuers.size() < 1) {
            throw new IllegalStateException(lookupStrings[2]);
        }
        int n = issuers.indexOf(ias);
        X509Certificate cert = null;
        if (n > -1) {
            cert = (X509Certificate) certificates.get(n);
        }
        return cert;
    }

    /**
     * 주어진 IssuerAndSerialNumber 값에 대응하는 개인키를 보관된 목록에서 반환한다.
     * 
     * @param ias
     *            조회할 IssuerAndSerialNumber 인스턴스
     * @return 성공 여부에 따라 개인키 객체 또는 {@code null}.
     */
    @Override
    public PrivateKey getPrivateKey(IssuerAndSerialNumber ias) {
        if (ias == null) {
            throw new IllegalArgumentException(lookupStrings[3]);
        }
        if (issuers.size() < 1) {
            throw new IllegalStateException(lookupStrings[2]);
        }
        int n = issuers.indexOf(ias);
        PrivateKey key = null;
        if (n > -1 && n < privateKeys.size()) {
            key = (PrivateKey) privateKeys.get(n);
        }
        return key;
    }

    /**
     * 주어진 데이터로 부터 인증서 객체를 복원한다.
     * 
     * @param encoded
     *            {@code byte[]} 형태의 인증서 인코딩 값
     * @return 인증서 값
     * @exception CertificateException
     * @exception NoSuchProviderException
     */
    protected X509Certificate loadCertificate(byte encoded[]) throws CertificateException,
            NoSuchProviderException {
        X509Certificate cert = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
        CertificateFactory cf = CertificateFactory.getInstance(lookupStrings[1], lookupStrings[0]);
        cert = (X509Certificate) cf.generateCertificate(bis);
        return cert;
    }

    /**
     * 주어진 데이터로 부터 개인키 객체를 복원한다.
     * 
     * @param keyPath
     *            개인키 파일을 찾기 위한 경로
     * @param password
     *            개인키 복호화 비밀번호
     * @return 개인키 객체
     * @exception ASN1Exception
     * @exception IOException
     * @exception InvalidParameterSpecException
     * @exception BadPaddingException
     * @exception NoSuchProviderException
     * @exception IllegalBlockSizeException
     * @exception InvalidAlgorithmParameterException
     * @exception NoSuchPaddingException
     * @exception InvalidKeySpecException
     * @exception NoSuchAlgorithmException
     * @exception InvalidKeyException
     */
    protected PrivateKey loadPrivateKey(String keyPath, String password) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            NoSuchProviderException, BadPaddingException, InvalidParameterSpecException,
            ASN1Exception, IOException {
        FileInputStream fis = null;
        try {
            File keyFile = new File(keyPath);
            if (keyFile.exists() == false) {
                throw new FileNotFoundException(keyPath);
            }
            char[] tmpkeyPass = password.toCharArray();
            fis = new FileInputStream(keyPath);
            DataInputStream dis = new DataInputStream(fis);
            byte keyBytes[] = new byte[dis.available()];
            dis.readFully(keyBytes);
            EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(keyBytes);
            PBEKeySpec keySpec = new PBEKeySpec(tmpkeyPass);

            PrivateKey key = epki.decrypt(keySpec);
            return key;
        } finally {
            if (fis != null)
                fis.close();
        }
    }


    private static final String[] lookupStrings;

    static {
        String[] target = new String[4];
        String encoded = "";
        String[] result = target;
        int state = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int ready;
            if (length == 1) {
                pos = 0;
                ready = 0;
            } else {
                pos = 0;
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] buffer = chars;
                    int at = pos;
                    while (true) {
                        char c = chars[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 106;
                                break;
                            case 1:
                                key = 114;
                                break;
                            case 2:
                                key = 122;
                                break;
                            case 3:
                                key = 92;
                                break;
                            default:
                                key = 57;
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
                    ready = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            target[slot] = value;
                            encoded = "";
                            slot = 2;
                            target = result;
                            state = 1;
                            continue decode;
                        case 1:
                            target[slot] = value;
                            encoded = "";
                            slot = 3;
                            target = result;
                            state = 2;
                            continue decode;
                        case 2:
                            target[slot] = value;
                            lookupStrings = result;
                            break decode;
                        default:
                            target[slot] = value;
                            encoded = "";
                            slot = 1;
                            target = result;
                            state = 0;
                            continue decode;
                    }
                }
                ready = 0;
            }
        }
    }
}
