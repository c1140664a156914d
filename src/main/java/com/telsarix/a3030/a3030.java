package com.telsarix.a3030;

import android.util.Log;

/**
 * Only a load failure sets the error value; a missing library returns it at once, without the
 * native call.
 */
public class a3030 {
	public static int result = 0;
	private static int successValue = 1;
	private static int errorValue = -1;

	public static int checkLibrary(String strParam) {
		int rtnValue = result;

		try {
			System.loadLibrary("a3030");
		} catch (SecurityException e) {
			Log.e("AMS", e.toString());
			rtnValue = errorValue;
		} catch (Exception e) {
			Log.e("AMS", e.toString());
			rtnValue = errorValue;
		} catch (UnsatisfiedLinkError e) {
			Log.e("AMS", e.toString());
			return errorValue;
		}

		// A positive native result always wins and returns 1, even if loading logged an error;
		// otherwise the load outcome is returned, 0 or -1.
		return a3031(strParam) > 0 ? successValue : rtnValue;
	}

	public static native int a3031(String str);
}
