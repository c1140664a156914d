package com.lordara.android.sfilter.plugin.pki.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 암호 입력 대화상자의 기본 뷰. 하위 클래스가 onCreate()에서 입력 폼을 만들고, 대화상자의 확인 버튼은 onClick을 호출한다.
 */
public class PasswordConfirmView extends LinearLayout {

	public static boolean flag = false;
	public static boolean controlFlag = false;

	/**
	 * 이 뷰를 보여주는 대화상자 (createDialog 이후)
	 */
	protected DialogInterface dialog = null;

	/**
	 * 확인 버튼의 리스너
	 */
	protected DialogInterface.OnClickListener onClick = null;

	public PasswordConfirmView(Context context, DialogInterface.OnClickListener onClick) {
		super(context);
		this.onClick = onClick;
		// onCreate() runs inside this constructor, before a subclass's field initializers and
		// constructor body. An override must not rely on the subclass's own fields.
		onCreate();
	}

	/**
	 * 입력 폼을 만든다.
	 */
	protected void onCreate() {
	}

	/**
	 * 이 뷰를 보여주는 대화상자를 만든다. 확인은 onClick, 취소는 대화상자를 닫는다.
	 */
	public AlertDialog createDialog(String title) {
		AlertDialog d = new AlertDialog.Builder(getContext()).setTitle(title).setView(this)
				.setPositiveButton(android.R.string.ok, onClick)
				.setNegativeButton(android.R.string.cancel, null).create();
		// dialog stays null until this method has run.
		dialog = d;
		return d;
	}

	/**
	 * 입력한 내용을 지운다.
	 */
	public void reset() {
		reset(this);
	}

	/**
	 * Depth first: every EditText is cleared, however deeply it is nested in view groups. Other
	 * views are left untouched.
	 */
	private static void reset(View v) {
		if (v instanceof EditText) {
			((EditText) v).setText("");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				reset(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
