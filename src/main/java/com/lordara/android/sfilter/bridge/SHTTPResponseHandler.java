/*
 * Base Handler that routes the dispatch thread's messages: what=0 stores the calling Activity,
 * what=1 goes to the subclass's handleResponse, and what=-1 goes to handleError.
 */
package com.lordara.android.sfilter.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;

/**
 * S-Filter 인증서 관련 예외를 처리하기 위해 UI 스레드 마샬링을 위한 추상 클래스
 * 
 * @see SHTTPRequestDispatcher
 */
public abstract class SHTTPResponseHandler extends Handler {
	Activity caller = null;

	public void handleError(Throwable e) {
		// A CertificateHandleException (the Abort or Exceed case) is dropped without output. Any
		// other error is shown in a non-cancelable dialog built on the stored caller, which the
		// what=0 message sent just before provides.
		if (!(e instanceof CertificateHandleException)) {
			e.printStackTrace();

			String msg = e.toString() + " 이 출력 메세지를 변경하시려면 \"SHTTPResponseHandler\" 클래스의 \"public void handleError(Throwable)\" 를 오버라이드 구현하십시오.";

			AlertDialog.Builder builder = new AlertDialog.Builder(getCaller());
			builder.setTitle("");
			builder.setMessage(msg);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			builder.setCancelable(false);

			builder.create();
			builder.show();
		}
	}

	public abstract void handleResponse(HttpResponse response);

	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			caller = (Activity) msg.obj;
		} else if (msg.what == 1) {
			handleResponse((HttpResponse) msg.obj);
		} else if (msg.what == -1) {
			handleError((Throwable) msg.obj);
		}
	}

	public Activity getCaller() {
		return this.caller;
	}
}
