/*
 * Checked error raised when getIdle finds no idle worker.
 */
package com.lordara.android.sfilter.thread;

public class ThreadPoolException extends Exception {

	private static final long	serialVersionUID	= -1118759282754267593L;

	public ThreadPoolException(String msg) {

		super(msg);
	}
}
