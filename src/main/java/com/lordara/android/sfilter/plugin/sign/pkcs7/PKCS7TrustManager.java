package com.lordara.android.sfilter.plugin.sign.pkcs7;

import java.security.cert.X509Certificate;

/**
 * 클라이언트 프로그램과 서버간의 PKCS7메시지 교환시 클라이언트 프로그램에서 서버쪽 인증서 별 별 사용여부를 판단하기 위하여 주어진 X509 인증서를
 * 이용 가능한지 판단할 수 있다. 이 인터페이스의 구현을 통해 신뢰 가능한 바람직한 인증서를 이용하도록 한다.
 * 
 */
public interface PKCS7TrustManager {

    /**
     * 주어진 X509 인증서를 이용 가능한지 판단할 수 있다.
     * 
     * 
     */
    public boolean checkCertificate(X509Certificate cert);
}
