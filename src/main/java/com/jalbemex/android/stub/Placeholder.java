/*
 * Declares an empty public class with no members of its own.
 */
package com.jalbemex.android.stub;

public class Placeholder {

}
