package com.lordara.android.sfilter.plugin.sign.pkcs7;

import java.security.cert.X509Certificate;

/**
 * 클라이언트 프로그램과 서버간의 PKCS7메시지 교환시 클라이언트 프로그램에서 서버쪽 인증서를 이용할 수 있도록 도와준다. 여기서 서버 인증서는 단순
 * 인증서로써 사용되므로 반드시 신뢰할 수 있는 기관에 의해 발급된 사용자 인증서가 아니라 자체 서명한 인증서가 될 수 있다.
 * 
 * 
 */

public class PKCS7ManageCert extends Object implements PKCS7TrustManager {

    /**
     * PKCS7ManageCert 객체를 생성한다.
     * 
     */
    public PKCS7ManageCert() {
    }

    /**
     * 주어진 X509 인증서를 이용 가능한지 판단할 수 있다.
     * 
     * @return 이 구현은 모든 인증서를 허용하므로 항상 'true'.
     */
    @Override
    public boolean checkCertificate(X509Certificate cert) {
        boolean avail = true;
        return avail;
    }
}
