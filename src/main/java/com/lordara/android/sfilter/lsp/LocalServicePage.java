/*
 * Abstract page that builds an HTTP response from a request; its static flag narrows provider
 * lookup.
 */
package com.lordara.android.sfilter.lsp;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public abstract class LocalServicePage {
	public static boolean firstOnly = false;

	public abstract HttpResponse service(HttpRequest request);

}
