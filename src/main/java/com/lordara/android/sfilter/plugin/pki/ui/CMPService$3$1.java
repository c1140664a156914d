/*
 * Thread that runs doUpdateIssue() of its CMPService$3 owner once started.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

class CMPService$3$1 extends Thread {

	public void run() {
		outer.doUpdateIssue();
	}

	CMPService$3$1(final CMPService$3 owner) {
		outer = owner;
	}

	final CMPService$3 outer;
}
