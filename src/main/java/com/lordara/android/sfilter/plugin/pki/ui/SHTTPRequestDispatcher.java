/*
 * Starts an SHTTPDispatchProcessor thread per request and, unless multi-threading is enabled,
 * allows only one request in handling at a time. SINGLE_HANDLING_FLAG is set here when a request
 * starts and cleared by the processor once it has a result. isSingleHandling exposes that flag.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import android.app.Activity;
import android.os.Handler;

import com.lordara.android.sfilter.core.SHTTPClient;

import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

public class SHTTPRequestDispatcher extends Thread {
	private SHTTPClient client = null;
	boolean multiThreadEnabled = false;
	boolean SINGLE_HANDLING_FLAG = false;
	SHTTPDispatchProcessor dispatchProcessor = null;
	
	public SHTTPRequestDispatcher(SHTTPClient client) {
		if (client == null) {
			throw new NullPointerException();
		}
		this.client = client;
	}
	
	/**
	 * Synchronized so two callers cannot both pass the check. In single mode a request is refused
	 * only while the previous processor is alive and the flag is still set, for example during
	 * executeSHTTP. A live processor that has already cleared the flag does not block a new
	 * request.
	 */
	public synchronized boolean execute(Activity caller, Handler handler, HttpRequest request, HttpContext context) {
		if (!multiThreadEnabled) {
			if (dispatchProcessor == null || !dispatchProcessor.isAlive()) {
				SINGLE_HANDLING_FLAG = true;
			} else {
				if (SINGLE_HANDLING_FLAG) {
					return false;
				}
				SINGLE_HANDLING_FLAG = true;
			}				
		}
		
		try {
			dispatchProcessor = new SHTTPDispatchProcessor(this, caller, client, handler, request, context);
			dispatchProcessor.start();
		} catch (Exception e) {
			e.printStackTrace();
			SINGLE_HANDLING_FLAG = false;
			return false;
		}
		return true;
	}
	
	public boolean isSingleHandling() {
		return SINGLE_HANDLING_FLAG;
	}
	
	public void setMultiThreadEnabled(boolean enabled) {
		this.multiThreadEnabled = enabled;
	}
}
