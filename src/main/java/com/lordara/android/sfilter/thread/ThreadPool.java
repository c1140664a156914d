/*
 * Keeps a fixed set of ThreadPoolItem worker threads and hands out idle ones. flagMap works as a
 * ring of idle item indexes. getIdle takes an index at getFocus and marks that slot -1, and free
 * puts an item's index back at relFocus. init must run before startPool or getIdle.
 */
package com.lordara.android.sfilter.thread;

public class ThreadPool {

	int			MAX_THREAD_NUM	= 0;
	int			relFocus		= 0;
	int			getFocus		= 0;
	/**
	 * Slot value -1 means empty. init fills slot i with i, so every item starts idle.
	 */
	int[]		flagMap			= null;
	ThreadPoolItem[] pool		= null;

	int			threadPriority	= 5;
	String		name			= "SHTTPProxyWorker";

	boolean		isRunning		= false;

	public ThreadPool(int MAXThreadNum, String name) {

		setMaxThreadNum(MAXThreadNum);
	}

	public ThreadPool(Runnable[] runners, String name) {

		setThreadRunners(runners);
	}

	/**
	 * Called from the item's own thread after its task ends. It is synchronized with getIdle
	 * because both move the ring.
	 */
	synchronized void free(ThreadPoolItem item) {

		flagMap[relFocus] = item.getIndex();
		relFocus++;
		if (relFocus >= MAX_THREAD_NUM)
			relFocus = 0;
	}

	public synchronized ThreadPoolItem getIdle() throws ThreadPoolException {

		// With two items, two calls return pool[0] and then pool[1] and leave both slots -1, so a
		// third call throws until free refills a slot.
		if (flagMap[getFocus] == -1) {
			throw new ThreadPoolException("All thread is used");
		}

		ThreadPoolItem item = pool[flagMap[getFocus]];
		flagMap[getFocus] = -1;
		getFocus++;
		if (getFocus >= MAX_THREAD_NUM)
			getFocus = 0;
		return item;
	}

	public int getMaxThreadNum() {

		return MAX_THREAD_NUM;
	}

	public String getName() {

		return name;
	}

	public int getPriority() {

		return this.threadPriority;
	}

	protected void init(Runnable[] runners) {

		pool = new ThreadPoolItem[MAX_THREAD_NUM];
		flagMap = new int[MAX_THREAD_NUM];
		for (int i = 0; i < MAX_THREAD_NUM; i++) {
			pool[i] = new ThreadPoolItem(i, this);
			pool[i].setName(this.name + "-" + i);

			// Without runners, items start with no task and sleep until one is set.
			if (runners != null)
				pool[i].setRunnable(runners[i]);

			flagMap[i] = i;
		}
	}

	public boolean isRunning() {

		return isRunning;
	}

	protected void setMaxThreadNum(int maxThreadNum) {

		this.MAX_THREAD_NUM = maxThreadNum;
		init(null);
	}

	public void setName(String name) {

		this.name = name;
	}

	public void setPriority(int priority) {

		this.threadPriority = priority;
	}

	protected void setThreadRunners(Runnable[] runners) {

		this.MAX_THREAD_NUM = runners.length;
		init(runners);
	}

	public void startPool() {

		for (int i = 0; i < pool.length; i++) {
			pool[i].start();

			// Waits for each thread to reach its wait block, so that an item can be woken once it
			// is handed out.
			while (!pool[i].isAcceptReady()) {
				try {
					Thread.sleep(20);
				} catch (Exception ignore) {
				}
			}
		}
		isRunning = true;
	}

	public void stopPool() {

		for (int i = 0; i < pool.length; i++) {
			pool[i].stopThread();
		}
	}
}
