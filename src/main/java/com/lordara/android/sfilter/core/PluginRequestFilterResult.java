package com.lordara.android.sfilter.core;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * PluginRequestFilterResult
 */
public interface PluginRequestFilterResult {
	/* Filter result type : none */
	public static final int NONE = 0;
	/* Filter result type : rebuild */
	public static final int REBUILD_REQUEST = 1;
	/* Filter result type : response */
	public static final int REPLACE_RESPONSE = 2;
	
	/**
	 * Return filter result type
	 * @return NONE, REBUILD_REQUEST or REPLACE_RESPONSE
	 */
	public int getResultType();
	
	/**
	 * Return rebuild http request when result type is REBUILD_REQUEST
	 * @return rebuild request
	 */
	public HttpRequest getRebuildRequest();
	
	/**
	 * Return replace response when result type is REPLACE_RESPONSE 
	 * @return response
	 */
	public HttpResponse getReplaceResponse();
}
