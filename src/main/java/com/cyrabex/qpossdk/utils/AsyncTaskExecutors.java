/*
 * Runs background Runnables on one shared, static, unbounded thread pool and hands back Futures
 * that can be used to cancel them. Each submission goes through MoreExecutor.executeTask, which
 * logs pool counters and then submits. Calling shutdown or shutdownNow stops the shared pool for
 * the whole process, and any later submission is rejected.
 */
package com.cyrabex.qpossdk.utils;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务线程池
 */
public class AsyncTaskExecutors {
	/**
	 * Names threads "AsyncTask #1", "AsyncTask #2" and so on; the AtomicInteger keeps the numbers
	 * unique across threads.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public final Thread newThread(final Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};
	/**
	 * Zero core threads plus a SynchronousQueue means any task that finds no idle thread gets a
	 * new one, with no upper cap; idle threads exit after one second.
	 */
	private static final MoreExecutor THREAD_POOL_EXECUTOR = new MoreExecutor(
			0, Integer.MAX_VALUE, 1, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>());

	public static Future<?> executeTask(Runnable runnable) {
		return THREAD_POOL_EXECUTOR.executeTask(runnable);
	}

	/**
	 * When mayInterruptIfRun is true, a running task's thread is interrupted; the task must check
	 * for interruption to actually stop.
	 */
	public static void cancelTask(Future<?> future, boolean mayInterruptIfRun) {
		future.cancel(mayInterruptIfRun);
	}

	public static void cancelTask(Future<?> future) {
		cancelTask(future, true);
	}

	public static void shutdown() {
		THREAD_POOL_EXECUTOR.shutdown();
	}

	/**
	 * The SynchronousQueue never holds waiting tasks, so the returned list is expected to be
	 * empty.
	 */
	public static List<Runnable> shutdownNow() {
		return THREAD_POOL_EXECUTOR.shutdownNow();
	}

	/**
	 * 线程执行数统计
	 */
	static class MoreExecutor extends ThreadPoolExecutor {
		public static int runCount = 0;

		public MoreExecutor(int corePoolSize, int maximumPoolSize,
                            long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		}

		public MoreExecutor(int corePoolSize, int maximumPoolSize,
                            long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue,
                            RejectedExecutionHandler handler) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
					handler);
		}

		public MoreExecutor(int corePoolSize, int maximumPoolSize,
                            long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue,
                            ThreadFactory threadFactory) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
					threadFactory);
		}

		private void editRuncount(boolean add) {
			Logger.w("=====================" + "AsyncTaskExecutors add: "
					+ add + "  runTaskCount: = " + getTaskCount()
					+ " getActiveCount: = " + getActiveCount());
		}

		/**
		 * synchronized orders the log line and the submit across callers; submit wraps the task,
		 * so any exception it throws is kept in the Future instead of being thrown.
		 */
		public synchronized Future<?> executeTask(final Runnable task) {
			editRuncount(true);
			return submit(task);
		}
	}
}
