/*
 * Hosts a secure web view between the app's top and bottom bars and loads the page named by the
 * intent's host and service URL extras. onCreate checks the V3 Mobile Plus module and builds the
 * web view from KEBMBank's shared proxy client. It registers this activity, the web view and
 * PKIViewActivity as plugin parameters, and exposes JavascriptForMBankApp to page scripts. Scripts
 * reach the title and step bar through stepHandler. onActivityResult passes results to the nFilter
 * plugin and can load another page; onResume registers the plugin parameters again.
 */
package com.jalbemex.android.mbank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordara.android.sfilter.bridge.SHTTPWebView;
import com.lordara.android.sfilter.client.SHTTPClientProxy;
import com.lordara.android.sfilter.core.PluginManager;
import com.jalbemex.android.mbank.common.ServiceCodes;
import com.jalbemex.android.mbank.common.V3MobilePlusHelper;
import com.jalbemex.android.nshc.NFilterPlugin;

/**
 * WEB PAGE 표시 화면
 * 화면 가운데 웹페이지를 가운데 표시하고 상하에 각각 메뉴(로고, 메뉴, 버튼)를 표시하여 웹페이지를 선택하면
 * 선택된 웹페이지를 가운데 표시함.
 * web page를 타이틀 및 페이지이동에 따라서 변경시켜줌.
 */
public class WebPageView extends Activity implements GeolocationPermissions.Callback {
	
	/**
	 * Created in onCreate; it stays null if onCreate returns early, which onResume checks.
	 */
	SHTTPWebView webView = null;

	/**
	 * Plugin taken from the proxy's plugin manager; activity results are handed to it.
	 */
	NFilterPlugin hostPlugin = null;
	
	/**
	 * Read from the CallSend extra of the starting intent and of later transfer results.
	 */
	public boolean callSend = false;
	
	//자바스크립트에서 요청한 타이틀/단계 및 키보드 변경 처리
	Handler stepHandler = new WebPageKeyboardHandler(this);
	
	/**
	 * Sets the title and rebuilds the row of step images. Example: count 3 and step 2 show images
	 * 1, 2a, 3, where the "a" variant marks the current step. A step outside 1..count highlights
	 * none.
	 */
	public final void setTitleAndSteps(String mainTitle, int count, int step) {
		if (mainTitle != null) {
			TextView title = (TextView)findViewById(R.id.txt_TopTitle);
			
			if (title != null) {
				title.setText(mainTitle);
			}
			title.invalidate();
		}

		LinearLayout li_mainStep = (LinearLayout)findViewById(R.id.li_mainStep);
		
		if (li_mainStep != null) {
			li_mainStep.removeAllViews();
			
			// The row is cleared before this check, so count 0 (as passed for plain pages) or
			// above 7 leaves it empty; seven images exist.
			if (count == 0 || count > 7)
				return;
			
			final int[] iMainStepList = {
					R.drawable.web_number_1a,
					R.drawable.web_number_2a,
					R.drawable.web_number_3a,
					R.drawable.web_number_4a, 
					R.drawable.web_number_5a, 
					R.drawable.web_number_6a,
					R.drawable.web_number_7a
			};
			
			final int[] iMainStepList2 = {
					R.drawable.web_number_1,
					R.drawable.web_number_2,
					R.drawable.web_number_3,
					R.drawable.web_number_4,
					R.drawable.web_number_5,
					R.drawable.web_number_6,
					R.drawable.web_number_7
				};
			for (int i = 0; i < count; i++) {
				ImageView iw = new ImageView(this);
				if (i == step - 1) {
					iw.setImageResource(iMainStepList[i]);
				} else {
					iw.setImageResource(iMainStepList2[i]);
				}
				li_mainStep.addView(iw);
			}
		}
	}
	
	/**
	 * Geolocation permission callback for this activity; the answer is not used.
	 */
	public void invoke(String arg0, boolean arg1, boolean arg2) {
		return;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Success and cancel results are both handed to the plugin; other result codes are not.
		if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
			hostPlugin.handleActivityResult(requestCode, resultCode, data);
		}
		
		// A transfer request that ends with the account code carries the next page to open.
		if (requestCode == ServiceCodes.codeTransfer && resultCode == ServiceCodes.codeAccount && data != null) {
			String hostUrl = data.getStringExtra("com.jalbemex.android.mbank.HostUrl");
			String serviceUrl = data.getStringExtra("com.jalbemex.android.mbank.ServiceUrl");
			String subTitle = data.getStringExtra("com.jalbemex.android.mbank.Title");
			callSend = data.getBooleanExtra("com.jalbemex.android.mbank.CallSend", false);
			
			// Service URLs containing "APP:" are not loaded here. For other URLs the title is
			// replaced and the steps cleared before host plus service URL is loaded.
			if (serviceUrl.indexOf("APP:") == -1) {
				if (subTitle != null && subTitle.length() != 0) {
					setTitleAndSteps(subTitle, 0, 0);
				} else {
					setTitleAndSteps("", 0, 0);
				}
				
				String url = hostUrl+ serviceUrl;
				webView.loadUrl(url);
			}
		} 
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	//V3모바일플러스 상태 검사
		if (!V3MobilePlusHelper.isV3MobilePlusUpToDate(this)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.notice);
			alert.setMessage(R.string.mudule_install_check_message);
			alert.setPositiveButton(R.string.done, new RestartMainDialogListener(this));
			alert.show();
			// Returning leaves the layout unset; the dialog's OK runs RestartMainDialogListener.
			return;
		}

        //SHW-M180 계열 단말은 키패드 표시 시 화면 크기를 조정한다
        if( "SHW-M180S".equalsIgnoreCase(android.os.Build.MODEL) ||
        		"SHW-M180K".equalsIgnoreCase(android.os.Build.MODEL) ||
        		"SHW-M180L".equalsIgnoreCase(android.os.Build.MODEL) ){
        	// These models resize the window when the keypad shows; every other model pans the
        	// content instead.
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        

        setContentView(R.layout.webpageview);

        SHTTPClientProxy ph = KEBMBank.getProxyClient(this);
        if (ph == null) {
        	// The secure proxy could not be built (KEBMBank.getProxyClient returns null).
        	finish();
        	return;
        }
        // proxyReady is static, so the notice and ping run only while it is false. Setting it
        // right after the ping keeps later pages from pinging again.
        if (KEBMBank.proxyReady == false) {
        	Log.d("WebPageView", "DEBUG - Ping not Complete");
			Toast.makeText(getApplicationContext(), "보안 통신모듈 구성중입니다. 초기 접속이 지연될수 있습니다", Toast.LENGTH_SHORT).show();
        	ph.ping();
        	KEBMBank.proxyReady = true;
        }
        
    	// This is the same shared proxy's plugin manager; it is reset below before this screen
    	// registers itself.
    	PluginManager manager = KEBMBank.getProxyClient(this).getPluginManager();

    	hostPlugin = (NFilterPlugin)ph.getPluginManager().getPlugin(NFilterPlugin.class);
    	
	   	//SHTTPWebView 생성 개별생성한다.
        webView = new WebPageSfilterWebView(this, this, KEBMBank.getProxyClient(this));
        
        // Password and form-data saving are off, so the web view does not keep what is typed into
        // pages.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true); 	//자바스크립트 활성화 설정
		webView.getSettings().setGeolocationEnabled(true); 	//위치정보 사용 활성화
		
        webView.getSettings().setBuiltInZoomControls(false); 		// 줌 컨트롤을 끈다.
        webView.getSettings().setSaveFormData(false);				// 폼 데이터가 저장되지 않도록 한다.
        
        // setDefaultZoom is applied only above API level 7.
        if( Build.VERSION.SDK_INT > 7)
        	webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		// Called directly with an empty origin and this activity as the callback, whose invoke
		// ignores the answer.
		webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("", this);	//위치 정보 사용 권한 묻기
        // 안드로이드 스크립트 연동을 위해 설정한다.
		webView.addJavascriptInterface(new JavascriptForMBankApp(this), "android");
		
		// The transparent color is set first, then the loading image becomes the background until
		// the page draws.
		webView.setBackgroundColor(0);
		webView.setBackgroundResource(R.drawable.loading_bg);
		
        // resetParam drops values another screen left on the shared manager before this activity,
        // web view and PKI class are set.
        manager.resetParam();
		manager.setParam("Activity", this);
		manager.setParam("WebView", webView);
		manager.setParam("PKIActivityClass", PKIViewActivity.class);
		
        Intent i = getIntent();
        
        String hostUrl = i.getStringExtra("com.jalbemex.android.mbank.HostUrl");
        String serviceUrl = i.getStringExtra("com.jalbemex.android.mbank.ServiceUrl");
        String subTitle = i.getStringExtra("com.jalbemex.android.mbank.Title");
        callSend = i.getBooleanExtra("com.jalbemex.android.mbank.CallSend", false);
        
        if (subTitle != null && subTitle.length() != 0) {
        	setTitleAndSteps(subTitle, 0, 0);
        } else {
        	setTitleAndSteps("", 0, 0);
        }

        LinearLayout layout_topmenu = (LinearLayout) findViewById(R.id.webpageview_main);
        
		// The web view's height is a fixed value read from resources, not computed from the
		// screen.
		int webviewHeight = getResources().getInteger(R.integer.webview_height);
        
		//layout_topmenu가 갖고있는 레이아웃 타입에 맞춘 레이아웃을 지정해야 함
    	LinearLayout.LayoutParams layoutPara = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT, 
    			webviewHeight);
        
        LinearLayout.LayoutParams subLayoutPara = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT);
        
        layout_topmenu.addView(webView, layoutPara);
             
        String url = hostUrl + serviceUrl;
        webView.loadUrl(url);

        //하단 웹페이지 버튼
        LayoutInflater mInflaterForBottomButton  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view_bottombutton = mInflaterForBottomButton.inflate(R.layout.in_view_bottom, null);
        // Added after the web view, so the bottom bar sits below it.
        layout_topmenu.addView(view_bottombutton);
        
        //상단메뉴 Home버튼 설정
		ImageView img_homemenu = (ImageView)findViewById(R.id.img_HomeMenu);
		img_homemenu.setOnClickListener(new GoMainListener(this));

		//하단 버튼 이벤트 설정
		ImageView img_sitemap = (ImageView)findViewById(R.id.img_BMenuSiteMap);
		img_sitemap.setOnClickListener(new OpenSiteMapListener(this));
		
		ImageView img_servicetab = (ImageView)findViewById(R.id.img_BMenuHelpDesk);
		img_servicetab.setOnClickListener(new ReturnToMenuListener(this));
		
		ImageView img_mymenu = (ImageView)findViewById(R.id.img_BMenuMyMenu);
		img_mymenu.setOnClickListener(new OpenConfigListener(this));

		ImageView img_exit = (ImageView)findViewById(R.id.img_BMenuAppExit);
		img_exit.setOnClickListener(new ExitServiceDialogListener(this));
        
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	SHTTPClientProxy ph = KEBMBank.getProxyClient(this);
    	if (ph == null)
    		return;
    	// The plugin manager belongs to the shared proxy client, so its parameters are set again
    	// on each resume. The web view is added only if onCreate got far enough to create it.
    	ph.getPluginManager().resetParam();
    	ph.getPluginManager().setParam("Activity", this);
    	if (webView != null) {
    		ph.getPluginManager().setParam("WebView", webView);
    	}
		ph.getPluginManager().setParam("PKIActivityClass", PKIViewActivity.class);
    }
    
}
