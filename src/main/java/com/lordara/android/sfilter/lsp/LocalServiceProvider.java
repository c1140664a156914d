/*
 * Providers sit in a static list, created on first registration and kept in registration order.
 * Lookup returns the first provider whose canService accepts the requested string. doProc sends a
 * request to the page that provider picks and returns that page's response.
 */
package com.lordara.android.sfilter.lsp;

import com.lordara.android.sfilter.util.IOUtils;

import java.util.ArrayList;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public abstract class LocalServiceProvider {
	public abstract boolean canService(String requested);

	public abstract LocalServicePage getService(HttpRequest request);

	public HttpResponse doProc(HttpRequest request) {
		return getService(request).service(request);
	}

	static ArrayList<LocalServiceProvider> providers = null;

	public static void addProvider(LocalServiceProvider provider) {
		if (providers == null) {
			providers = new ArrayList<LocalServiceProvider>();
		}

		providers.add(provider);

	}

	public static LocalServiceProvider getProvider(String requested) {

		boolean firstOnly = LocalServicePage.firstOnly;
		for (int i = 0; i < providers.size(); i++) {
			LocalServiceProvider provider = providers.get(i);
			if (provider.canService(requested)) {
				return provider;
			} else {
				// With the page flag firstOnly set, a miss on the first provider bumps the shared
				// counter and ends the search with null.
				if (firstOnly) {
					IOUtils.counter++;
					break;
				}

			}
		}

		return null;
	}
}
