/*
 * Request-filter plugin with two replace-mode constants; its filter returns null for every
 * request, and both setters ignore their argument.
 */
package com.lordara.android.sfilter.plugin.misc;

import com.lordara.android.sfilter.core.PluginRequestFilterResult;
import com.lordara.android.sfilter.core.SHTTPClient;
import com.lordara.android.sfilter.core.SHTTPClientPlugin;
import com.lordara.android.sfilter.core.SHTTPURLPatternChecker;

import org.apache.http.HttpRequest;

public class DomainReplacePlugin extends SHTTPClientPlugin {
	/**
	 * Mode values for the int parameter of setReplaceMode.
	 */
	public static final int REPLACE_FORCE_ALL = 0;
	public static final int REPLACE_FORMACTION = 1;

	@Override
	public void init(SHTTPClient client, SHTTPClientPlugin[] chains) {
	}

	@Override
	public String getPluginName() {
		return "DomainReplacePlugin";
	}

	@Override
	public PluginRequestFilterResult doRequestFilter(boolean ssl, SHTTPClient client, HttpRequest req) {
		return null;
	}

	public void setReplaceMode(int mode) {
	}

	public void setUrlChecker(SHTTPURLPatternChecker checker) {
	}
}
