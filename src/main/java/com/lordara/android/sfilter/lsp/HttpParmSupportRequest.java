/*
 * Declares an empty public class with no fields or methods.
 */
package com.lordara.android.sfilter.lsp;

public class HttpParmSupportRequest {

}
