/*
 * Extends the WebView chrome client to show a spinner dialog with percentage text while a page
 * loads, and to replace JavaScript alert and confirm with native dialogs. onProgressChanged drives
 * the progress handling: values below 100 update or create the dialog through showProgressDialog
 * when the view is shown, and 100 posts closeDlg to the UI thread. closeDlg first runs the
 * runnables queued by addLoadedRunner, then empties the queue, then dismisses the dialog if
 * progress display is enabled. Dialog display stays off until setProgressBarEnabled(true), but the
 * queued runnables run at completion either way. Most other overrides simply delegate to the base
 * class.
 */
package com.lordara.android.sfilter.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.lordara.android.sfilter.core.Logger;

import java.util.ArrayList;

public class DefaultSHTTPWebChromeClient extends WebChromeClient {
	Activity ownerActivity;	
	/**
	 * Runnables queued by addLoadedRunner; each runs once, in insertion order, when a load reaches
	 * 100 percent, and the list is then cleared.
	 */
	ArrayList<Runnable> progEnd = new ArrayList<Runnable>();
	
	public DefaultSHTTPWebChromeClient(Activity aActivity)
	{
		ownerActivity = aActivity;
		setProgressTextFormat("Loading %d%");
	}	
	
	ProgressDialog dlgProgress = null;
	/**
	 * Posted to the UI thread because dialogs must be dismissed there. Any exception is swallowed;
	 * if a queued runnable throws, the later runnables, the clearing and the dismissal are all
	 * skipped for that pass.
	 */
	Runnable closeDlg = new Runnable() {
		public void run()
		{
			try {
				for( int i = 0 ; i < progEnd.size() ; i++ )
				{
					progEnd.get(i).run();
				}
				
				progEnd.clear();
				
				// Dismissal is guarded by the flag, so with progress display off only the
				// runnables run.
				if( isProgressBarEnabled() )
				{
					dlgProgress.dismiss();
					dlgProgress=null;
				}	
			} catch (Exception e) {
			}
		};
	};
	
	
	boolean progressBarEnabled = false;
	
	public boolean isProgressBarEnabled() {
		return progressBarEnabled;
	}


	public void addLoadedRunner(Runnable r)
	{
		this.progEnd.add(r);
	}
	
	
	
	


	public void setProgressBarEnabled(boolean progressBarEnabled) {
		this.progressBarEnabled = progressBarEnabled;
	}


	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}


	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}


	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long quota, long estimatedDatabaseSize, long totalQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		
		super.onExceededDatabaseQuota(url, databaseIdentifier, quota,
				estimatedDatabaseSize, totalQuota, quotaUpdater);
	}


	@Override
	public void onGeolocationPermissionsHidePrompt() {
		super.onGeolocationPermissionsHidePrompt();
	}


	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}


	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		Logger.debug("DefaultSHTTPWebChromeClient", "onJsAlert",  
				view.isFocusable() +", " + view.isFocused() + ", " +
				view.isSelected() + ", " +	view.isShown()
				 + ", " + ownerActivity.getWindow().isActive() );
		
		// A hidden view gets no dialog; confirming at once lets the script's alert() return
		// instead of waiting.
		if( !view.isShown() )
		{
			Logger.info("DefaultSHTTPWebChromeClient", "onJsAlert" , 
				"WebView is not visible status. alert() is ignored" );
			
			result.confirm();
		} else {
			// The dialog is not cancelable, so its single button, which confirms the result, is
			// the only way out.
			new AlertDialog.Builder(view.getContext())
		     .setMessage(message)
		     .setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
		     }})
		     .setCancelable(false)
		     .create()
		     .show();
		}
		
		// Returning true tells the WebView that the result is handled here, so it does not show
		// its own dialog.
		return true;
	}
	
	@Override
	public boolean onJsBeforeUnload(final WebView view, final String url, final String message,
			final JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}
	

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		
		// For a hidden view, cancelling makes the script's confirm() yield false without asking
		// the user.
		if( !view.isShown() )
		{
			Logger.info("DefaultSHTTPWebChromeClient", "onJsConfirm", "WebView is not visible status. confirm() is ignored");
			result.cancel();
		} else {
			new AlertDialog.Builder(ownerActivity)
			.setTitle(null)
			.setMessage(message)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			})
			.show();
		}
		
		return true;
	}


	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}


	/**
	 * Reuses a dialog that is already showing and only changes its text; otherwise it builds a new
	 * one. Example: with the default format and p = 42, replacing "%d" gives "Loading 42%".
	 */
	synchronized void showProgressDialog(int p)
	{
		if( isProgressBarEnabled() )
		{
			final String msg = progressTextForm.replace("%d", String.valueOf(p));
			
			if( dlgProgress != null && dlgProgress.isShowing() )
			{
				dlgProgress.setMessage(msg);
			} else {
				dlgProgress = new ProgressDialog(ownerActivity);
				dlgProgress.setMessage(msg);
				dlgProgress.setIndeterminate(true);
				dlgProgress.setCancelable(true);
				dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// show() can fail when the owner activity is no longer running; the failure is
				// logged and the load continues without a dialog.
				try
				{
					dlgProgress.show();
				} catch ( Exception e )
				{
					Logger.debug("DefaultSHTTPWebChromeClient", "showProgressDialog", "owner Activity is not running", e);
				}
			}
		}
	}
	
	/**
	 * Template whose "%d" is replaced by the percentage; the constructor sets it to the default.
	 */
	String progressTextForm = null;
	
	
	
	/**
	 * progress bar의 text를 설정합니다. default value 는 Loading %d% 입니다.
	 */
	public void setProgressTextFormat(String progressTextForm) {
		this.progressTextForm = progressTextForm;
	}


	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Reaching 100 closes regardless of visibility; below 100 the dialog appears only for a
		// visible view, so 30 on a hidden view does nothing.
		if( newProgress >= 100 )
		{
			try {
				ownerActivity.runOnUiThread(closeDlg);
			}  catch( Exception e )
			{
				e.printStackTrace();
			}
		} else if( view.isShown() ) {
			showProgressDialog(newProgress);
		}
			
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
	}


	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}


	@Override
	public void onRequestFocus(WebView view) {
		super.onRequestFocus(view);
	}


	

}
