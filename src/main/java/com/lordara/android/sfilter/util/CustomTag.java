/*
 * Subclasses implement doProc on a writer, an attribute map and a string; breakFlag is shared
 * class-wide.
 */
package com.lordara.android.sfilter.util;

import java.util.HashMap;

public abstract class CustomTag {
	public static int breakFlag = 0;
	
	public abstract void doProc(SimpleDynamicPageWriter writer, HashMap<String,String> attributes, String s);
}
