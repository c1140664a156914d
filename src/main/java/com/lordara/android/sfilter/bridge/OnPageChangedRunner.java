package com.lordara.android.sfilter.bridge;

import android.webkit.WebView;

/**
 * The WebView client calls these on every page start and finish. Runners that are not kept are
 * removed after one call.
 */
public interface OnPageChangedRunner {
	
	
	public void onPageFinished( WebView view, String url ) ;
	public void onPageStarted( WebView view, String url ) ;
	
	/**
	 * Page변화에 따른 Action 실행 후 Queue 제거 대상 여부를 처리한다.
	 * <p>
	 * <ul>
	 * <li><code>false</code> 값일 경우 한번 실행된 OnPageChangedRunner는 Queue에서 자동 제거된다.
	 * </ul>
	 */
	public boolean isKeeping();
}
