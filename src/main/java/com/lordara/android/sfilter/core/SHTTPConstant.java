package com.lordara.android.sfilter.core;

/**
 * Names used by the local proxy's access control (AuthenticateProcess).
 */
public class SHTTPConstant {
	/** Query parameter carrying the one-time access token. */
	public static final String TOKEN_QUERY_NAME = "sfpxtoken";
	/** Cookie carrying the access code issued for a valid token. */
	public static final String SFPX_ACCESS_COOKIE_NAME = "SFPXACCESS";
}
