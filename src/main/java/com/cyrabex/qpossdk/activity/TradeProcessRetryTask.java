package com.cyrabex.qpossdk.activity;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.RetryTask;

/**
 * Retry task that reports back only by posting messages to TradeProcessActivity's handler.
 */
final class TradeProcessRetryTask extends RetryTask {
    final TradeProcessActivity activity;

    TradeProcessRetryTask(TradeProcessActivity activity, Context context, int requestId, int timeout) {
        super(context, requestId, timeout);
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        activity.handler.sendEmptyMessage(6);
    }

    @Override
    public final void onTimeout() {
        // On timeout the result is marked unknown, then what 4 ends the trade with showResult
        // argument 2.
        activity.setResultUnknow();
        activity.handler.sendEmptyMessage(4);
    }
}
