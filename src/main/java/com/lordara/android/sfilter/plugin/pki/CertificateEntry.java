package com.lordara.android.sfilter.plugin.pki;

import java.security.cert.X509Certificate;

/**
 * CertificateEntry 객체와 onLoadToken이 발생한 경우의 callback 함수를 인터페이스로 제공한 추상 클래스
 */
abstract public class CertificateEntry {
	/**
	 * 토큰 최초 로드시 이벤트를 전달할 리스너
	 */
	X509TokenLoadedListener tokenLoadedListener;

	/**
	 * 토큰 최초 로드시 이벤트를 전달할 리스너를 리턴한다.
	 *
	 * @return 토큰 최초 로드시 이벤트를 전달할 리스너를 리턴한다.
	 */
	public X509TokenLoadedListener getTokenLoadedListener() {
		return tokenLoadedListener;
	}

	/**
	 * 토큰 최초 로드시 이벤트를 전달할 리스너를 설정한다.
	 * 
	 * @param tokenLoadedListener 토큰 최초 로드시 이벤트를 전달할 리스너
	 */
	public void setTokenLoadedListener(X509TokenLoadedListener tokenLoadedListener) {
		this.tokenLoadedListener = tokenLoadedListener;
	}

	/**
	 * 인증서를 리턴한다.
	 *
	 * @return 인증서를 리턴한다.
	 */
	abstract public X509Certificate getCertificate();

	/**
	 * 토큰을 로드한다.
	 */
	abstract public void tryLoadToken();

	/**
	 * 엔트리를 제거한다.
	 */
	abstract public void removeEntry();

	/**
	 * 엔트리의 패스워드를 변경한다.
	 */
	abstract public boolean changePassword(char[] oldPassword, char[] newPassword);
}
