package com.lordara.android.sfilter.core;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Result of a plugin's request filter: nothing to do, a rebuilt request, or a response that replaces the
 * server's.
 */
public class BasicPluginActionResult implements PluginRequestFilterResult {
	/**
	 * One shared instance serves every "nothing to do" result, so its fields must stay unchanged.
	 */
	public static final BasicPluginActionResult NoneResult = new BasicPluginActionResult();

	int type = NONE;
	/**
	 * Only the field matching the type is set; the other getter returns null.
	 */
	HttpRequest request = null;
	HttpResponse response = null;

	private BasicPluginActionResult() {
	}

	/** The request to use from now on (REBUILD_REQUEST). */
	public BasicPluginActionResult(HttpRequest request) {
		this.type = REBUILD_REQUEST;
		this.request = request;
	}

	/** The response to answer with (REPLACE_RESPONSE). */
	public BasicPluginActionResult(HttpResponse response) {
		this.type = REPLACE_RESPONSE;
		this.response = response;
	}

	public int getResultType() {
		return type;
	}

	public HttpRequest getRebuildRequest() {
		return request;
	}

	public HttpResponse getReplaceResponse() {
		return response;
	}
}
