/*
 * Runs tasks on AsyncTask's shared thread pool, so they can run in parallel rather than one after
 * another.
 */
package com.pridalia.imobpay.barcode.executor;

import android.os.AsyncTask;

/**
 * AsyncTaskExecInterface 的默认实现：任务在 AsyncTask 的线程池里执行
 */
final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

	@Override
	public <T> void execute(AsyncTask<T, ?, ?> task, T... extras) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, extras);
	}
}
