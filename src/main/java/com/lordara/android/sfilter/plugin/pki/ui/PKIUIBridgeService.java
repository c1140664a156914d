package com.lordara.android.sfilter.plugin.pki.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lordara.android.sfilter.plugin.pki.CertificateEntry;
import com.lordara.android.sfilter.plugin.pki.PKIBasicActivity;
import com.lordara.android.sfilter.plugin.pki.PasswordTextCreator;

/**
 * 웹 페이지의 자바스크립트에 인증서 기능을 제공하는 브리지.
 * getBridge()를 WebView.addJavascriptInterface로 등록하면 페이지가 저장된 인증서를 찾고,
 * 인증서 암호와 챌린지 암호를 입력받아 자바스크립트 콜백으로 돌려받는다.
 */
public class PKIUIBridgeService {

	final Activity activity;
	final WebView webView;
	private final PKIBridgeJS bridge;

	/**
	 * The service passes itself to the bridge here, so the bridge can reach the same activity and
	 * WebView.
	 */
	public PKIUIBridgeService(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
		this.bridge = new PKIBridgeJS(this);
	}

	public WebView getWebView() {
		return webView;
	}

	public PKIBridgeJS getBridge() {
		return bridge;
	}

	/**
	 * 저장된 인증서 중 발급자 DN, 주체 DN, 일련번호(16진수)가 맞는 것(빈 값은 조건 없음)
	 */
	public CertificateEntry[] findCertificates(String issuerDN, String subjectDN, String serial) {
		// A new filter is built on every call. Nothing found gives an empty array, so
		// countCertificates then returns 0.
		return PKIBasicActivity.getStoredCertificates().getList(
				new IssuerSubjectSerialFilter(this, issuerDN, subjectDN, serial));
	}

	/**
	 * 페이지에 노출되는 자바스크립트 인터페이스. this$0는 이 브리지를 가진 서비스.
	 */
	public static class PKIBridgeJS {
		final PKIUIBridgeService this$0;

		PKIBridgeJS(PKIUIBridgeService service) {
			this$0 = service;
		}

		/**
		 * 조건에 맞는 저장된 인증서 수
		 */
		@JavascriptInterface
		public int countCertificates(String issuerDN, String subjectDN, String serial) {
			return this$0.findCertificates(issuerDN, subjectDN, serial).length;
		}

		/**
		 * 인증서 암호를 입력받아 자바스크립트 함수 callback(암호)를 호출한다.
		 */
		@JavascriptInterface
		public void requestPassword(String desc, String callback) {
			// Methods marked @JavascriptInterface run on a WebView background thread, not the UI
			// thread. The answer reaches the page only through the callback runner.
			PasswordTextCreator.callBackPassword(this$0.activity, false, desc, 40,
					new PasswordCallbackRunner(this, callback));
		}

		/**
		 * 챌린지 암호(숫자)를 입력받아 자바스크립트 함수 script(암호)를 호출한다.
		 */
		@JavascriptInterface
		public void requestChallenge(String desc, String script) {
			PasswordTextCreator.callBackPassword(this$0.activity, true, desc, 20,
					new ChallengeCallbackRunner(this, script));
		}

		/**
		 * 챌린지 암호 입력 결과를 페이지로 보낸다. this$1은 브리지, val$script는 호출할 함수 이름.
		 */
		public static class ChallengeCallbackRunner implements PasswordTextCreator.PasswordCallBackRunner {
			final PKIBridgeJS this$1;
			final String val$script;

			ChallengeCallbackRunner(PKIBridgeJS bridge, String script) {
				this$1 = bridge;
				val$script = script;
			}

			public void callBack(String challPwd) {
				// Posting to the WebView's handler runs the script on the UI thread. getHandler()
				// returns null while the view is not attached to a window, so the view must still
				// be attached here.
				this$1.this$0.getWebView().getHandler().post(new ChallengeScriptRunnable(this, challPwd));
			}
		}
	}
}
