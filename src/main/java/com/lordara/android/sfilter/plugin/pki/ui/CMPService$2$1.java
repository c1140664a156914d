/*
 * Thread whose run() calls doTask() on its CMPService$2 owner once started.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

class CMPService$2$1 extends Thread {
	CMPService$2$1(final CMPService$2 owner) {
		this.outer = owner;
	}

	public void run() {
		outer.doTask();
	}

	final CMPService$2 outer;
}
