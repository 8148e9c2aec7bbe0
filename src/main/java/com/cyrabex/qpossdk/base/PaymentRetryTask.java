/*
 * Reports the end of a reversal retry for a MyPosListener transaction by writing
 * BaseApplication.transactionResult and messaging the listener's handler; the listener also
 * supplies the context for the reply text.
 */
package com.cyrabex.qpossdk.base;

import android.content.Context;

import com.cyrabex.qpossdk.ResourceUtils;
import com.cyrabex.qpossdk.utils.Logger;

final class PaymentRetryTask extends RetryTask {

	final MyPosListener owner;

	/**
	 * maxRetries bounds the attempts RetryRunnable makes, and requestType picks which reversal
	 * call it sends.
	 */
	PaymentRetryTask(MyPosListener owner, Context context, int maxRetries, int requestType) {
		super(context, maxRetries, requestType);

		this.owner = owner;
	}

	/**
	 * Success and failure both set status 1, set the trade_reversal reply and send message 2. A
	 * timeout instead sends message 4 and leaves transactionResult unchanged.
	 */
	@Override
	public final void onSuccess() {
		BaseApplication.transactionResult.setResult(TransactionResult.RESULT_FAILED);
		// The string id is looked up through ResourceUtils using the name trade_reversal.
		String reply = owner.context.getString(ResourceUtils.getString(owner.context, "trade_reversal"));
		String message = "";
		
		BaseApplication.transactionResult.setErrorInfo(reply);
		BaseApplication.transactionResult.setRespCode(message);
		// MSG_PAYMENT_ERROR
		owner.handler.sendEmptyMessage(2);
		Logger.w("handler.sendEmptyMessage(MSG_PAYMENT_ERROR)");
	}

	@Override
	public final void onTimeout() {
		// MSG_PAYMENT_UNKNOW
		owner.handler.sendEmptyMessage(4);
		Logger.w("handler.sendEmptyMessage(MSG_PAYMENT_UNKNOW)");
	}

	@Override
	public final void onFailure() {

		// Same result as onSuccess, but without the log line.
		BaseApplication.transactionResult.setResult(TransactionResult.RESULT_FAILED);
		String reply = owner.context.getString(ResourceUtils.getString(owner.context, "trade_reversal"));
		String message = "";
		
		BaseApplication.transactionResult.setErrorInfo(reply);
		BaseApplication.transactionResult.setRespCode(message);
		// MSG_PAYMENT_ERROR
		owner.handler.sendEmptyMessage(2);
	}

}
