package com.android.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread on a fixed number of worker threads.
 */
public final class AsyncExecutor {
	private final ExecutorService executor;

	/**
	 * threads must be at least 1, or newFixedThreadPool throws IllegalArgumentException.
	 */
	public AsyncExecutor(int threads) {
		executor = Executors.newFixedThreadPool(threads);
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
