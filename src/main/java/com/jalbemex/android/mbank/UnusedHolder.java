/*
 * Declares an empty public final class with no fields or methods.
 */
package com.jalbemex.android.mbank;

public final class UnusedHolder {
}
