/*
 * Rewrites outgoing form-urlencoded page requests into POSTs whose body begins with a cached
 * device-info query string. It also rewrites responses for the S_HTTP_OPTION actions, which
 * emulate popup windows inside one WebView. doRequestFilter keeps referMap, keyed by path, so that
 * pages reached after a popup keep the Referer of the page that opened it. On OpenPopUp,
 * doResponseFilter captures the current page's outer HTML and form values through a JavaScript
 * object bound to the WebView. On ClosePopUp or ClosePopView it serves that capture instead of the
 * server body and queues a script that refills the form.
 */
package com.lordara.android.sfilter.plugin.misc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordara.android.sfilter.bridge.DefaultSHTTPWebChromeClient;
import com.lordara.android.sfilter.bridge.SHTTPWebView;
import com.lordara.android.sfilter.core.BasicPluginActionResult;
import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.core.PluginRequestFilterResult;
import com.lordara.android.sfilter.core.SHTTPClient;
import com.lordara.android.sfilter.core.SHTTPClientPlugin;
import com.lordara.android.sfilter.util.HttpUtils;
import com.lordara.android.sfilter.util.IOUtils;
import com.lordara.android.sfilter.util.URLDecoder;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class HanaBankPlugin extends SHTTPClientPlugin {

	/**
	 * Outer HTML of the page, set from page JavaScript on OpenPopUp and served back as the
	 * response body on ClosePopUp and ClosePopView.
	 */
	String currOuterHTML = null;
	/**
	 * HTML that the page pulls back through getTempWriterHTML when a BackgroundPrc response is
	 * written with document.write.
	 */
	String tempWriteHTML = null;
	/**
	 * The name=value&... string posted by the gather script through setFormData;
	 * executeRestoreFormScript does nothing while it is null.
	 */
	String savedForm = null;
	/**
	 * Cache for getGatherScript, which builds the script on first use.
	 */
	String gatherScript = null;
	/**
	 * The WebView that last received the JavaScript object; getWebView compares against it by
	 * identity.
	 */
	WebView cachedWebView = null;
	WebViewClient cachedWebViewClient = null;
	/**
	 * Set by blockingSafeLoadUrl and cleared by its posted runnable; the caller polls it to wait
	 * for the UI thread.
	 */
	boolean blockingLoadUrl = false;
	/**
	 * Raw body of the last OpenPopUp request; on restore, its values override the gathered ones
	 * for fields of the same name.
	 */
	String openPopupRequestParms = null;
	private static final String JSNAME = "HanaBankPluginJS";
	static final String ACTIVITY = "Activity";
	static final String WEBVIEWCLIENT = "WebViewClient";
	static final String WEBVIEW = "WebView";
	/**
	 * Static, so every instance shares one query string, built once by getSystemInfoQuery.
	 */
	private static String STATIC_DEVICE_INFO = null;
	/**
	 * Maps a target path to the full Referer URI that later requests from that path should carry.
	 */
	HashMap<String, String> referMap = new HashMap<String, String>();

	/**
	 * 
	 * Re-sends the request as a form POST with the device info attached and
	 * keeps the Referer consistent across popup transitions.
	 */
	@Override
	public PluginRequestFilterResult doRequestFilter(boolean contentFilter,
			SHTTPClient shttp, HttpRequest request) {
		WebView wv = getWebView();

		// JS Reply 엔 반응하지 않는다.
		if (contentFilter) {
			String requestUri = request.getRequestLine().getUri();
			if (requestUri.startsWith("/shttp"))
				return BasicPluginActionResult.NoneResult;

			// Server Request (POST/GET) With SystemInfo 다시 수집하지 않는다.
			try {
				// 시스템정보가 없으면
				getSystemInfoQuery();

				// POST 설정
				StringEntity ent = null;
				String appOption = null;
				if ("POST".equals(request.getRequestLine().getMethod())) {
					HttpEntityEnclosingRequest entityReq = (HttpEntityEnclosingRequest) request;
					HttpEntity entity = entityReq.getEntity();

					String actionOption = null;

					// Only the part before ';' is compared, so "application/x-www-form-urlencoded;
					// charset=euc-kr" still matches; other POST bodies return NoneResult and go
					// out unchanged.
					if (!"application/x-www-form-urlencoded".equalsIgnoreCase(entity
							.getContentType().getValue().split(";")[0].trim())) {
						return BasicPluginActionResult.NoneResult;
					}

					// FORM CONTENT
					StringBuffer entBuff = new StringBuffer(STATIC_DEVICE_INFO)
							.append("&");

					String inputEntityStr = IOUtils.toString(entity
							.getContent());

					if (inputEntityStr.indexOf("S_HTTP_OPTION=OpenPopUp") != -1) {

						// OpenPopUp RequestParms
						openPopupRequestParms = inputEntityStr;

					}
					entBuff.append(inputEntityStr);

					ent = new StringEntity(entBuff.toString());

					// S_HTTP_OPTION 값을 파싱한다.
					try {
						List<NameValuePair> ent_list = HttpUtils.parse(false,
								entity);

						// The first S_HTTP_OPTION wins. A null value becomes "", so appOption is
						// non-null and the Referer substitution branch below can still apply.
						for (int i = 0; i < ent_list.size(); ++i) {
							NameValuePair item = ent_list.get(i);
							// Set appOption
							if (item.getName().equals("S_HTTP_OPTION")) {

								actionOption = item.getValue();

								if (actionOption == null)
									actionOption = "";

								appOption = actionOption;

								Logger.debug(HanaBankPlugin.this.getPluginName(),
										"doRequestFilter", "Find S_HTTP_OPTION : "
												+ item.getValue());
								break;
							}
						}
					} catch (Exception e) {
					}

				} else {
					// A non-POST request, such as a GET, is resent as a POST whose body is only
					// the device info; a null appOption skips all Referer handling.
					ent = new StringEntity(STATIC_DEVICE_INFO);
					appOption = null;
				}

				ent.setContentType("application/x-www-form-urlencoded");

				// The new request keeps the original URI and every original header and gets the
				// rewritten body.
				HttpRequest newReq = HttpUtils.newHttpReuqest("POST",
						request.getRequestLine().getUri(),
						request.getAllHeaders(), ent);

				// referMap is keyed by path, so query strings do not affect lookups.
				String toPath = new URI(request.getRequestLine().getUri()).getPath();
				String fromPath = null;
				String fromUri = null;
				try {
					// With no Referer header this throws and is caught, leaving fromUri and
					// fromPath null.
					fromUri = request.getFirstHeader("Referer").getValue();
					fromPath = new URI(fromUri).getPath();
				} catch (Exception e) {
				}
				
				if("BackgroundPrc".equals(appOption)){
					;//don't need to do anything			
				} else if( "OpenPopUp".equals(appOption)){
					try{
						if( !referMap.containsKey(fromPath) ){
							referMap.put(toPath, fromUri);
						}
					} catch(Exception e){
						Logger.debug(HanaBankPlugin.this.getPluginName(),
								"doRequestFilter", "err openPopup refer : " + e);
					}
				} else if( "ClosePopUp".equals(appOption)){
					try{
						if( referMap.containsKey(fromPath)  ){
							referMap.put(toPath, referMap.get(fromPath));
						} 
						  
					} catch(Exception e){
						Logger.debug(HanaBankPlugin.this.getPluginName(),
								"doRequestFilter", "err openPopup refer : " + e);
					}
				} else if( "ClosePopView".equals(appOption)){
					try{
						if( referMap.containsKey(fromPath)){
							referMap.put(toPath, referMap.get(fromPath) );
						}
						
							 
					} catch(Exception e){
						Logger.debug(HanaBankPlugin.this.getPluginName(),
								"doRequestFilter", "err openPopup refer : " + e);
					}
				} else if( appOption != null && fromPath != null ){
					String refer = referMap.get(fromPath);
					if( refer != null ){
						newReq.setHeader("Referer",refer);
						Logger.info(HanaBankPlugin.this.getPluginName(),
								"doRequestFilter", "Referer replaced : " +  fromUri + " -> " + refer);						
					}
				}
				Logger.info(HanaBankPlugin.this.getPluginName(),
						"doRequestFilter", "CURR REFERER : " + fromUri );
				return new BasicPluginActionResult(newReq);

			} catch (Exception e) {
				// Any failure falls through to NoneResult, and the original request goes out as it
				// was.
				Logger.error(this.getPluginName(), "attachSystemInfo",
						"error", e);
			}

		}
		return BasicPluginActionResult.NoneResult;
	}

	@Override
	public void doResponseFilter(boolean inboundContent, SHTTPClient shttp,
			HttpRequest req, HttpResponse response) {

		URI uri = null;

		try {
			uri = new URI(req.getRequestLine().getUri());
		} catch (Exception e) {
			Logger.error(this.getPluginName(), "doResponseFilter",
					"uri parse error" + req.getRequestLine().getUri());
			return;
		}

		if (req instanceof HttpEntityEnclosingRequest) {
			HttpEntityEnclosingRequest entityReq = (HttpEntityEnclosingRequest) req;
			HttpEntity entity = entityReq.getEntity();

			String actionOption = null;

			if (entity != null) {
				// An exact match, unlike the request side. The rewritten request's entity has
				// exactly this type set, so it matches here.
				if (entity.getContentType() != null
						&& "application/x-www-form-urlencoded"
								.equals(entity.getContentType().getValue())) {
					try {
						List<NameValuePair> ent_list = HttpUtils.parse(false,
								entity);

						for (int i = 0; i < ent_list.size(); ++i) {
							NameValuePair item = ent_list.get(i);
							// Set actionOption
							if (item.getName().equals("S_HTTP_OPTION")) {

								actionOption = item.getValue();

								Logger.debug(HanaBankPlugin.this.getPluginName(),
										"doResponseFilter",
										"Find S_HTTP_OPTION : "
												+ item.getValue());
								break;
							}
						}
					} catch (Exception e) {
					}

					if (actionOption != null) {
						// HANABANK USED only
						// 스크립트 만을 실행하여 값을 변경/추가한다.
						HttpEntity orgEntity = response.getEntity();

						// Buffering lets the body be read here and still be read by later
						// consumers; if buffering fails, the method returns with the response as
						// it was.
						if (!orgEntity.isRepeatable()) {
							try {
								orgEntity = new BufferedHttpEntity(orgEntity);
								response.setEntity(orgEntity);
							} catch (Exception e) {
								Logger.error("HanaBankPlugin",
										"doResponseFilter",
										"buffered entity failed");
								return;
							}
						}

						// BackgroundPrc stops the current load. It then writes a body containing
						// the lowercase tag "<html>" into the page, or runs the text between the
						// first '>' and the next '<' as script. E.g. "<script>go()</script>" runs
						// "go()"; a body with no '>' reloads the page.
						if ("BackgroundPrc".equals(actionOption)) {

							try {
								getWebView().stopLoading();
								
								String bodyValue = EntityUtils
										.toString(orgEntity);
								if (bodyValue.indexOf("<html>") != -1) {
									tempWriteHTML = bodyValue;

									safeLoadUrl("javascript:document.clear();document.write(window.HanaBankPluginJS.getTempWriterHTML());");

								} else {
									int pos = bodyValue.indexOf(">") + 1;

									if (pos > 0) {
										String execJS = bodyValue.substring(
												pos, bodyValue.indexOf("<",
														pos));
										
										safeLoadUrl("javascript:" + execJS);
										
									}else{
										getWebView().reload();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if ("OpenPopUp".equals(actionOption)) {

							// Both loads block in turn, so the outer-HTML capture is queued before
							// the gather script; the server body itself is passed on unchanged.
							blockingSafeLoadUrl("javascript:window.HanaBankPluginJS.setOuterHTML(document.documentElement.outerHTML);");
							blockingSafeLoadUrl(  "javascript:" + getGatherScript());

						} else if ("ClosePopUp".equals(actionOption)) {
							try {
								// The server body is replaced with the captured page, encoded as
								// euc-kr. Form restore is registered with the chrome client only
								// when the WebView is an SHTTPWebView.
								tempWriteHTML = currOuterHTML;

								StringEntity tempEntity = new StringEntity(
										tempWriteHTML, "euc-kr");
								tempEntity.setContentType("text/html; charset=euc-kr");
								response.setEntity(tempEntity);

								// restore formData
								
								Runnable runner = new Runnable(){
									public void run(){
										executeRestoreFormScript();
									}
								};
								
								
								if( getWebView() instanceof SHTTPWebView ){
									DefaultSHTTPWebChromeClient chromeClient = (DefaultSHTTPWebChromeClient)((SHTTPWebView)getWebView()).getWebChromeClient();
									chromeClient.addLoadedRunner(runner);
								}

							} catch (Exception e) {
								Logger.debug(this.getPluginName(), "ClosePopUp", "Err",e);
							}
						} else if ("ClosePopView".equals(actionOption)) {
							// Works like ClosePopUp, but also pulls script out of the server body
							// by the same '>'…'<' rule, or takes the whole body when there is no
							// '>'. It runs that script after the form restore.
							tempWriteHTML = currOuterHTML;
							String execJS = null;
							try {
								String bodyValue = EntityUtils
										.toString(orgEntity);
								//Get JS
								int pos = bodyValue.indexOf(">") + 1;

								if (pos > 0) {
									execJS = bodyValue.substring(
											pos, bodyValue.indexOf("<",
													pos));
								} else {
									execJS = bodyValue;
								}

								//Set Original HTML
								StringEntity tempEntity = new StringEntity(
										tempWriteHTML, "euc-kr");
								tempEntity.setContentType("text/html; charset=euc-kr");
								response.setEntity(tempEntity);

								final String finExecJS = execJS;
								Runnable runner = new Runnable(){
									public void run(){
										
										//lastRestore FormData
										executeRestoreFormScript();
										directLoadUrl("javascript:" + finExecJS);
									}
								};
								
								
								if( getWebView() instanceof SHTTPWebView ){
									DefaultSHTTPWebChromeClient chromeClient = (DefaultSHTTPWebChromeClient)((SHTTPWebView)getWebView()).getWebChromeClient();
									chromeClient.addLoadedRunner(runner);
								}

							} catch (Exception e) {
								Logger.debug(this.getPluginName(), "ClosePopView", "Err",e);

							}

						}

						// 정상종료
						return;
					}
				}

			}
		}

	}

	/**
	 * Builds one javascript: URL that sets document.all[name].value for each gathered field. Each
	 * assignment sits in its own try/catch, so a missing element does not stop the rest. A value
	 * from the OpenPopUp request is URL-decoded in Java as euc-kr; a gathered value is decoded in
	 * the page with decodeURI. The URL goes to directLoadUrl, which runs on the caller's thread.
	 */
	void executeRestoreFormScript(){
		if (savedForm != null) {

			List<NameValuePair> formList = HttpUtils.rawParse(savedForm);
			List<NameValuePair> reqList = HttpUtils
					.rawParse(openPopupRequestParms);

			StringBuffer execJS = new StringBuffer();
			execJS.append("javascript:");
			for (int i = 0; i < formList.size(); ++i) {
				NameValuePair item = formList.get(i);

				String name = item.getName();
				String value = item.getValue();
				boolean found = false;
				for (int j = 0; j < reqList.size(); ++j) {
					NameValuePair optItem = reqList.get(j);
					if (optItem.getName().equals(name)) {
						name = optItem.getName();
						value = optItem.getValue();
						found = true;

						try {
							execJS.append("try{");
							execJS.append("document.all[");
							execJS.append(toJsStringLiteral(name));
							execJS.append("].value=");
							execJS.append(toJsStringLiteral(URLDecoder.decode(value, "euc-kr")));
							execJS.append(";");
							execJS.append("}catch(e){}");
						} catch (Exception e) {
							Logger.error(this.getPluginName(),
									"formRestoreScript", "err", e);
						}

						break;
					}
				}

				if (!found) {
					execJS.append("try{");
					execJS.append("document.all[");
					execJS.append(toJsStringLiteral(name));
					execJS.append("].value=decodeURI(");
					execJS.append(toJsStringLiteral(value));
					execJS.append(");");
					execJS.append("}catch(e){}");
				}

			}
			Logger.debug(this.getPluginName(), "formRestoreScript",
					formList.size() + " fields");

			directLoadUrl(execJS.toString());
		}

	}

	private static String toJsStringLiteral(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length() + 2);
		sb.append('"');
		for (int i = 0; i < str.length(); ++i) {
			char c = str.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('"');
		return sb.toString();
	}

	/**
	 * Bound to the page as window.HanaBankPluginJS. Page JavaScript calls these methods, which
	 * read and write the fields shared with the HTTP filter methods.
	 */
	class HanaBankPluginJS {

		public String getTempWriterHTML() {
			return tempWriteHTML;
		}

		public void setFormData(String input) {
			Logger.debug(HanaBankPlugin.this.getPluginName(), "JavaScript",
					"setFormData");

			savedForm = input;
		}

		public void setOuterHTML(String outerHTML) {
			Logger.debug(HanaBankPlugin.this.getPluginName(), "JavaScript",
					"setOuter");

			currOuterHTML = outerHTML;

		}

	}

	Activity getActivity() {
		return (Activity) getParam(ACTIVITY);
	}

	@Override
	public String getPluginName() {
		return "HanaBankPlugin";
	}

	/**
	 * Reads the WebView from the plugin params and binds a new JavaScript object whenever the
	 * instance differs from the cached one, so each WebView is bound once.
	 */
	WebView getWebView() {
		WebView obj = (WebView) getParam(WEBVIEW);
		if (cachedWebView != obj) {

			cachedWebView = obj;
			cachedWebView
					.addJavascriptInterface(new HanaBankPluginJS(), JSNAME);
		}

		return cachedWebView;
	}

	/**
	 * Wraps the original client and forwards to it, except for two overrides. D-pad left and right
	 * move back and forward through history when possible. Every URL loads in the same view.
	 */
	WebViewClient getWebViewClientWrapper(WebViewClient original) {
		return new WebViewClientWrapper(original) {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view,
					android.view.KeyEvent event) {

				int action = event.getKeyCode();
				boolean doIt = false;// false means keyevent should be go
										// through webview.

				if (android.view.KeyEvent.KEYCODE_DPAD_LEFT == action
						&& view.canGoBack()) {
					view.goBack();
					doIt = true;
				} else if (android.view.KeyEvent.KEYCODE_DPAD_RIGHT == action
						&& view.canGoForward()) {
					view.goForward();
					doIt = true;
				}

				return doIt;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every URL in this view and returns true, so the WebView does not handle
				// the load itself.
				view.loadUrl(url);
				return true;
			}

		};
	}

	@Override
	public void init(SHTTPClient client, SHTTPClientPlugin[] previous) {
	}

	/**
	 * Builds, then caches, JavaScript that joins input and select values as name=encodeURI(value)
	 * pairs with '&' and passes the result to setFormData. E.g. input acct="12 3" and a checked
	 * checkbox agree give "acct=12%203&agree=on".
	 */
	public final String getGatherScript() {
		if (gatherScript != null) {
			return gatherScript;

		}

		StringBuffer buff = new StringBuffer();
		buff.append("    var strResult = \"\";\n");
		buff.append("    var name = \"\";\n");
		buff.append("    var value = \"\";\n");
		buff.append("    var sel=0;\n");

		buff.append("    var input = document.getElementsByTagName(\"input\");\n");
		buff.append("    for(i=0; i<input.length; i++)\n");
		buff.append("    {\n");
		buff.append("            element = input[i];\n");

		// Skips button, reset and submit inputs; the double negation reads as "type is one of
		// these".
		buff
				.append("            if (!((element.type != \"button\") && (element.type != \"reset\") && (element.type != \"submit\")))\n");
		buff.append("                    continue;\n");

		buff
				.append("            if ( ((element.type == \"radio\") || (element.type == \"checkbox\")) && (element.checked!=true) )\n");
		buff.append("                    continue;\n");

		buff
				.append("            if (element.type == \"checkbox\" && element.checked == true)\n");
		buff.append("            {\n");
		buff.append("                    value = \"on\";\n");
		buff.append("            }\n");

		buff.append("            if (element.type == \"select-one\")\n");
		buff.append("            {\n");
		buff.append("                    sel = element.selectedIndex;\n");
		buff.append("                    if(sel<0) continue;\n");
		buff.append("                    if (element.options[sel].value != '')\n");
		buff.append("                    {\n");
		buff
				.append("                            value = element.options[sel].value;\n");
		buff.append("                    }\n");

		buff.append("                    else\n");
		buff.append("                    {\n");
		buff.append("                            value = element.options[sel].text;\n");
		buff.append("                    }\n");
		buff.append("            }\n");
		buff.append("            else\n");
		buff.append("            {\n");
		buff.append("                    value = element.value;\n");
		buff.append("            }\n");
		buff.append("            if (strResult!=\"\") strResult += \"&\";\n");
		buff.append("            strResult += element.name;\n");
		buff.append("            strResult += \"=\";\n");
		buff.append("            strResult += encodeURI(value);\n");
		buff.append("    }\n");

		// Selects come from a second loop that uses element.value directly.
		buff
				.append("       var select = document.getElementsByTagName(\"select\");\n");
		buff.append("       for(i=0; i<select.length; i++)\n");
		buff.append("       {\n");
		buff.append("              element = select[i];\n");
		buff.append("              value = element.value;\n");

		buff.append("              if (strResult!=\"\") strResult += \"&\";\n");
		buff.append("       strResult += element.name;\n");
		buff.append("       strResult += \"=\";\n");
		buff.append("       strResult += encodeURI(value);\n");
		buff.append("       }\n");

		buff.append("    window.HanaBankPluginJS.setFormData( strResult );\n");
		gatherScript = buff.toString();
		return gatherScript;
	}

	/**
	 * Fills STATIC_DEVICE_INFO only while it is null. Each TelephonyManager or PackageManager
	 * failure is caught and leaves that field empty, so the string is always built. The app
	 * package is looked up by the Java package name of the activity's class.
	 */
	void getSystemInfoQuery() {
		if (STATIC_DEVICE_INFO == null) {
			String deviceId = "";
			try {
				TelephonyManager mgr = (TelephonyManager) this.getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = mgr.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String phoneNumber = "";
			try {
				TelephonyManager mgr = (TelephonyManager) this.getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				phoneNumber = mgr.getLine1Number();
			} catch (Exception e) {
				e.printStackTrace();
			}

			String versionName = "";
			PackageInfo info = null;
			try {
				info = this.getActivity().getPackageManager().getPackageInfo(
						this.getActivity().getClass().getPackage().getName(),
						PackageManager.GET_META_DATA);

			} catch (Exception e) {

			}
			if (info != null) {
				versionName += info.versionName;
			}

			StringBuffer syeBuff = new StringBuffer();
			syeBuff
					.append("ApplicationVersion=INISAFESecureBrowserForAndroid");
			syeBuff.append("&MainAppVersion=" + versionName);
			syeBuff.append("&INISAFESecureBrowserVersion=1.0.0.0");
			syeBuff.append("&DeviceName=" + Build.DEVICE);
			syeBuff.append("&ModelName=" + Build.MODEL);
			syeBuff.append("&OSName=Android");
			syeBuff.append("&OSVersion="
					+ String.valueOf(android.os.Build.VERSION.SDK_INT));
			syeBuff.append("&DeviceID=" + deviceId);
			syeBuff.append("&PhoneNumber=" + phoneNumber);

			STATIC_DEVICE_INFO = syeBuff.toString();

			Logger.info(getPluginName(), "getSystemInfo",
					String.valueOf(STATIC_DEVICE_INFO));
		}
	}

	/**
	 * Posts loadUrl to the WebView's handler so it runs on the UI thread, and returns without
	 * waiting.
	 */
	protected void safeLoadUrl(final String url) {
		try {
			getWebView().getHandler().post(new Runnable() {
				public void run() {
					try {
						getWebView().loadUrl(url);
					} catch (Exception e) {

						Logger.debug(HanaBankPlugin.this.getPluginName(),
								"loadUrl.error", url);

					}
				}
			});
		} catch (Exception e) {

			Logger.debug(HanaBankPlugin.this.getPluginName(),
					"safeLoadUrl.error", url);

		}
	}

	/**
	 * Waits for the posted load by polling every 200 ms and gives up after 21 sleeps (about 4.2
	 * s). Called on the UI thread, it would always wait the full timeout, because the posted
	 * runnable cannot run until the caller returns.
	 */
	protected void blockingSafeLoadUrl(final String url) {
		try {
			blockingLoadUrl = true;
			getWebView().getHandler().post(new Runnable() {
				public void run() {
					try {
						getWebView().loadUrl(url);

					} catch (Exception e) {
						Logger.debug(HanaBankPlugin.this.getPluginName(),
								"blockingSafeLoadUrl.error", url);

					}

					blockingLoadUrl = false;
				}
			});

			// blocking
			int i = 0;
			while (blockingLoadUrl) {
				if (i > 20) {
					Logger.warn(HanaBankPlugin.this.getPluginName(), "blockingSafeLoadUrl.timeOut", url);

					break;
				}
				
				Thread.sleep(200);
				++i;
			}

		} catch (Exception e) {
			Logger.debug(HanaBankPlugin.this.getPluginName(),
					"safeLoadUrl.error", url);
		}
	}
	
	/**
	 * Calls loadUrl on the caller's thread; the restore runners registered with the chrome client
	 * use it.
	 */
	protected void directLoadUrl(final String url) {
		try {
			
			getWebView().loadUrl(url);

		} catch (Exception e) {
			Logger.debug(HanaBankPlugin.this.getPluginName(),
					"directLoadUrl.error", url);

		}
	}
}
