/*
 * Runs one S-HTTP exchange on a background thread and reports the result to a Handler as two
 * messages. run() hands the caller to the client's plugins, executes the request, then clears the
 * dispatcher's SINGLE_HANDLING_FLAG so the dispatcher accepts the next request. Every path posts
 * what=0 with the caller first, then either what=1 with the HttpResponse or what=-1 with a
 * Throwable, the codes SHTTPResponseHandler.handleMessage decodes.
 */
package com.lordara.android.sfilter.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.lordara.android.sfilter.core.SHTTPClient;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * S-HTTP 전송 작업을 수행하는 스레드
 * 
 */
class SHTTPDispatchProcessor extends Thread {
	private SHTTPRequestDispatcher dispatcher = null;
	private Activity caller = null;
	private SHTTPClient client = null;
	private Handler handler = null;
	private HttpRequest request = null;
	private HttpContext context = null;
	private long creationTime = -1;

	public SHTTPDispatchProcessor(SHTTPRequestDispatcher dispatcher, Activity caller, SHTTPClient client,
			Handler handler, HttpRequest request, HttpContext context) {
		this.dispatcher = dispatcher;
		this.caller = caller;
		this.client = client;
		this.handler = handler;
		this.request = request;
		this.context = context;

		creationTime = System.currentTimeMillis();

		this.setName("SHTTPDispatcher");
	}

	public void run() {
		Message startMsg = new Message();
		startMsg.what = 0;
		startMsg.obj = caller;

		try {
			// Set before executeSHTTP so plugins running during the request find the calling
			// Activity under the key "Activity".
			client.getPluginManager().setParam("Activity", caller);
			HttpResponse response = client.executeSHTTP(request, context);
			// A SHTTPLocalEvent header of Abort or Exceed becomes a CertificateHandleException
			// error instead of a response; any other value, or no header, falls through to the
			// success path.
			Header header = response.getFirstHeader("SHTTPLocalEvent");
			
			if (header != null) {
				if ("Abort".equals(header.getValue())) {
					this.dispatcher.SINGLE_HANDLING_FLAG = false;
					Message abortMsg = new Message();
					abortMsg.what = -1;
					abortMsg.obj = new CertificateHandleException("Abort");
					handler.sendMessage(startMsg);
					handler.sendMessage(abortMsg);
					return;
				} else if ("Exceed".equals(header.getValue())) {
					this.dispatcher.SINGLE_HANDLING_FLAG = false;
					Message exceedMsg = new Message();
					exceedMsg.what = -1;
					exceedMsg.obj = new CertificateHandleException("Exceed");
					this.handler.sendMessage(startMsg);
					this.handler.sendMessage(exceedMsg);
					return;
				}
			}
			
			this.dispatcher.SINGLE_HANDLING_FLAG = false;
			Message returnMsg = new Message();
			returnMsg.what = 1;
			returnMsg.obj = response;

			handler.sendMessage(startMsg);
			handler.sendMessage(returnMsg);

		} catch (Throwable e) {
			this.dispatcher.SINGLE_HANDLING_FLAG = false;
			Message returnMsg = new Message();
			returnMsg.what = -1;
			returnMsg.obj = e;

			handler.sendMessage(startMsg);
			handler.sendMessage(returnMsg);
		}
	}
}
