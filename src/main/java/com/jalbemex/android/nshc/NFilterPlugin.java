/*
 * SHTTP client plugin that links a WebView page to NFilter secure keypads and swaps typed values
 * for encrypted ones in outgoing form posts. NFilterWebViewClient passes "call?" URLs to
 * handleCallUrl, which launches a number or character keypad. Results given to
 * handleActivityResult store the encrypted value in dataManager under the field name and write the
 * plaintext into the page. doRequestFilter then replaces matching fields in url-encoded POST
 * bodies with the stored values.
 */
package com.jalbemex.android.nshc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordara.android.sfilter.core.BasicPluginActionResult;
import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.core.PluginRequestFilterResult;
import com.lordara.android.sfilter.core.SHTTPClient;
import com.lordara.android.sfilter.core.SHTTPClientPlugin;
import com.lordara.android.sfilter.util.HttpUtils;
import com.lordara.android.sfilter.util.IOUtils;
import com.lordara.android.sfilter.util.URLDecoder;
import com.lordara.android.sfilter.util.URLEncoder;
import com.melvivio.nfilter.DataManager;
import com.melvivio.nfilter.NFilterChar;
import com.melvivio.nfilter.NFilterNum;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.RequestLine;
import org.apache.http.entity.StringEntity;

public class NFilterPlugin extends SHTTPClientPlugin {
	
	/**
	 * Request codes that mark keypad results as this plugin's. handleActivityResult ignores any
	 * other code.
	 */
	private static int numRequestCode = 8888888;
	private static int charRequestCode = 8888889;
	
	private SHTTPClientPlugin nfilterPlugin;
	private Context context = null;
	private NFilterWebViewClient webViewClient = new NFilterWebViewClient(this);
	private DataManager dataManager = new DataManager();
	/**
	 * Name of the field whose keypad is open, used to clear that page field when the keypad is
	 * cancelled.
	 */
	private String pendingFieldName = "";
	
	String xmlUrl;
	String pubKey = null;
	
	public NFilterPlugin(Context context) {
		this.context = context;
	}
	
	/**
	 * Parses the last path segment of a "call?" URL and, for cmd=showkeypad, launches the keypad
	 * named by mode. It returns true for every URL. Example:
	 * ".../call?cmd=showkeypad&mode=num&name=pw&len=6" gives NFilterNum with name "pw" and len "6"
	 * under numRequestCode. The xmlUrl and pubKey parameters shadow the fields.
	 */
	boolean handleCallUrl(String url, String xmlUrl, String pubKey) {
		
		Activity activity = (Activity) getParam("Activity");
		
		String name = "";
		String len = "";
		String desc = "";
		String mode = "";
		String cmd = "";
		
		String path = url.substring(url.lastIndexOf('/') + 1);  
		
		if (path.startsWith("call?")) {
			String args = path.substring(path.lastIndexOf('?') +1);
			String[] token = args.split("[&]");
			for (int i = 0; i < token.length; i++) {
				if (token[i].startsWith("cmd=")) {
					// Each value is the text after the token's last '=', so a value containing '='
					// keeps only its tail.
					cmd = token[i].substring(token[i].lastIndexOf('=') + 1);
				} else if (token[i].startsWith("mode=")) {
					mode = token[i].substring(token[i].lastIndexOf('=') + 1);
				} else if (token[i].startsWith("name=")) {
					name = token[i].substring(token[i].lastIndexOf('=') + 1);
					try {
						// A failed decode leaves the raw name. For desc below, a failed decode
						// leaves it empty because the assignment is inside the try.
						name = URLDecoder.decode(name, "euc-kr");
					} catch (Exception e ) {
					}
				} else if (token[i].startsWith("len=")) {
					len = token[i].substring(token[i].lastIndexOf('=') + 1);
				} else if (token[i].startsWith("desc=")) {
					try {
						desc = URLDecoder.decode(token[i].substring(token[i].lastIndexOf('=') + 1), "euc-kr");
					} catch (Exception e ) {
					}
				}
			}
			
			if (cmd.equals("showkeypad")) {
				Activity actXmlPlugin = (Activity) this.getParam("Activity");
				WebView wv = (WebView) this.getParam("WebView");

				this.pendingFieldName = name;
				Handler handler = new Handler();
				// Posted ahead of other queued messages so the soft keyboard is hidden first.
				handler.postAtFrontOfQueue(new HideKeypadRunnable(this, actXmlPlugin, wv));
				// Any mode other than "num" or "eng" launches nothing, though pendingFieldName has
				// already been updated.
				if (mode.equals("num")) {
					Intent keypad = new Intent(activity, NFilterNum.class);
					keypad.putExtra("name", name);
					keypad.putExtra("len", len);
					keypad.putExtra("desc", desc);
					// A non-empty pubKey is sent in place of the key file URL.
					if(pubKey != null && pubKey.length() > 0){
						keypad.putExtra("pubkey", pubKey);
					} else {
						keypad.putExtra("xmlurl", xmlUrl);
					} 
					keypad.putExtra("package", context.getPackageName());
					activity.startActivityForResult(keypad, numRequestCode);
				} else if (mode.equals("eng")) {
					Intent keypad = new Intent(activity, NFilterChar.class);
					keypad.putExtra("name", name);
					keypad.putExtra("len", len);
					keypad.putExtra("desc", desc);
					if(pubKey != null && pubKey.length() > 0){
						keypad.putExtra("pubkey", pubKey);
					} else {
						keypad.putExtra("xmlurl", xmlUrl);
					} 
					keypad.putExtra("package", context.getPackageName());
					activity.startActivityForResult(keypad, charRequestCode);
				}
			}
		}
		
		return true;
	}
	
	public final WebViewClient getOverrideHandler() {
		return webViewClient;
	}

    	/**
    	 * Only the first element with the given name is written. A cancel or failure for either
    	 * code empties the field remembered in pendingFieldName.
    	 */
    	public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
		this.getParam("Activity");
	
		// The encrypted value is stored under the field name for doRequestFilter, and the
		// plaintext goes into the page field.
		if (resultCode == Activity.RESULT_OK && (requestCode == numRequestCode || requestCode == charRequestCode)) {
			Logger.debug("NFilterPlugin", "doActivityResult", "requestCode");
			WebView wv = (WebView) this.getParam("WebView");
			String name = data.getStringExtra("name");
			String encdata = data.getStringExtra("encdata");
			String plain = data.getStringExtra("plaintxt");
			this.dataManager.put(name, encdata);
			wv.loadUrl("javascript:(function() { document.getElementsByName('" + escapeJs(name) + "')[0].value = '" + escapeJs(plain) + "';})()");
		} else if (requestCode == numRequestCode || requestCode == charRequestCode) {
			WebView wv = (WebView) this.getParam("WebView");
			wv.loadUrl("javascript:(function() { document.getElementsByName('" + escapeJs(this.pendingFieldName) + "')[0].value = '';})()");
		}
	}

	// 자바스크립트 작은따옴표 문자열 안에 넣을 값을 이스케이프한다.
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; for example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	public final void setXmlUrl(String xmlUrl) {
		this.xmlUrl = xmlUrl;
	}
	
	public final void setPubKey(String pubkey){
		this.pubKey = pubkey;
	}
	
	@Override
	public PluginRequestFilterResult doRequestFilter(boolean isSecureServer, SHTTPClient sfilterHttpClient, HttpRequest request) {
	
		BasicPluginActionResult result = BasicPluginActionResult.NoneResult;
		RequestLine line = request.getRequestLine();
		String uri = line.getUri();
	    // With no stored encrypted values there is nothing to substitute, so NoneResult is
	    // returned at once.
	    if (this.dataManager == null || this.dataManager.isEmpty()) { return result; }
	    
	    try {
	    	boolean isFiltered = false;
	    	if (request instanceof HttpEntityEnclosingRequest) {
	    		HttpEntityEnclosingRequest aReq = (HttpEntityEnclosingRequest) request;
	    		HttpEntity httpEntity = aReq.getEntity();
	    		// Only url-encoded bodies are rewritten. The media type before any ';' parameter
	    		// is compared, ignoring case.
	    		if ("application/x-www-form-urlencoded".equalsIgnoreCase(httpEntity.getContentType().getValue().split(";")[0].trim())) {
	    			InputStream is = httpEntity.getContent();
	    			String postData = IOUtils.toString(is);
	    			// A non-blank S_HTTP_OPTION value skips filtering. For example,
	    			// "a=1&S_HTTP_OPTION=x" is left alone, while "S_HTTP_OPTION=&pw=1" is still
	    			// filtered.
	    			int findOpt = postData.indexOf("S_HTTP_OPTION=");
    				if(findOpt != -1) {
    					int ampOpt = postData.indexOf("&", findOpt);
    					String shttpopt = null;
    					if(ampOpt != -1){
    						shttpopt = postData.substring(findOpt+"S_HTTP_OPTION=".length(), ampOpt);
    					} else{
    						shttpopt = postData.substring(findOpt+"S_HTTP_OPTION=".length());
    					}
    					if(shttpopt != null && !"".equals(shttpopt.trim())){
    						Logger.debug("NFilterPlugin", "doRequestFilter", "Finded S_HTTP_OPTION. Fiter skipped.");
    						return BasicPluginActionResult.NoneResult;
    					}
    				}
	    			
				    List<NameValuePair> queryString = HttpUtils.rawParse(postData);
				    StringBuffer queryBuffer = new StringBuffer();
				    for (int i = 0; i < queryString.size(); i++) {
		
				    	NameValuePair pair = queryString.get(i);
				    	String name = pair.getName();
				    	// Each name is matched, both raw and euc-kr-decoded, against every stored
				    	// key, so a percent-encoded field name still matches.
				    	String name2 = URLDecoder.decode(pair.getName(), "euc-kr");
				    	String value = pair.getValue(); 
		
				    	Enumeration<String> enu = this.dataManager.keys();
				    	while (enu.hasMoreElements()) {
				    		String key = enu.nextElement();
				        
				    		if (key.equals(name) || key.equals(name2)) {
				    			// The replacement is the stored encrypted value, URL-encoded in
				    			// euc-kr so the rebuilt body stays url-encoded.
				    			value = URLEncoder.encode(this.dataManager.get(key), "euc-kr");
				    			Logger.debug("NFilterPlugin", "doRequestFilter", "replace " + name);
				        	isFiltered = true;
				        }
				    	
				      }
		
				      // The body is rebuilt pair by pair in the order rawParse returned. Unmatched
				      // names and values are copied unchanged.
				      queryBuffer.append(name).append("=").append(value);
				      if (i + 1 < queryString.size()) { queryBuffer.append("&"); }	
		
				    }
		
				    // A new POST with the same URI and headers is built only if some field was
				    // replaced; otherwise NoneResult is returned.
				    if (isFiltered) {
		
				    	StringEntity stringEntity = new StringEntity(queryBuffer.toString());
				    	stringEntity.setContentType("application/x-www-form-urlencoded");
				    	try {
				    		stringEntity.setContentEncoding(httpEntity.getContentEncoding());
				      }catch(Exception e) {
				      }
		
				    	HttpRequest retRequesst = HttpUtils.newHttpReuqest("POST", line.getUri(), request.getAllHeaders(), stringEntity);
				    	result = new BasicPluginActionResult(retRequesst);  
		
				    }
	    		}
	        }  
	    } catch (Exception e) {
	    	// Any exception is logged and NoneResult is returned, since result is reassigned only
	    	// as the last step.
	    	Logger.error("NFilterPlugin", "doRequestFilter", 
					"NFilter SecureKeyboard request modify failed." ,e);
		} return result;
	}
	
	@Override
	public String getPluginName() {
		return ("AndroidSHTTPNFilter");
	}
	
	@Override
	public void init(SHTTPClient client, SHTTPClientPlugin[] allPlugin) {
		// Keeps the last plugin named AndroidSHTTPNFilter, which includes this one because
		// getPluginName returns that name.
		for (int i = 0; i < allPlugin.length ; i++) {
			if (allPlugin[i].getPluginName().equals("AndroidSHTTPNFilter")) {
				nfilterPlugin = allPlugin[i];
				Logger.debug("NFilterPlugin", "Finded NFilter plugin", nfilterPlugin.toString());
			}
		}
	}
}
