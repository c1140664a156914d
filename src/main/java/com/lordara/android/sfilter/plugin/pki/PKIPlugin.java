/*
 * Intercepts form posts that ask for certificate login. When no certificate token is cached, it
 * opens the chooser activity and returns a local 200 response carrying SHTTPLocalEvent: Abort as
 * the filter result. Responses whose status code has a registered SHTTPStatus message get that
 * message as an HTML body.
 */
package com.lordara.android.sfilter.plugin.pki;

import android.app.Activity;
import android.content.Intent;

import com.lordara.android.sfilter.core.BasicPluginActionResult;
import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.core.PluginRequestFilterResult;
import com.lordara.android.sfilter.core.SHTTPClient;
import com.lordara.android.sfilter.core.SHTTPClientPlugin;
import com.lordara.android.sfilter.core.SHTTPStatus;
import com.lordara.android.sfilter.plugin.pki.ui.CertCache;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 인증서 플러그인.
 * 은행 페이지가 인증서를 요구하면(폼의 S_HTTP_OPTION=CertLogin) 캐시된 인증서 토큰이 없을 때 인증서 선택 화면
 * (PKIActivityClass, SHTTPLSPService=CertManager)을 띄우고 페이지에는 SHTTPLocalEvent: Abort로 응답한다.
 * 서버 응답의 상태 코드에 앱이 정한 메시지(SHTTPStatus, 예: 928, 935)가 있으면 그 메시지를 응답 본문으로 바꾼다.
 */
public class PKIPlugin extends SHTTPClientPlugin {

	public static final String CERT_LOGIN = "CertLogin";

	public PKIPlugin() {
	}

	@Override
	public String getPluginName() {
		return "AndroidSHTTPPKI";
	}

	@Override
	public void init(SHTTPClient client, SHTTPClientPlugin[] siblings) {
	}

	@Override
	public PluginRequestFilterResult doRequestFilter(boolean isSecureServer, SHTTPClient client, HttpRequest request) {
		// Only requests that carry a body can hold the form.
		if (!(request instanceof HttpEntityEnclosingRequest))
			return BasicPluginActionResult.NoneResult;
		HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
		try {
			// The body must be repeatable because toString reads it here. Wrapping it in '&'
			// matches the whole pair at any position: "a=1&S_HTTP_OPTION=CertLogin" becomes
			// "&a=1&S_HTTP_OPTION=CertLogin&" and matches, while "S_HTTP_OPTION=CertLoginX" does
			// not. The raw body is searched, so the pair must appear unencoded.
			if (entity == null || !entity.isRepeatable()
					|| ("&" + EntityUtils.toString(entity) + "&").indexOf("&S_HTTP_OPTION=" + CERT_LOGIN + "&") < 0)
				return BasicPluginActionResult.NoneResult;
		} catch (Exception e) {
			Logger.error("PKIPlugin", "doRequestFilter", "form read failed", e);
			return BasicPluginActionResult.NoneResult;
		}
		// A cached token means a certificate is already loaded, so the request passes through
		// unchanged.
		if (CertCache.getCachedToken() != null)
			return BasicPluginActionResult.NoneResult;

		Activity activity = (Activity) getParam("Activity");
		Class chooser = (Class) getParam("PKIActivityClass");
		// Without an Activity or PKIActivityClass param no screen opens, but the Abort response is
		// still returned.
		if (activity != null && chooser != null) {
			Intent intent = new Intent(activity, chooser);
			intent.putExtra("SHTTPLSPService", "CertManager");
			activity.startActivity(intent);
		}
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");
		response.addHeader("SHTTPLocalEvent", "Abort");
		return new BasicPluginActionResult(response);
	}

	@Override
	public void doResponseFilter(boolean isSecureServer, SHTTPClient client, HttpRequest request, HttpResponse response) {
		String message = SHTTPStatus.getMessage(response.getStatusLine().getStatusCode());
		if (message == null)
			return;
		// The message is inserted into the HTML as it stands; only the entity is replaced, and the
		// status line stays the same.
		StringEntity entity = new StringEntity("<html><body><p>" + message + "</p></body></html>", "UTF-8");
		entity.setContentType("text/html; charset=UTF-8");
		response.setEntity(entity);
	}
}
