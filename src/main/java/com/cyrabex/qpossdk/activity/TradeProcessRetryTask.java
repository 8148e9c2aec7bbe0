package com.cyrabex.qpossdk.activity;

import android.content.Context;

import com.cyrabex.qpossdk.base.AppState;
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
        // On timeout: access$1500 runs, controller task 2 stops, then what 4 ends the trade with
        // access$700 argument 2.
        TradeProcessActivity.access$1500(activity);
        AppState.taskController.stop(2);
        activity.handler.sendEmptyMessage(4);
    }
}
