/*
 * Supplies an AsyncTaskExecInterface by passing its class and a DefaultAsyncTaskExecInterface to
 * PlatformSupportManager.
 */
package com.pridalia.imobpay.barcode.executor;

public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

  public AsyncTaskExecManager() {
    super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
  }

}
