package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * PKCS7Type 메시지의 서명 및 암호를 위한 키 정보를 제공하는 클래스이다. 키 정보 제공 방법은 구현에 따라 다를 수 있으며, 각각의 구현사항 마다 아래와 같이
 * IssuerAndSerialNumber 객체를 넘김으로 해당 키 정보를 반환 받아 사용할 수 있도록한다.
 * 
 */
public interface PKCS7KeyManager {

    /**
     * 해당 IssuerAndSerialNumber값에 해당하는 개인 키를 반환한다.
     * 
     * @param issuerAndSerialNumber
     *            인증서를 찾기 위한 IssuerAndSerialNumber객체
     * @return IssuerAndSerialNumber' 값에 해당하는 개인 키. 주어진 값에 해당하는 개인 키를 찾을 수 없는 경우 'null'.
     */
    public PrivateKey getPrivateKey(IssuerAndSerialNumber issuerAndSerialNumber);

    /**
     * 해당 IssuerAndSerialNumber값에 해당하는 X.509 인증서를 반환한다.
     * 
     * @param issuerAndSerialNumber
     *            인증서를 찾기 위한 IssuerAndSerialNumber객체
     * @return IssuerAndSerialNumber' 값에 해당하는 X.509 인증서. 주어진 값에 해당하는 인증서를 찾을 수 없는 경우 'null'.
     */
    public X509Certificate getCertificate(IssuerAndSerialNumber issuerAndSerialNumber);
}
