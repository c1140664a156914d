package com.lordara.android.sfilter.plugin.pki;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

/**
 * 인증서 암호 입력 필드와 암호 입력 요청을 만드는 클래스. setCreator로 다른 구현(예: 보안 키패드)으로 바꿀 수 있다.
 */
public class PasswordTextCreator {

	/**
	 * 입력된 암호를 받는 콜백
	 */
	public interface PasswordCallBackRunner {
		void callBack(String password);
	}

	/**
	 * Shared by the whole process; setCreator changes every field and prompt created afterwards.
	 */
	private static PasswordTextCreator creator = new PasswordTextCreator();

	public PasswordTextCreator() {
	}

	/**
	 * 암호 필드와 암호 입력 요청을 만들 구현을 지정한다.
	 */
	public static void setCreator(PasswordTextCreator passwordTextCreator) {
		creator = passwordTextCreator;
	}

	/**
	 * 암호 입력 필드를 만든다.
	 */
	public static EditText createPasswordField(Context context, boolean numPassword, String desc, int length) {
		return creator.getKRPKIPasswordField(context, numPassword, desc, length);
	}

	/**
	 * 포커스를 받으면 입력을 시작하는 암호 입력 필드를 만든다.
	 */
	public static EditText createPasswordFocusEventField(Context context, boolean numPassword, String desc, int length) {
		return creator.getKRPKIPasswordFocusEventField(context, numPassword, desc, length);
	}

	/**
	 * 암호를 입력받아 runner에 전달한다.
	 */
	public static void callBackPassword(Context context, boolean numPassword, String desc, int length,
			PasswordCallBackRunner runner) {
		creator._callBackPassword(context, numPassword, desc, length, runner);
	}

	/**
	 * 기본 구현: 암호 필드가 있는 대화상자를 띄우고, 확인하면 입력값을, 취소하면 빈 문자열을 전달한다.
	 */
	protected void _callBackPassword(Context context, boolean numPassword, String desc, int length,
			final PasswordCallBackRunner runner) {
		final EditText field = getKRPKIPasswordField(context, numPassword, desc, length);
		new AlertDialog.Builder(context).setTitle(desc).setView(field)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						runner.callBack(field.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel passes an empty string, so the runner cannot tell it from empty
						// input. Dismissing with the back key calls neither listener.
						runner.callBack("");
					}
				}).show();
	}

	/**
	 * 기본 구현: 가려지는 암호 입력 필드(숫자 전용이면 숫자 암호), 최대 길이 length.
	 */
	protected EditText getKRPKIPasswordField(Context context, boolean numPassword, String desc, int length) {
		EditText field = new EditText(context);
		// The password variations mask the typed characters; with numPassword, only digits can be
		// entered.
		field.setInputType(numPassword ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Input longer than length is cut off as it is typed.
		field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		field.setHint(desc);
		field.setSingleLine(true);
		return field;
	}

	/**
	 * 기본 구현: getKRPKIPasswordField와 같다.
	 */
	protected EditText getKRPKIPasswordFocusEventField(Context context, boolean numPassword, String desc, int length) {
		// A separate method so a replacement creator can override it on its own.
		return getKRPKIPasswordField(context, numPassword, desc, length);
	}
}
