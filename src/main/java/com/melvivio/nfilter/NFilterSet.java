package com.melvivio.nfilter;

/**
 * Holds process-wide mode switches as mutable statics; both default to false.
 */
public class NFilterSet implements NFilterConf{
	
	/**
	 * NFilter Public Key Mode On/Off
	 * Public Key Mode가 (true)일 경우 웹서버와 연결을 통해 공개키 및 세션키 공유없이
	 * 공개키를 전달받아 NFilter 기능을 사용하는 형태로 동작함.   
	 **/
	public static boolean isPublicKeyMode = false;
	
	/**
	 * NFilter LocalMode On/Off
	 * LocalMode가 (true)일 경우 웹서버와 연결을 통해 공개키 및 세션키 공유없이
	 * 키페어를 생성하여 NFilter알고리즘 사용하는 형태로 동작함.
	 * 자체 키페어를 이용하기 때문에 서버 비지니스 로직을 적용하는 비밀번호 테스트로는 진행 불가!!! 
	 **/
	public static boolean isLocalMode = false;

}
