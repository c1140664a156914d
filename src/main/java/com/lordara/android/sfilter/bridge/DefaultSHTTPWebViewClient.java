/*
 * Extends the WebView client to track page loading, show a spinner dialog, notify registered
 * OnPageChangedRunner callbacks, and bridge page forms to certificate operations. The constructor
 * exposes this object to page JavaScript under JSNAME. After every page finishes,
 * getConvertShttpFuncScript is injected and rewrites forms whose action starts with "s-http:" into
 * javascript: calls on that object. Those calls land in IssueCertificate, UpdateCertificate,
 * DeleteCertificate or ManageCert, which start the activity class stored as the "PKIActivityClass"
 * plugin parameter. The first three also record this instance and a success URL in shared state,
 * so that the static cmpSuccessEvent can later send the page there.
 */
package com.lordara.android.sfilter.bridge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordara.android.sfilter.core.Logger;

import java.net.URI;
import java.util.ArrayList;

public class DefaultSHTTPWebViewClient extends WebViewClient {
    private static final String TAG = "DefaultSHTTPWebViewClient";
	/**
	 * Callbacks told of every page start and finish; those whose isKeeping() returns false are
	 * dropped after one notification.
	 */
	ArrayList<OnPageChangedRunner> pageChangeProcs = new ArrayList<OnPageChangedRunner>();
	
	/**
	 * Precomputed JavaScript argument expressions that read fields of the form variable frm, in
	 * the order the matching Java method takes its parameters.
	 */
	static final String ISSUE_PARM_FUNC = 
		toResolvedFunc("frm.CAName.value",
			"frm.CMPServerAddr.value",
			"frm.CMPServerPort.value",
			"frm.IssueRefID.value",
			"frm.IssuePassword.value",
			"frm.SuccessURL.value");
	
	static final String UPDATE_PARM_FUNC = 
		toResolvedFunc("frm.CAName.value",
			"frm.CMPServerAddr.value",
			"frm.CMPServerPort.value",
			"frm.CertSubjectDN.value",
			"frm.CertIssuerDN.value",
			"frm.CertSerialNumber.value",
			"frm.SuccessURL.value");
	
	static final String DELETE_PARM_FUNC = 
		toResolvedFunc("frm.CAName.value",
			"frm.DeleteCertSerialNumber.value",
			"frm.SuccessURL.value");
	
	/**
	 * Builds a JavaScript expression that, when evaluated in the page, yields the values as a
	 * comma-separated list of double-quoted strings. For parms ("a", "b") the result is
	 * "\""+a+"\", "+"\""+b+"\"", which evaluates to "1", "2" when a is 1 and b is 2.
	 */
	static final String toResolvedFunc(String... parms)
	{
		StringBuffer b = new StringBuffer();
		
		for( int i = 0 ; i < parms.length ; i++ )
		{
			b.append("\"\\\"\"+");
			b.append(parms[i]);
			if( i+1 < parms.length )
			{
				b.append("+\"\\\", \"+");
			} else {
				b.append("+\"\\\"\"");
			}
		}
		
		return b.toString();
	}
	
	Activity ownerActivity = null;
	SHTTPWebView webView = null;
	
	/**
	 * Cached by getConvertShttpFuncScript on first use.
	 */
	String CONV_SCRIPT = null;
	/**
	 * Name under which this object is visible to page JavaScript; the injected script calls
	 * window.<JSNAME>.<method>.
	 */
	String JSNAME = "shttpProtocolFunc";
	
	public DefaultSHTTPWebViewClient( Activity act, SHTTPWebView webView )
	{
		this.ownerActivity = act;
		this.webView = webView;
		
		// Registers this object with the page, making its public methods such as IssueCertificate
		// callable from the rewritten form actions.
		webView.addJavascriptInterface(this, this.JSNAME);
	}
	

	boolean progressBarEnabled = false;
	
	/**
	 * True from onPageStarted until onPageFinished; a start that the domain check reloads returns
	 * before setting it.
	 */
	boolean pageLoadingState = false;
	
	public boolean isPageLoading() {
		return pageLoadingState;
	}	

	
	public void addPageChangedRunner(OnPageChangedRunner r)
	{
		this.pageChangeProcs.add(r);
	}
	
	public boolean isProgressBarEnabled() {
		return progressBarEnabled;
	}

	public void setProgressBarEnabled(boolean progressBarEnabled) {
		this.progressBarEnabled = progressBarEnabled;
	}
	
	/**
	 * Posts the close only when progress display is enabled; onReceivedError posts closeDlg
	 * directly instead.
	 */
	synchronized void closeProgressDialog()
	{
		if( isProgressBarEnabled() )
		{
			ownerActivity.runOnUiThread(closeDlg);
		}
	}
	
	ProgressDialog dlgProgress = null;
	/**
	 * Runs on the UI thread; if no dialog exists, the resulting exception is printed instead of
	 * crashing.
	 */
	Runnable closeDlg = new Runnable() {
		public void run()
		{
			try {
				dlgProgress.dismiss();
				dlgProgress=null;
			}  catch( Exception e )
			{
				e.printStackTrace();
			}
		};
	};
	
	synchronized void showProgressDialog(int p)
	{
		if( isProgressBarEnabled() )
		{
			// Fixed text format, e.g. p = 55 gives "Loading.. 55%".
			final String msg = "Loading.. " + p + "%";
			
			if( dlgProgress != null && dlgProgress.isShowing() )
			{
				dlgProgress.setMessage(msg);
			} else {
				dlgProgress = new ProgressDialog(ownerActivity);
				dlgProgress.setMessage(msg);
				dlgProgress.setIndeterminate(true);
				dlgProgress.setCancelable(true);
				dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dlgProgress.show();
			}
		}
	}
	
	
	
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		super.onFormResubmission(view, dontResend, resend);
	}


	/**
	 * URL of the page currently loading, set in onPageStarted. It is cleared after the first
	 * resource load for a different URL, so that check closes the dialog at most once per page.
	 */
	String startUrl = null;
	
	@Override
	public void onLoadResource(WebView view, String url) {
		if( startUrl != null && !startUrl.equals(url) )
		{
			// onPageFinished가 발생하지 않고 새로운 페이지를 요청하는 경우. (다운로드 등의 동작)
			// ProgressDialog를 종료시킨다.
			closeProgressDialog();
			startUrl = null;
		}
		
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		this.pageLoadingState = false;
		Logger.debug(TAG, "onPageFinished", url);
		
		// Forms are rewritten after each load because every new page brings fresh form elements
		// that may carry s-http: actions.
		view.loadUrl("javascript:"+getConvertShttpFuncScript());
		closeProgressDialog();
		
		// Runners to drop are collected first and removed after the loop, so removal does not
		// shift indices while the list is being walked.
		ArrayList<OnPageChangedRunner> removed = new ArrayList<OnPageChangedRunner>();
		
		for( int i = 0 ; i < pageChangeProcs.size() ; i++ )
		{
			OnPageChangedRunner r = pageChangeProcs.get(i);
			r.onPageFinished(view, url);
			if( !r.isKeeping() )
				removed.add(r);
		}
		
		for( int i = 0 ; i < removed.size() ; i++ )
		{
			pageChangeProcs.remove(removed.get(i));
		}
		
		super.onPageFinished(view, url);
	}
	
	boolean forceDomainReplaceEnabled = false;

	public void setForceDomainReplaceEnabled(boolean forceDomainReplaceEnabled) {
		this.forceDomainReplaceEnabled = forceDomainReplaceEnabled;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.debug(TAG, "onPageStarted", url);
		
		// When the started URL's host matches the proxy target host, loading is stopped and the
		// URL is loaded again through the SHTTPWebView. The method then returns before any state,
		// dialog or runner update.
		if( forceDomainReplaceEnabled )
		{
			try {
				URI uri = new URI(url);
				
				String host = uri.getHost();
				if( uri.getPort() != -1 && uri.getPort() != 80 )
				{
					host = host + host + uri.getPort();
				}
				
				// url이 host인 경우 localhost로 변경하여 호출
				if( host.equals(
						webView.shttpProxy.getProxyConfig().getProxyTargetHost().toHostString() ) )
				{
					webView.stopLoading();
					
					Logger.debug(TAG, "onPageStarted.replace", "Domain replaced to localhost '" + url+"'");
					webView.loadUrl(url);
					return;
				}
				
			} catch (Exception e) {
				// Any parse or lookup failure, such as a URL with no host, is logged and the page
				// is then handled normally.
				Logger.debug(TAG, "onPageStarted.replace", "Failed replace check", e );
			}
		}
		
		this.pageLoadingState = true;
		
		startUrl = url;
		
		// A new dialog with the fixed text "Loading.." is created for each page start.
		if( isProgressBarEnabled() )
		{
			dlgProgress = new ProgressDialog(ownerActivity);
			dlgProgress.setMessage("Loading..");
			dlgProgress.setIndeterminate(true);
			dlgProgress.setCancelable(true);
			dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlgProgress.show();
		}
		
		ArrayList<OnPageChangedRunner> removed = new ArrayList<OnPageChangedRunner>();
		
		for( int i = 0 ; i < pageChangeProcs.size() ; i++ )
		{
			OnPageChangedRunner r = pageChangeProcs.get(i);
			r.onPageStarted(view, url);
			if( !r.isKeeping() )
				removed.add(r);
		}
		
		for( int i = 0 ; i < removed.size() ; i++ )
		{
			pageChangeProcs.remove(removed.get(i));
		}
		
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		
		Logger.debug(TAG, "onReceivedError", failingUrl + ", "  + errorCode + ", " + description );
		
		// Unlike closeProgressDialog, this posts the close even when progress display is disabled;
		// closeDlg absorbs the failure if no dialog exists.
		ownerActivity.runOnUiThread(closeDlg);
		
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Logger.debug(TAG, "shouldOverrideUrlLoading", url);

        // Only tel: and mailto: are handed to the system through ACTION_VIEW; every other scheme
        // is loaded in this view.
        boolean isAppScheme = false;
        if (url.startsWith("tel:") || url.startsWith("mailto:")) {
            isAppScheme = true;
        }

        if( isAppScheme )
        {
        	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ownerActivity.startActivity(i);
        }
        else {
	        //shttp or http
	        view.loadUrl(url);
        }

        // Always true, so the WebView never performs the navigation itself; this method handles
        // every URL.
        return true;
    }

	@Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
    }

    @Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg,
			Message continueMsg) {
		Logger.debug(TAG, "onTooManyRedirects", "....");
		super.onTooManyRedirects(view, cancelMsg, continueMsg);
	}
	
	/**
	 * Shared across instances: the client whose Issue, Update or Delete call ran last.
	 * cmpSuccessEvent reads it.
	 */
	static DefaultSHTTPWebViewClient shttpPRTCActiveObj = null;	
	
	/**
	 * Page to open after a successful CMP operation; each of the three CMP calls overwrites it.
	 */
	String shttpPRTCSuccessUrl = null;	
	
	public void IssueCertificate(String caName, 
			String cmpServerAddr, 
			String cmpServerPort,
			String issueRefId, 
			String issuePassword,
			String shttpPRTCSuccessUrl
			) {
		
		shttpPRTCActiveObj = this;
		this.shttpPRTCSuccessUrl = shttpPRTCSuccessUrl;
		// The plugin parameter is cast to Class and used as the activity to start; the extras tell
		// that activity which service and action to perform.
		Class<?> actClass = (Class<?>) this.webView.getPluginParam("PKIActivityClass");
		
		Intent intent = new Intent(ownerActivity, actClass);
		
		intent.putExtra("SHTTPLSPService", "CMP");
		intent.putExtra("CMPAction", "IssueCertificate");
		
		intent.putExtra("CAName", caName); 
		intent.putExtra("CMPServerAddr", cmpServerAddr); 
		intent.putExtra("CMPServerPort", cmpServerPort);
		intent.putExtra("IssueRefID", issueRefId); 
		intent.putExtra("IssuePassword", issuePassword); 
		intent.putExtra("SuccessURL", shttpPRTCSuccessUrl);
		
		ownerActivity.startActivity(intent);
	}	
	

	public void UpdateCertificate(String caName, String cmpServerAddr, String cmpServerPort,
							String certSubjectDN, String certIssuerDN, String certSerialNumber,
							String shttpPRTCSuccessUrl) {
		
		shttpPRTCActiveObj = this;
		this.shttpPRTCSuccessUrl = shttpPRTCSuccessUrl;
		
		Class<?> actClass = (Class<?>) this.webView.getPluginParam("PKIActivityClass");
		
		Intent intent = new Intent(ownerActivity, actClass);
		
		intent.putExtra("SHTTPLSPService", "CMP");
		intent.putExtra("CMPAction", "UpdateCertificate");
		
		intent.putExtra("CAName", caName); 
		intent.putExtra("CMPServerAddr", cmpServerAddr); 
		intent.putExtra("CMPServerPort", cmpServerPort);
		intent.putExtra("CertSubjectDN", certSubjectDN); 
		intent.putExtra("CertIssuerDN",  certIssuerDN); 
		intent.putExtra("CertSerialNumber", certSerialNumber); 
		intent.putExtra("SuccessURL", shttpPRTCSuccessUrl);
		
		ownerActivity.startActivity(intent);
	}
	
	
	public void DeleteCertificate(String caName, String deleteCertSerialNumber, String shttpPRTCSuccessUrl) {
		
		shttpPRTCActiveObj = this;
		this.shttpPRTCSuccessUrl = shttpPRTCSuccessUrl;
		Class<?> actClass = (Class<?>) this.webView.getPluginParam("PKIActivityClass");
		
		Intent intent = new Intent(ownerActivity, actClass);
		
		intent.putExtra("SHTTPLSPService", "CMP");
		intent.putExtra("CMPAction", "DeleteCertificate");
		intent.putExtra("CAName", caName); 
		intent.putExtra("DeleteCertSerialNumber", deleteCertSerialNumber); 
		intent.putExtra("SuccessURL", shttpPRTCSuccessUrl);
		
		ownerActivity.startActivity(intent);
	}
	
	
	/**
	 * Opens the certificate manager service only; it records no success URL, so it does not change
	 * what cmpSuccessEvent opens.
	 */
	public void ManageCert() {
		
		Class<?> actClass = (Class<?>) this.webView.getPluginParam("PKIActivityClass");
		
		Intent intent = new Intent(ownerActivity, actClass);
		
		intent.putExtra("SHTTPLSPService", "CertManager");
		
		ownerActivity.startActivity(intent);
	}
	
	/**
	 * Navigates the last active client's view to its success URL by loading a javascript: URL that
	 * assigns location.href. Nothing happens when no CMP call has been made, or when the URL is
	 * null or blank. Example: a URL of x"y is sent as javascript:location.href="x\"y".
	 */
	public static void cmpSuccessEvent()
	{
		if( shttpPRTCActiveObj != null 
				&& shttpPRTCActiveObj.shttpPRTCSuccessUrl != null
				&& !shttpPRTCActiveObj.shttpPRTCSuccessUrl.trim().equals("") )
		{
			// the URL is placed inside a JS string literal, so escape it
			String escapedUrl = shttpPRTCActiveObj.shttpPRTCSuccessUrl
					.replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("\r", "\\r").replace("\n", "\\n");
			shttpPRTCActiveObj.webView.loadUrl(
					"javascript:location.href=\""+escapedUrl+"\"");
		}
	}
	
	
	
	public String getConvertShttpFuncScript()
	{
		
		// Built once and reused, since the script depends only on the argument constants and
		// JSNAME.
		if( CONV_SCRIPT == null )
		{
			// The script skips forms whose action is shorter than 10 characters or does not start
			// with "s-http:" (7 characters, so the name needs at least 3). It takes the rest as
			// the function name and, for the three CMP names, adds arguments from the form fields.
			// Example: s-http:ManageCert becomes javascript:window.shttpProtocolFunc.ManageCert(),
			// so submitting that form calls ManageCert.
			CONV_SCRIPT = new StringBuffer()
				  .append("for (var i=0; i<document.forms.length; i++ ) {\n")
				  .append("\t").append("var actionUrl = document.forms[i].action;\n")
				  .append("\t").append("if( actionUrl.length < 10 ) continue;\n")
				  .append("\t").append("var prefix = actionUrl.substring(0,7);\n")
				  .append("\t").append("if( prefix != \"s-http:\" ) continue;\n")
				  .append("\t").append("var funcName = actionUrl.substring(7,actionUrl.length);\n")
				  .append("\t").append("var resolvedFuncName = funcName+\"()\";\n")
				  .append("\t").append("if( funcName == \"IssueCertificate\" ) {\n")
				  .append("\t\t").append("var frm = document.forms[i];\n")
				  .append("\t\t").append("resolvedFuncName = funcName+\"(\"+")
				  
				  .append(ISSUE_PARM_FUNC)

				  .append("+\")\";\n") 
				  .append("\t").append("} else if ( funcName == \"UpdateCertificate\" ) {\n")
				  .append("\t\t").append("var frm = document.forms[i];\n")
				  .append("\t\t").append("resolvedFuncName = funcName+\"(\"+")
				  .append(UPDATE_PARM_FUNC)
				  .append("+\")\";\n")
				  .append("\t").append("} else if ( funcName == \"DeleteCertificate\" ) {\n")
				  .append("\t\t").append("var frm = document.forms[i];\n")
				  .append("\t\t").append("resolvedFuncName = funcName+\"(\"+")
				  .append(DELETE_PARM_FUNC)
				  .append("+\")\";\n")
				  .append("\t").append("}\n")
				  .append("\t").append("document.forms[i].action = \"javascript:window.").append(JSNAME).append(".\"+resolvedFuncName;\n")
				  .append("}\n")
			   	  .toString();
		}
		
		return CONV_SCRIPT;
	}

}
