/*
 * Base for reversal retries: execute marks the shared transaction result as reversal, then runs
 * RetryRunnable in the background, which reads and updates these package-private fields. Unless a
 * subclass overrides them, failure and timeout both end in onSuccess.
 */
package com.cyrabex.qpossdk.base;

import android.content.Context;

import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;

public abstract class RetryTask {

	Context context;

	int retryCount;

	int maxRetries;

	int requestType;

	public RetryTask(Context context, int maxRetries, int type) {
		retryCount = 0;
		this.maxRetries = 0;

		this.context = context;
		this.maxRetries = maxRetries;
		this.requestType = type;
	}

	public void onFailure() {
		onSuccess();
	}

	public abstract void onSuccess();

	public void onTimeout() {
		onSuccess();
	}

	public final void execute() {
		BaseApplication.transactionResult.setResult(TransactionResult.RESULT_REVERSAL);
		AsyncTaskExecutors.executeTask(new RetryRunnable(this));
	}
}
