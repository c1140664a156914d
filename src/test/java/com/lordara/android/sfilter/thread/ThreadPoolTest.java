package com.lordara.android.sfilter.thread;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The proxy's worker pool hands each accepted connection to an idle worker and wakes it. */
public class ThreadPoolTest {
	@Test
	public void workHandedToAWorkerTheMomentItFreesItselfStillRuns() throws Exception {
		// 3 counts the first task plus the two handed in from free.
		final CountDownLatch ran = new CountDownLatch(3);
		final Runnable task = new Runnable() {
			public void run() {
				ran.countDown();
			}
		};
		// the accept thread wins the race: the next connection arrives as soon as the worker is free again
		ThreadPool pool = new ThreadPool(1, "test") {
			// This runs on the worker just after it marks itself idle and gives it new work at
			// once. If that wake-up is lost, the latch never reaches 0.
			void free(ThreadPoolItem item) {
				super.free(item);
				if (ran.getCount() > 0) {
					try {
						ThreadPoolItem idle = getIdle();
						idle.setRunnable(task);
						idle.awake();
					} catch (ThreadPoolException e) {
						throw new AssertionError(e);
					}
				}
			}
		};
		pool.startPool();
		try {
			ThreadPoolItem first = pool.getIdle();
			first.setRunnable(task);
			first.awake();
			assertTrue("a wake-up was lost", ran.await(5, TimeUnit.SECONDS));
		} finally {
			// stopPool runs in finally, so the worker thread ends even when the wait times out.
			pool.stopPool();
		}
	}
}
