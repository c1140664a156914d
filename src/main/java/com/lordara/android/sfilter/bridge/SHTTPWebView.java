package com.lordara.android.sfilter.bridge;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordara.android.sfilter.client.SHTTPClientProxy;
import com.lordara.android.sfilter.core.DefaultSHTTPClient;
import com.lordara.android.sfilter.core.SHTTPClientPlugin;

import java.io.IOException;

/**
 * S-Filter/Android 소스를 이용하여 브라우저를 구성하기 위한 구현체<br>
 * S-Filter 기능이 연동된 WebView를 구성하기 위해서는 {@link SHTTPWebViewConfig} 객체를 이용하거나,<br>
 * {@link SHTTPClientProxy} 객체를 생성한 후 이들 객체를 이용하여 WebView를 생성하여 브라우저를 구성할 수 있다.<br>
 *  
 * <pre>
 * // SHTTPWebViewConfig 객체를 이용한 방법
 * SHTTPWebViewConfig config = new SHTTPWebViewConfig(targetHost);
 * config.addPlugin(...);
 * SHTTPWebView webView = new SHTTPWebView(activity, config);
 * </pre> 
 * 
 * <pre>
 * // SHTTPClientProxy 객체를 이용한 방법
 * SHTTPClientProxy proxy = new SHTTPClientProxy(config);
 * proxy.getPluginManager().addPlugin(...);
 * proxy.startup();
 * SHTTPWebView webView = new SHTTPWebView(activity, proxy);
 * </pre>
 */
public class SHTTPWebView extends WebView {
	public static final int PROGRESS_CONDITION_OFF = 0;

	public static final int PROGRESS_CONDITION_COMPLETELY = 1;

	public static final int PROGRESS_CONDITION_PAGEONLY = 2;

	/**
	 * True only when this view created the proxy itself; destroy and finalize shut the proxy down
	 * only in that case.
	 */
	boolean isViewCycleProxy = true;

	SHTTPWebViewConfig config = null;

	SHTTPClientProxy shttpProxy = null;

	Activity ownerActivity = null;

	boolean progressEnabled = true;

	DefaultSHTTPWebChromeClient webCr = null;

	DefaultSHTTPWebViewClient webVc = null;

	int progressBarMode = PROGRESS_CONDITION_COMPLETELY;

	boolean isConvertedUrl = false;

	/**
	 * 주어진 Activity 객체와 S-Filter 구성 객체를 이용하여, S-Filter가 연동된 WebView를 생성한다.<br>
	 * 만약 생성과정에서 문제가 발생할 경우 IOException이 발생된다.<br>
	 * 이 생성자를 이용할 경우 SHTTPWebView 객체의 생성과 함께 연동된 {@link SHTTPClientProxy} 객체에 대한 StartUp 작업이 수행되며,<br>
	 * WebView 객체가 종료될 시(destroy 메소드 호출, finalize 수행시) {@link SHTTPClientProxy}에 대한 ShutDown 작업이<br>
	 * 수행된다.
	 * 
	 * @param ownerActivity SHTTPWebView 객체가 설치될 Activity
	 * @param config S-Filter 기능과 관련한 구성 정보 
	 */
	public SHTTPWebView(Activity ownerActivity, SHTTPWebViewConfig config) throws IOException {
		super(ownerActivity);
		this.isViewCycleProxy = true;
		this.ownerActivity = ownerActivity;
		this.config = config;
		this.shttpProxy = new SHTTPClientProxy(config);
		this.shttpProxy.startup();
		// Auto ping is turned off right after startup for proxies this view creates.
		this.shttpProxy.setAutoPingEnabled(false);
		this.shttpProxy.getPluginManager().setParam("Activity", ownerActivity);
		this.shttpProxy.getPluginManager().setParam("WebView", this);
		// Must run after shttpProxy is set. It also creates webCr and webVc, which the progress,
		// loading and domain methods dereference.
		this.setWebViewConfiguration();
	}

	/**
	 * 주어진 Activity 객체와 {@link SHTTPClientProxy} 객체를 이용하여, S-Filter가 연동된 WebView를 생성한다.<br>
	 * 이 생성자를 이용할 경우 SHTTPWebView 객체의 생성과정에서 {@link SHTTPClientProxy} 객체에 대한
	 * StartUp 작업이 별도로 수행되지 않는다.<br>
	 * {@link SHTTPClientProxy} 객체의 생성 및 StartUp 명령에 대한 작업은 사용자가 직접 수행해야 한다.<br>
	 * WebView 객체가 종료될 시(destroy 메소드 호출, finalize 수행시) {@link SHTTPClientProxy}에 대한 ShutDown 작업이 수행되지 않는다.<br>
	 * 
	 * @param ownerActivity SHTTPWebView 객체가 설치될 Activity
	 * @param shttpProxy SHTTPWebView에 바인딩할 프록시 객체 
	 */
	public SHTTPWebView(Activity ownerActivity, SHTTPClientProxy shttpProxy) {
		super(ownerActivity);
		// The caller owns this proxy's lifecycle; this view never starts it or shuts it down.
		this.isViewCycleProxy = false;
		this.ownerActivity = ownerActivity;
		this.shttpProxy = shttpProxy;
		this.shttpProxy.getPluginManager().setParam("Activity", ownerActivity);
		this.shttpProxy.getPluginManager().setParam("WebView", this);
		this.setWebViewConfiguration();
	}

	/**
	 * 플러그인을 추가한다.<br>
	 * WebView용 설정 객체가 아닌 프록시 동작에 직접 연결된 플러그인에 대해서는 이 메소드를 통해 값을 추가해야 한다.
	 * 
	 * @param plugin 추가할 플러그인
	 */
	public void addPlugin(SHTTPClientPlugin plugin) {
		this.shttpProxy.getPluginManager().addPlugin(plugin);
	}

	/**
	 * 세션 정보를 초기화한다.
	 */
	public void clearSession() {
		try {
			((DefaultSHTTPClient) this.shttpProxy.getSHTTPClient()).getCookieStore().clear();
		} catch (Exception ex) {
		}
	}

	/**
	 * 주어진 Activity 객체와 SHTTPWebView 객체를 이용하여  WebChromeClient 객체를 생성한다.
	 * @param owner SHTTPWebView이 배치될 Activity 객체
	 * @param view 생성될 WebChromeClient 객체와 밀접한 연관을 가지게 될 SHTTPWebView 객체
	 * @return 생성된 WebChromeClient 객체
	 */
	protected WebChromeClient createWebChromeClient(Activity owner, SHTTPWebView view) {
		return new DefaultSHTTPWebChromeClient(owner);
	}

	/**
	 * 주어진 Activity 객체와 SHTTPWebView 객체를 이용하여  WebViewClient 객체를 생성한다.
	 * @param owner SHTTPWebView이 배치될 Activity 객체
	 * @param view 생성될 WebViewClient 객체와 밀접한 연관을 가지게 될 SHTTPWebView 객체
	 * @return 생성된 WebViewClient 객체
	 */
	protected WebViewClient createWebViewClient(Activity owner, SHTTPWebView view) {
		return new DefaultSHTTPWebViewClient(owner, view);
	}

	/**
	 * WebView를 파기한다.
	 * 생성 시 {@link SHTTPClientProxy}를 직접 생성한 경우, 바인딩된 {@link SHTTPClientProxy} 객체에 대한
	 * SHUT-DOWN 작업이 수행된다.
	 */
	public void destroy() {
		// The parent view is destroyed before the proxy shutdown runs.
		super.destroy();
		if (isViewCycleProxy) {
			this.shttpProxy.shutdown();
		}
	}

	/**
	 * SHTTPWebView가 가비지 컬렉션에 의해 제거될 때 호출된다.
	 * 생성 시 {@link SHTTPClientProxy}를 직접 생성한 경우, 바인딩된 {@link SHTTPClientProxy} 객체에 대한
	 * SHUT-DOWN 작업이 수행된다.
	 */
	public void finalize() throws Throwable {
		// Errors from the parent finalize are ignored so the proxy shutdown still runs.
		try {
			super.finalize();
		} catch (Throwable e) {
		}
		if (isViewCycleProxy) {
			this.shttpProxy.shutdown();
		}
	}

	/**
	 * 주어진 이름에 해당하는 플러그인 파라미터 값을 반환한다.
	 * @param key 구하고자 하는 플러그인 파라미터의 키워드 명
	 * @return 플러그인 파라미터 값
	 */
	public Object getPluginParam(String key) {
		return this.shttpProxy.getPluginManager().getParam(key);
	}

	/**
	 * 현재 SHTTPWebView의 진행상황 출력정책을 반환한다.
	 * @return 진행상황 출력정책
	 * @see #PROGRESS_CONDITION_COMPLETELY
	 * @see #PROGRESS_CONDITION_OFF
	 * @see #PROGRESS_CONDITION_PAGEONLY
	 */
	public int getProgressMode() {
		return this.progressBarMode;
	}

	/**
	 * WebChromeClient를 반환한다.
	 */
	public WebChromeClient getWebChromeClient() {
		return webCr;
	}

	/**
	 * WebViewClient를 반환한다.
	 */
	public WebViewClient getWebViewClient() {
		return webVc;
	}

	/**
	 * 웹페이지가 로딩중인지 아닌지 확인한다.
	 * @return 웹페이지가 로딩 중이면 true
	 */
	public boolean isPageLoading() {
		return webVc.isPageLoading();
	}

	/**
	 * Unlike loadDataWithBaseURL, this passes data through without rewriting any URL.
	 */
	public void loadData(String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
	}

	/**
	 * baseUrl과 historyUrl을 S-HTTP 프록시 주소로 변환한 후 데이터를 로드한다.
	 */
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		// Both URLs are rewritten so relative links in the data resolve through the proxy.
		baseUrl = shttpProxy.toShttpUrl(baseUrl);
		historyUrl = shttpProxy.toShttpUrl(historyUrl);

		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	/**
	 * URL을 해석한 후 로드한다. 인증서 관리 요청일 경우 로드하지 않는다.
	 */
	public void loadUrl(String url) {
		url = resolveUrl(url);
		if (url != null)
			super.loadUrl(url);
	}

	public void ping() {
		this.shttpProxy.ping();
	}

	/**
	 * URL을 해석한 후 POST 요청으로 로드한다. 인증서 관리 요청일 경우 전송하지 않는다.
	 * @see WebView#postUrl(String, byte[])
	 */
	public void postUrl(String url, byte[] postData) {
		url = resolveUrl(url);
		if (url != null)
			super.postUrl(url, postData);
	}

	/**
	 * url 주소 해석(URL 주소 해석시 인증서 관리 요청을 처리한다.)
	 * @param url 파라미터 url
	 */
	protected String resolveUrl(String url) {
		// A certificate-management URL opens the activity class stored under "PKIActivityClass".
		// It returns null in every case, even when no class is set, so nothing is loaded.
		if (url != null && url.startsWith("s-http:ManageCert")) {
			Class<?> actCls = (Class<?>) getPluginParam("PKIActivityClass");
			if (actCls != null) {
				Intent intent = new Intent(ownerActivity, actCls);
				intent.putExtra("SHTTPLSPService", "CertManager");
				ownerActivity.startActivity(intent);
			}
			return null;
		} else {
			return shttpProxy.toShttpUrl(url);
		}
	}
	
	/**
	 * 도메인 치환 기능의 활성화 여부를 WebViewClient에 설정한다.
	 * @param enabled 도메인 치환 기능 활성화 여부
	 */
	public void setForceDomainReplaceEnabled(boolean enabled) {
		this.webVc.setForceDomainReplaceEnabled(enabled);
	}

	/**
	 * S-Filter/Android 플러그인 파라미터를 설정한다.
	 *   
	 * @param key 설정하고자 하는 플러그인 파라미터의 키워드 명
	 * @param value 설정하고자 하는 플러그인 파라미터의 값
	 */
	public void setPluginParam(String key, Object value) {
		this.shttpProxy.getPluginManager().setParam(key, value);
	}

	/**
	 * 현재 SHTTPWebView의 진행상황 출력정책을 설정한다.
	 * @param i 진행상황 출력 정책
	 * @see #PROGRESS_CONDITION_COMPLETELY
	 * @see #PROGRESS_CONDITION_OFF
	 * @see #PROGRESS_CONDITION_PAGEONLY
	 */
	public void setProgressMode(int i) {
		// Values other than the three constants are stored but leave both clients' progress flags
		// unchanged.
		this.progressBarMode = i;

		// At most one of the two clients shows progress at a time.
		if (getProgressMode() == PROGRESS_CONDITION_OFF) {
			this.webCr.setProgressBarEnabled(false);
			this.webVc.setProgressBarEnabled(false);
		} else if (getProgressMode() == PROGRESS_CONDITION_COMPLETELY) {
			this.webCr.setProgressBarEnabled(true);
			this.webVc.setProgressBarEnabled(false);
		} else if (getProgressMode() == PROGRESS_CONDITION_PAGEONLY) {
			this.webCr.setProgressBarEnabled(false);
			this.webVc.setProgressBarEnabled(true);
		}
	}

	public void setProgressTextFormat(String format) {
		this.webCr.setProgressTextFormat(format);
	}

	/**
	 * WebChromeClient 객체를 새롭게 변경한다.
	 */
	public void setWebChromeClient(WebChromeClient client) {
		// A client that is not a DefaultSHTTPChromeClient subclass throws ClassCastException
		// before the parent is updated.
		this.webCr = (DefaultSHTTPWebChromeClient) client;
		super.setWebChromeClient(client);
	}

	/**
	 * WebViewClient 객체를 새롭게 변경한다.
	 */
	public void setWebViewClient(WebViewClient client) {
		// Same rule as above: only DefaultSHTTPWebViewClient instances are accepted.
		this.webVc = (DefaultSHTTPWebViewClient) client;
		super.setWebViewClient(client);
	}

	/**
	 * SHTTPWebView 객체의 기본 설정들을 구성한다.<br>
	 * 스크롤바 스타일, 자바스크립트 설정 활성화, 비밀번호 저장 비활성화, ProgressBar 기능 설정<br>
	 * 등의 설정에 대해 기본값이 설정된다.<br>
	 * 만약 이 값들을 사용자가 직접 설정하기를 원할 경우 이 메소드를 오버라이드해서 사용한다.
	 */
	protected void setWebViewConfiguration() {
		// 스크롤바를 내용 영역 안에 겹쳐 표시한다.
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// JavaScript 사용이 가능한 설정
		getSettings().setJavaScriptEnabled(true);

		// ID/PW를 저장하지 않도록 한다.
		getSettings().setSavePassword(false);

		// Progress와 연계되는 loading에 대한 설정
		this.setWebChromeClient(createWebChromeClient(ownerActivity, this));
		this.setWebViewClient(createWebViewClient(ownerActivity, this));
		// Reapplies the current mode so the newly created clients receive matching progress flags.
		this.setProgressMode(this.getProgressMode());
	}
}
