package com.torrilio.launcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work one task at a time, in the order it was queued.
 */
public final class TaskQueue {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private TaskQueue() {
	}

	public static void enqueue(Runnable task) {
		executor.execute(task);
	}
}
