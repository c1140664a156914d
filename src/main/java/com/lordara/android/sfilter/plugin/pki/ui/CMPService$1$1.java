/*
 * Thread that runs doIssue() of its CMPService$1 owner once started.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

class CMPService$1$1 extends Thread {

	public void run() {
		outer.doIssue();
	}

	CMPService$1$1(final CMPService$1 owner) {
		outer = owner;
	}

	final CMPService$1 outer;
}
