/*
 * Runs one SHTTP request off the UI thread and reports the outcome to a Handler. It places the
 * calling Activity in the client's plugin manager and executes the request. It then posts two
 * messages: what 0 carrying the Activity, followed by what 1 with the response or what -1 with the
 * Throwable. Before posting, it clears the dispatcher's single-handling flag, so
 * SHTTPRequestDispatcher may start another request.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.lordara.android.sfilter.core.SHTTPClient;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

class SHTTPDispatchProcessor extends Thread {
	private SHTTPRequestDispatcher dispatcher = null;
	private Activity caller = null;
	private SHTTPClient client = null;
	private Handler handler = null;
	private HttpRequest request = null;
	private HttpContext context = null;
	
	public SHTTPDispatchProcessor(SHTTPRequestDispatcher requestDispatcher, Activity caller, SHTTPClient client, Handler handler, HttpRequest request, HttpContext context) {
		this.dispatcher = requestDispatcher;
		this.caller = caller;
		this.client = client;
		this.handler = handler;
		this.request = request;
		this.context = context;
		this.setName("SHTTPDispatcher");
	}
	
	@Override
	public void run() {
		HttpResponse response;
		
		// The start message is built first but sent only together with the result, so the handler
		// learns its caller just before handling the outcome.
		Message startMessage = new Message();
		startMessage.what = 0;
		startMessage.obj = caller;
		try {
			// Set before executeSHTTP so the Activity is in place for the whole call.
			client.getPluginManager().setParam("Activity", caller);
			response = client.executeSHTTP(request, context);
			
			// an aborted local event sends nothing to the handler
			Header localEvent = response.getFirstHeader("SHTTPLocalEvent");
			if (localEvent != null && "Abort".equals(localEvent.getValue())) {
				return;
			}
			
			dispatcher.SINGLE_HANDLING_FLAG = false;
			
			Message responseMessage = new Message();
			responseMessage.what = 1;
			responseMessage.obj = response;
			// Order matters: SHTTPResponseHandler stores the caller from message 0, and
			// handleError builds its dialog from that caller.
			handler.sendMessage(startMessage);
			handler.sendMessage(responseMessage);
		} catch (Throwable e) {
			dispatcher.SINGLE_HANDLING_FLAG = false;
			Message errorMessage = new Message();
			errorMessage.what = -1;
			errorMessage.obj = e;
			handler.sendMessage(startMessage);
			handler.sendMessage(errorMessage);
		}
	}
}
