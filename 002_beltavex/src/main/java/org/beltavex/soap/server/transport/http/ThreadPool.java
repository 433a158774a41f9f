package org.beltavex.soap.server.transport.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the tasks of the stand alone web server on pooled threads.
 */
public class ThreadPool {
	/**
	 * A cached pool has no thread limit and reuses idle threads; it is never shut down by this
	 * class.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Runs the task on a free thread of the pool, or on a new one.
	 */
	public void run(Runnable task) {
		executor.execute(task);
	}
}
