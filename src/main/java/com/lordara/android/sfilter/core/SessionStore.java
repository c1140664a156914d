package com.lordara.android.sfilter.core;

/**
 * Session데이터를 저장하기 위한 인터페이스.
 */
public interface SessionStore {
	/** 특정 값을 put 하는 함수. */
	public void putSession(SHTTPSession httpsession);
	/** 특정한 값을 get 하는 함수. */
	public SHTTPSession getSession();
	/** 특정값을 remove 하는 함수. */
	public void removeSession();
}
