package com.lordara.android.sfilter.plugin.pki.filestore;

import java.security.PrivateKey;

/**
 * 개인키 객체를 직접 제공할 수 있는 토큰
 */
public interface RAWPrivateKeySupportToken {
	/**
	 * 개인키를 리턴한다.
	 *
	 * @return 개인키
	 */
	PrivateKey getPrivateKey();
}
