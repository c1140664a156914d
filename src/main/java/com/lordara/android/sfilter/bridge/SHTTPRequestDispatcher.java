/*
 * Starts each S-HTTP request on a new SHTTPDispatchProcessor thread and, unless multi-threading is
 * enabled, lets only one run at a time. SINGLE_HANDLING_FLAG is the gate: execute sets it and the
 * processor clears it once its result is ready.
 */
package com.lordara.android.sfilter.bridge;

import android.app.Activity;
import android.os.Handler;

import com.lordara.android.sfilter.core.SHTTPClient;

import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

/**
 * S-HTTP 요청시 스레드를 이용하기 위한 셋업을 수행하는 객체<br>
 * 내부적으로 {@link SHTTPDispatchProcessor}를 생성하고, 결과를 전달받은 Handler({@link SHTTPResponseHandler} 등)로 마샬링<br>
 * 
 */
public class SHTTPRequestDispatcher {
	private SHTTPClient client;
	boolean MULTI_THREAD_ENABLED = false;
	boolean SINGLE_HANDLING_FLAG = false;
	SHTTPDispatchProcessor shttpProc = null;

	public SHTTPRequestDispatcher(SHTTPClient client) {
		if (client == null) {
			throw new NullPointerException();
		}
		this.client = client;
	}

	synchronized public boolean execute(Activity caller, Handler handler, HttpRequest request, HttpContext context) {
		boolean isSuccess = true;

		// In single mode a call is refused while a processor is alive with the flag set. A second
		// execute during a running request therefore returns false, but one made after the
		// processor cleared the flag is accepted even if that thread is still finishing.
		if (MULTI_THREAD_ENABLED == false) {
			if (shttpProc != null && shttpProc.isAlive()) {
				if (SINGLE_HANDLING_FLAG)
					return false;
				else
					SINGLE_HANDLING_FLAG = true;
			} else {
				SINGLE_HANDLING_FLAG = true;
			}
		}

		try {
			shttpProc = new SHTTPDispatchProcessor(this, caller, this.client, handler, request, context);
			shttpProc.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Resetting the flag when the thread cannot start keeps later calls from being
			// refused.
			SINGLE_HANDLING_FLAG = false;
			isSuccess = false;
		}

		return isSuccess;
	}

	public boolean isSingleHandling() {
		return SINGLE_HANDLING_FLAG;
	}

	public void setMultiThreadEnabled(boolean flag) {
		this.MULTI_THREAD_ENABLED = flag;
	}
}
