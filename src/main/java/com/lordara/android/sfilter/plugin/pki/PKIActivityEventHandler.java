package com.lordara.android.sfilter.plugin.pki;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * 화면 이벤트(화면이 시작될 때), 사용자 이벤트(사용자 confirm과 cancel), 오류를 핸들링할 수 있는 콜백 인터페이스를 제공하는 추상 클래스
 */
public abstract class PKIActivityEventHandler extends Handler {

	Activity caller = null;

	public Activity getCaller() {
		return this.caller;
	}

	private static final String errorSuffix = "".intern();

	@Override
	public void handleMessage(Message msg) {
		// 0: 화면 시작, 호출한 Activity 저장
		if (msg.what == 0) {
			this.caller = (Activity) msg.obj;
		}
		// 1: 사용자 confirm
		if (msg.what == 1) {
			Object[] o = (Object[]) msg.obj;
			this.confirm((HttpRequest) o[0], (HttpResponse) o[1]);
		}
		// -1: 오류
		if (msg.what == -1) {
			this.handleError((Throwable) msg.obj);
		}
		// -2: 사용자 cancel
		if (msg.what == -2) {
			this.cancel((Boolean) msg.obj);
		}
	}

	public void handleError(Throwable e) {
		e.printStackTrace();
		String theErrorMessage = e.toString() + errorSuffix;

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getCaller());
		builder.setTitle("");
		builder.setMessage(theErrorMessage);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	/**
	 * 사용자 confirm을 핸들링할 수 있는 콜백 인터페이스
	 *
	 * @param request http request
	 * @param response http response
	 * @return 인증서 정보를 확인한 후 사용자가 동의할 것인지의 여부
	 */
	abstract public boolean confirm(HttpRequest request, HttpResponse response);

	/**
	 * 사용자 cancel을 핸들링할 수 있는 콜백 인터페이스
	 *
	 * @return 인증서 정보를 확인한 후 사용자가 취소를 선택한 경우의 처리
	 */
	abstract public boolean cancel(boolean isIdentity);
}
