/*
 * Runs as one pooled worker thread that loops while RUN_FLAG is set. On each pass it runs its
 * current runner, clears it, gives its index back through manager.free, and then waits on
 * AWAIT_LOCK. A task is given by setRunnable followed by awake. stopThread clears the flag and
 * interrupts the wait so the loop ends.
 */
package com.lordara.android.sfilter.thread;

import com.lordara.android.sfilter.core.Logger;

public class ThreadPoolItem extends Thread {

	int			index		= -1;
	Runnable	runner		= null;
	boolean		RUN_FLAG	= false;
	Object		AWAIT_LOCK	= new Object();
	boolean		IS_INITED	= false;
	ThreadPool	manager     = null;
	
	ThreadPoolItem(int index, ThreadPool manager) {

		this.index = index;
		this.manager = manager;
		this.setName("SHTTPWorkThread-" + index);
	}

	public void awake() {

		synchronized (AWAIT_LOCK) {
			AWAIT_LOCK.notifyAll();
		}
	}

	public int getIndex() {

		return index;
	}

	public Runnable getRunnable() {

		return runner;
	}

	boolean isAcceptReady() {

		return IS_INITED;
	}

	@Override
    public void run() {

		while (RUN_FLAG) {

			// On the first pass IS_INITED is false, so a runner set before start only runs on the
			// next pass.
			if (IS_INITED && runner != null) {
				try {
					runner.run();
				} catch (Throwable e) {
					Logger.error("ThreadPoolItem", "run", "Unexpected error",e);
				}
				runner = null;
				manager.free(this);
			}

			synchronized (AWAIT_LOCK) {
				IS_INITED = true;
				// The wait is skipped if a runner is already set, so a task set before this block
				// still runs.
				try {if (runner == null) AWAIT_LOCK.wait();}catch(InterruptedException ignore) {}
			}
		}
	}

	public void setRunnable(Runnable runnable) {

		this.runner = runnable;
	}

	@Override
    public void start() {

		RUN_FLAG = true;
		super.start();
	}

	void stopThread() {

		RUN_FLAG = false;
		this.interrupt();
	}
}
