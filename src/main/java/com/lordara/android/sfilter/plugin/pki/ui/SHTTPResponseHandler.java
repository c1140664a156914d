/*
 * Receives the messages posted by SHTTPDispatchProcessor on this Handler's thread. A what 0
 * message records the calling Activity, what 1 passes the HttpResponse to the subclass's
 * handleResponse, and what -1 shows the Throwable in a non-cancelable alert built on that
 * Activity.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;

public abstract class SHTTPResponseHandler extends Handler {
	
	private static final String errorSuffix;
	static{
		
		errorSuffix = "".intern();
	}
	
	Activity caller = null;
	
	public Activity getCaller() {
		return caller;
	}
	
	/**
	 * Relies on caller having been set by an earlier what 0 message. The dialog text is the
	 * exception's toString followed by errorSuffix, and the OK button only closes it.
	 */
	public void handleError(Throwable e) {
		e.printStackTrace();
		String message = e.toString();
		message += errorSuffix;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getCaller());
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(false);
		builder.create();
		builder.show();
		
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Each message has a single what, so at most one branch runs, and any other value is
		// ignored.
		if (msg.what == 0) {
			caller = (Activity) msg.obj;
		}
		if (msg.what == 1) {
			handleResponse((HttpResponse) msg.obj);
		}
		if (msg.what == -1) {
			handleError((Throwable) msg.obj);
		}
	}
	
	public abstract void handleResponse(HttpResponse response);
}
