/*
 * Request-filter plugin that turns SSL requests, and paths matched by an optional URL checker,
 * into form-urlencoded POSTs whose body starts with a device-information query string. That string
 * is built once from the telephony service, the host package version and build fields. It is then
 * cached in a static field shared by every instance. Paths under /shttp and POST bodies that are
 * not form-urlencoded pass unchanged, while other methods get the device string as their whole
 * body. Responses are left alone.
 */
package com.lordara.android.sfilter.plugin.misc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.lordara.android.sfilter.core.BasicPluginActionResult;
import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.core.PluginRequestFilterResult;
import com.lordara.android.sfilter.core.SHTTPClient;
import com.lordara.android.sfilter.core.SHTTPClientPlugin;
import com.lordara.android.sfilter.core.SHTTPURLPatternChecker;
import com.lordara.android.sfilter.util.HttpUtils;
import com.lordara.android.sfilter.util.IOUtils;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;

public class DeviceInfoAttachPlugin extends SHTTPClientPlugin {

	/**
	 * 요청에 덧붙일 단말기 정보 쿼리 문자열 (한 번만 생성).
	 */
	private static String STATIC_DEVICE_INFO = null;

	/**
	 * Optional checker; when set, non-SSL requests whose parsed path it matches are rewritten too.
	 */
	SHTTPURLPatternChecker urlChecker = null;

	public void setForceURLChecker(SHTTPURLPatternChecker checker) {
		this.urlChecker = checker;
	}

	@Override
	public void init(SHTTPClient client, SHTTPClientPlugin[] chains) {

	}

	@Override
	public String getPluginName() {
		return "DeviceInfoAttachPlugin";
	}

	Activity getActivity() {
		return (Activity) getParam("Activity");
	}

	void getSystemInfoQuery() {

		// The string is built only on the first call and reused afterwards, so later changes on
		// the device are not picked up.
		if (STATIC_DEVICE_INFO == null) {
			String device_id = "";
			try {
				TelephonyManager tm = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				device_id = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String phone_no = "";
			try {
				TelephonyManager _manager = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				phone_no = _manager.getLine1Number();
			} catch (Exception e) {
				e.printStackTrace();
			}

			PackageInfo pi = null;
			String appName = "";
			try {
				// The version is looked up under the Java package name of the Activity's class;
				// any failure leaves MainAppVersion empty.
				pi = getActivity().getPackageManager().getPackageInfo(
						getActivity().getClass().getPackage().getName(),
						PackageManager.GET_META_DATA);
			} catch (Exception e) {

			}
			if (pi != null) {
				appName += pi.versionName;
			}
			StringBuffer sb = new StringBuffer();
			sb.append("ApplicationVersion=INISAFESecureBrowserForAndroid");
			sb.append("&MainAppVersion=" + appName);
			sb.append("&INISAFESecureBrowserVersion=1.0.0.0");
			sb.append("&DeviceName=" + android.os.Build.DEVICE);
			sb.append("&ModelName=" + android.os.Build.MODEL);
			sb.append("&OSName=Android");
			sb.append("&OSVersion="
					+ String.valueOf(android.os.Build.VERSION.SDK_INT));
			sb.append("&DeviceID=" + device_id);
			sb.append("&PhoneNumber=" + phone_no);
			STATIC_DEVICE_INFO = sb.toString();
			Logger.info("DeviceInfoAttachPlugin", "getSystemInfo",
					String.valueOf(STATIC_DEVICE_INFO));
		}

	}

	public PluginRequestFilterResult doRequestFilter(boolean ssl,
			SHTTPClient client, HttpRequest request) {

		String _uri = request.getRequestLine().getUri();
		try {
			URI uri = new URI(_uri);
			// Only the path is kept for matching; if the URI does not parse, the raw request-line
			// URI is used instead.
			_uri = uri.getPath();
		} catch (Exception e1) {

		}

		if (ssl
				|| (urlChecker != null && _uri != null && urlChecker.match(_uri))) {
			// The parsed path decides the /shttp skip.
			if (_uri != null && _uri.startsWith("/shttp")) {
				return BasicPluginActionResult.NoneResult;
			}

			try {
				getSystemInfoQuery();
				StringEntity entity = null;
				if ("POST".equals(request.getRequestLine().getMethod())) {
					HttpEntityEnclosingRequest er = ((HttpEntityEnclosingRequest) request);
					HttpEntity org_entity = er.getEntity();
					Header conttype = org_entity.getContentType();
					// Only the media type before any semicolon is compared, so
					// "application/x-www-form-urlencoded; charset=UTF-8" still qualifies; a
					// missing Content-Type throws and ends in the catch below.
					if (!"application/x-www-form-urlencoded".equalsIgnoreCase(conttype
							.getValue().split(";")[0].trim())) {
						/**
						 * form-urlencoded 가 아닌 요청은 그대로 둔다.
						 **/
						return BasicPluginActionResult.NoneResult;
					}

					// (단말기 정보) & (원본 요청 본문)
					StringBuffer total_txt = new StringBuffer();
					total_txt.append(STATIC_DEVICE_INFO);
					// The ampersand joins the two query strings, e.g. the device fields followed
					// by "a=1&b=2" give "...&PhoneNumber=x&a=1&b=2".
					total_txt.append("&");
					java.io.InputStream instream = org_entity.getContent();
					String org_txt = IOUtils.toString(instream);
					total_txt.append(org_txt);
					entity = new StringEntity(total_txt.toString());
				} else {
					entity = new StringEntity(STATIC_DEVICE_INFO);
				}
				entity.setContentType("application/x-www-form-urlencoded");
				// The rebuilt request is always a POST with the original URI and all original
				// headers, so a GET becomes a POST.
				request = HttpUtils.newHttpReuqest("POST", request
						.getRequestLine().getUri(), request.getAllHeaders(),
						entity);
				return new BasicPluginActionResult(request);
			} catch (Exception e) {
				// Any failure, such as a body read error, is logged and the request passes on
				// unchanged.
				Logger.error("DeviceInfoAttachPlugin", "attachSystemInfo",
						"error", e);

			}
		}

		return BasicPluginActionResult.NoneResult;
	}

	public void doResponseFilter(boolean ssl, SHTTPClient client,
			HttpRequest request, HttpResponse response) {
		// Nothing.
	}

}
