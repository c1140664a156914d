package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * 인증서와 개인키를 관리하는 객체에 관한 최상위 Interface.
 */
public interface PKCS7KeyManager {
    /**
     * 입력된 인증서 식별자(IssuerAndSerialNumber)에 해당하는
     * 인증서를 반환한다.
     * null 이 반환되면, 해당 인증서를 찾지 못한 것이다.
     * @param cn 인증서 식별자(IssuerAndSerialNumber)
     * @return X509인증서, null 이면 찾지 못함
     */
    public X509Certificate getCertificate( IssuerAndSerialNumber cn );

    /**
     * 입력된 인증서 식별자(IssuerAndSerialNumber)에 해당하는
     * 개인키를 반환한다.
     * null 이 반환되면, 해당 개인키를 찾지 못한 것이다.
     * @param cn 인증서 식별자(IssuerAndSerialNumber)
     * @return 개인키, null 이면 찾지 못함
     */
    public PrivateKey getPrivateKey( IssuerAndSerialNumber cn );
}
