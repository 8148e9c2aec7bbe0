/*
 * Main-thread handler for the trade-processing screen. A self-reposting what 1 message updates the
 * timer text once a second. Result codes hand control to showResult, dealReversal,
 * dealPaymentSuccess or dealPaymentFail on the activity.
 */
package com.cyrabex.qpossdk.activity;

import android.os.Message;

import com.cyrabex.qpossdk.base.WeakHandler;
import com.cyrabex.qpossdk.utils.Logger;

/**
 * Drives TradeProcessActivity. What 1 is a one-second countdown tick; 2, 3, 4 and 6 end the trade
 * through showResult with 1, 0, 2 and 1.
 */
final class TradeProcessHandler extends WeakHandler {
    public TradeProcessHandler(TradeProcessActivity activity) {
        super(activity);
    }

    @Override
    public final void onMessage(Message msg, Object context) {
        TradeProcessActivity activity = (TradeProcessActivity) context;

        switch (msg.what) {
            case 1:
                // Each tick shows the current value, decrements it and reposts itself. For
                // example, countdown 3 shows 3, 2, 1 and then reaches the zero branch.
                if (activity.countdown > 0) {
                    activity.timeView.setText(activity.getString(
                            activity.string("reader_count_time"),
                            new Object[]{activity.countdown}));
                    activity.countdown--;
                    activity.handler.sendEmptyMessageDelayed(
                            1, 1000);
                } else if (activity.countdown == 0) {
                    activity.setPaymentUnknown();
                    activity.timeView.setText(activity.getString(
                            activity.string("reader_count_time"),
                            new Object[]{activity.countdown}));
                    activity.statusView.setText(activity.string("dealing"));
                    activity.handler.sendEmptyMessageDelayed(
                            1, 1000);
                }
                break;
            case 2:
                Logger.i("-----------------MSG_PAYMENT_ERROR");
                // falls through
            case 6:
                activity.showResult(1);
                break;
            case 3:
                Logger.i("---------------MSG_PAYMENT_SUCCESS");
                activity.showResult(0);
                break;
            case 4:
                Logger.i("----------------MSG_PAYMENT_UNKNOW");
                activity.showResult(2);
                break;
            case 5:
                Logger.i("---------------MSG_PAYMENT_REVERSAL");
                // what 5 runs the reversal and does not end the screen here.
                activity.dealReversal();
                break;
            case 8:
                Logger.w("MSG_API_SUCCESS");
                activity.dealPaymentSuccess();
                break;
            case 7:
                Logger.w("MSG_API_ERROR");
                // The whole message is passed on, so dealPaymentFail can read its data.
                activity.dealPaymentFail(msg);
                break;
        }
    }
}
