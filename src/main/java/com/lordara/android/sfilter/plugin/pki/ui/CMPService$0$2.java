/*
 * Thread whose run() calls doTask() on its CMPService$0 owner, so the task runs on the started
 * thread.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

class CMPService$0$2 extends Thread {
	CMPService$0$2(final CMPService$0 owner) {
		this.outer = owner;
	}

	public void run() {
		outer.doTask();
	}

	final CMPService$0 outer;
}
