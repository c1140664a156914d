/*
 * Declares a public class that has no fields, constructors or methods of its own.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

public class SignPlugin {
}
