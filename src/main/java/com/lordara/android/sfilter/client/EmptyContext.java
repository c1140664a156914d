/*
 * Keeps HTTP context attributes in a HashMap; getAttribute and removeAttribute return the stored
 * value or null, setAttribute replaces earlier values.
 */
package com.lordara.android.sfilter.client;

import java.util.HashMap;

import org.apache.http.protocol.HttpContext;

class EmptyContext implements HttpContext{
	HashMap<String,Object> map = new HashMap<String, Object>();

	public Object getAttribute(String id) {
		return map.get(id);
	}

	public Object removeAttribute(String id) {
		return map.remove(id);
	}

	public void setAttribute(String id, Object obj) {
		map.put(id, obj);
	}
	
}
