/*
 * Lazily creates and hands out four process-wide executors: a cached pool, a fixed pool of 3
 * threads, a scheduled pool with 5 core threads and a single-thread executor. Each getter is
 * static synchronized on the class, so the first caller creates the executor and every later call
 * returns that same instance. None of them is shut down here.
 */
package com.cyrero.movebond.ble;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPool {
	private static ScheduledExecutorService scheduledThreadPool = null;
	private static ExecutorService cachedThreadPool = null;
	private static ExecutorService singleThreadExecutor = null;
	private static ExecutorService fixedThreadPool = null;

	public synchronized static ExecutorService getCachedThreadPool() {
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newCachedThreadPool();
		}

		return cachedThreadPool;
	}

	public synchronized static ExecutorService getFixedThreadPool() {
		if (fixedThreadPool == null) {
			fixedThreadPool = Executors.newFixedThreadPool(3);
		}

		return fixedThreadPool;
	}

	public synchronized static ScheduledExecutorService getScheduledThreadPool() {
		if (scheduledThreadPool == null) {
			scheduledThreadPool = Executors.newScheduledThreadPool(5);
		}

		return scheduledThreadPool;
	}

	public synchronized static ExecutorService getSingleThreadExecutor() {
		if (singleThreadExecutor == null) {
			singleThreadExecutor = Executors.newSingleThreadExecutor();
		}

		return singleThreadExecutor;
	}
}
