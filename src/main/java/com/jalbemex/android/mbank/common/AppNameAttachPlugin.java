/*
 * Adds an "AppName=<name>" form field to outgoing HTTP requests as a request-filter plugin.
 * doRequestFilter first decides whether a request qualifies, then builds the field once and keeps
 * it in a static cache that every instance shares. A form-encoded POST gets the field put in front
 * of its body. Any other method gets the field as its whole body. Both cases are reissued as a new
 * POST with the original URI and headers, while a non-form POST or any exception leaves the
 * request untouched.
 */
package com.jalbemex.android.mbank.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lordara.android.sfilter.core.BasicPluginActionResult;
import com.lordara.android.sfilter.core.PluginRequestFilterResult;
import com.lordara.android.sfilter.core.SHTTPClient;
import com.lordara.android.sfilter.core.SHTTPClientPlugin;
import com.lordara.android.sfilter.core.SHTTPURLPatternChecker;
import com.lordara.android.sfilter.util.HttpUtils;
import com.lordara.android.sfilter.util.IOUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;

///HttpClient를 사용하는 AppNameAttachPlugin
/**
 * AppNameAttachPlugin
 * 수신 페이지에서 사용할 어플리케이션 코드를 수신하고자 할 때 사용하는 HttpClient용 Plugin 클래스.
 */
public final class AppNameAttachPlugin extends SHTTPClientPlugin
{
	/**
	 * Static, so the last constructor call sets it for every instance, but it is read only while
	 * cachedAppName is still null.
	 */
	private static String configuredAppName = null;
	private static String cachedAppName = null;
	
	private SHTTPURLPatternChecker urlPattern = null;

	public AppNameAttachPlugin(String appName)
	{
		configuredAppName = appName;
	}
	
	@Override
	public final String getPluginName() {
		return "CustomInfoAttachPlugin";
	}

	@Override
	public final PluginRequestFilterResult doRequestFilter(boolean attachForced, SHTTPClient client, HttpRequest httpReq) {
		String targetURI = httpReq.getRequestLine().getUri();

		// Unless attachForced is set, the request is left alone when no pattern is set, the URI is
		// null, or the URI does not match.
		if (!attachForced) {
			if (urlPattern == null || targetURI == null || !urlPattern.match(targetURI)) {
				return BasicPluginActionResult.NoneResult ;
			}
		}

		// Tested after the pattern check, so even forced attaches skip URIs starting with /shttp;
		// the raw URI, query included, is what gets tested.
		if (httpReq.getRequestLine().getUri().startsWith("/shttp")) {
			return BasicPluginActionResult.NoneResult;
		}

		try
		{
			if (cachedAppName == null)
			{
				String appName = "";

				// A null or empty configured name falls back to the activity's package name; if
				// the package lookup throws, the name stays empty and the field becomes
				// "AppName=".
				if (configuredAppName == null || configuredAppName.length() == 0)
				{
					PackageInfo pkiInfo = null;
			    	try {
			    		pkiInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getClass().getPackage().getName(), PackageManager.GET_META_DATA);
			    	} catch (Exception e) {
			    		pkiInfo = null;
			    	}
			    	if( pkiInfo != null )
			    	{
			    		appName = getActivity().getPackageName();
			    	}
				}
				else
				{
					appName = configuredAppName;
				}
				cachedAppName = new StringBuffer().append("AppName=" + appName).toString();
			}
			
			HttpEntity reqEntity = null;
			
			if ("POST".equals(httpReq.getRequestLine().getMethod()))
			{
				HttpEntity httpEntity = ((HttpEntityEnclosingRequest) httpReq).getEntity();
				
				// Only the media type before any ';' is compared, so
				// "application/x-www-form-urlencoded; charset=UTF-8" qualifies; a missing entity
				// or content type throws and ends in NoneResult.
				if ("application/x-www-form-urlencoded".equalsIgnoreCase(httpEntity.getContentType().getValue().split(";")[0].trim())) {
				
					// With the field "AppName=abc" and an original body "x=1", the new body is
					// "AppName=abc&x=1".
					StringBuffer orgContent = new StringBuffer(cachedAppName)
						.append("&").append(IOUtils.toString(httpEntity.getContent()));
					reqEntity = new StringEntity(orgContent.toString());
				} else {
					return BasicPluginActionResult.NoneResult;
				}
			}
			else
			{
				reqEntity = new StringEntity(cachedAppName);
			}
			((StringEntity) reqEntity).setContentType("application/x-www-form-urlencoded");
			
			HttpRequest newHttpReq = HttpUtils.newHttpReuqest("POST",
					httpReq.getRequestLine().getUri(), httpReq.getAllHeaders(), (StringEntity) reqEntity);
			
			return new BasicPluginActionResult(newHttpReq) ;
		}
		catch (Exception e)
		{
		}
		return BasicPluginActionResult.NoneResult;
    }

	@Override
	public final void doResponseFilter(boolean attachForced, SHTTPClient client, HttpRequest httpReq, HttpResponse httpRes) {
		///do nothing
	}

	private Activity getActivity()
	{
		return (Activity)getParam("Activity");
	}

	@Override
	public final void init(SHTTPClient client, SHTTPClientPlugin[] plugins) {
		///do nothing.
		return;
	}
}
