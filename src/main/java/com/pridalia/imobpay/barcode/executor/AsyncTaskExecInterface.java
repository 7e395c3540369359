package com.pridalia.imobpay.barcode.executor;

import android.os.AsyncTask;

/**
 * Runs an {@link AsyncTask} with the given parameters.
 */
public interface AsyncTaskExecInterface {

  /**
   * @param task to execute on {@link AsyncTask#execute(Object[])}; params of task are
   *   {@code extras}
   * @param extras to pass to the task
   */
  <T> void execute(AsyncTask<T,?,?> task, T... extras);

}
