/*
 * Runs AsyncTasks on the shared thread pool instead of the serial default.
 */
package com.daldavo.client.android.multithread;

import android.os.AsyncTask;

/**
 * 并行执行 AsyncTask：任务放进线程池，与其它任务同时运行，而不是排队逐个执行
 */
public class AsyncTaskExecutor {

	private AsyncTaskExecutor() {
	}

	@SafeVarargs
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeConcurrently(
			AsyncTask<Params, Progress, Result> task, Params... params) {
		// params pass straight through, and the returned task is the same one given, so callers
		// can cancel it or call get on it.
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
