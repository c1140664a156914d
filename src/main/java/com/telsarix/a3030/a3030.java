package com.telsarix.a3030;

import android.util.Log;

/**
 * Only a load failure sets the error value; the native call still runs afterwards, so a missing
 * library surfaces as an UnsatisfiedLinkError from a3031, which is not caught here.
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
		}

		// A positive native result always wins and returns 1, even if loading logged an error;
		// otherwise the load outcome is returned, 0 or -1.
		return a3031(strParam) > 0 ? successValue : rtnValue;
	}

	public static native int a3031(String str);
}
