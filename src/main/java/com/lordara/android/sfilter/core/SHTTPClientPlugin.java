package com.lordara.android.sfilter.core;

import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

/**
 * (EN) Abstract plugin class - extends this to create your own plugin. 이 클래스를
 * 상속받아 plugin을 직접 만들 수 있습니다. SHTTPClient plugin의 기본 class 입니다.
 * 
 *
 */
public abstract class SHTTPClientPlugin {
	/**
	 * Stays null until setParams runs, so getParam throws NullPointerException before then.
	 */
	Hashtable<String, Object> params = null;

	void setParams(Hashtable<String, Object> params) {
		this.params = params;
	}

	/**
	 * Plugins start enabled; setEnabled(false) clears it.
	 */
	boolean enabled = true;

	/**
	 * Called for every request; phase2 says which of the two filter passes is running. Subclasses
	 * must return a result.
	 */
	public abstract PluginRequestFilterResult doRequestFilter(boolean phase2,
			SHTTPClient client, HttpRequest request);

	/**
	 * Does nothing by default; override to inspect or change the response.
	 */
	public void doResponseFilter(boolean phase2, SHTTPClient client,
			HttpRequest request, HttpResponse response) {
	}

	public void endOfTransaction(HttpRequest request, HttpResponse response) {
	}

	public void handShakeResult(SHTTPClient client, List<NameValuePair> result) {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Receives the client and the other plugins loaded with this one, so a plugin can find its
	 * siblings.
	 */
	public abstract void init(SHTTPClient client, SHTTPClientPlugin[] siblings);

	public abstract String getPluginName();

	public Object getParam(String key) {
		return params.get(key);
	}
}
