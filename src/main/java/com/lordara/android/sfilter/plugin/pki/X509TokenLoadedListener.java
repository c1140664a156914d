package com.lordara.android.sfilter.plugin.pki;

import com.lordara.android.sfilter.core.X509Token;

/**
 * CertificateEntry의 토큰이 최초 로드되었을 때 이벤트를 받는 리스너
 */
public interface X509TokenLoadedListener {
	/**
	 * 토큰이 로드되었을 때 호출된다.
	 *
	 * @param token 로드된 토큰
	 */
	void loadedToken(X509Token token);
}
