package com.cyrabex.qpossdk.activity;

import android.os.Message;

import com.cyrabex.qpossdk.base.WeakHandler;
import com.cyrabex.qpossdk.utils.Logger;

/**
 * Drives TradeProcessActivity. What 1 is a one-second countdown tick; 2, 3, 4 and 6 end the trade
 * through access$700 with 1, 0, 2 and 1.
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
                // Each tick shows the value and then decrements it, so a start of 30 shows 30 down
                // to 1 over 30 seconds.
                if (activity.countdown > 0) {
                    activity.timeText.setText(activity.getString(
                            activity.getResourceId("reader_count_time"),
                            new Object[]{activity.countdown}));
                    activity.countdown--;
                    activity.handler.sendEmptyMessageDelayed(
                            1, 1000);
                } else if (activity.countdown == 0) {
                    TradeProcessActivity.access$400(activity);
                    activity.timeText.setText(activity.getString(
                            activity.getResourceId("reader_count_time"),
                            new Object[]{activity.countdown}));
                    activity.statusText.setText(activity.getResourceId("dealing"));
                    activity.handler.sendEmptyMessageDelayed(
                            1, 1000);
                }
                break;
            case 2:
                Logger.i("-----------------MSG_PAYMENT_ERROR");
                // falls through
            case 6:
                // Both 2 and 6 reach this call with argument 1.
                TradeProcessActivity.access$700(activity,
                        1);
                break;
            case 3:
                Logger.i("---------------MSG_PAYMENT_SUCCESS");
                TradeProcessActivity.access$700(activity,
                        0);
                break;
            case 4:
                Logger.i("----------------MSG_PAYMENT_UNKNOW");
                TradeProcessActivity.access$700(activity,
                        2);
                break;
            case 5:
                Logger.i("---------------MSG_PAYMENT_REVERSAL");
                // Reversal is started here; the outcome message comes later.
                activity.reverseTrade();
                break;
            case 8:
                Logger.w("MSG_API_SUCCESS");
                TradeProcessActivity.access$800(activity);
                break;
            case 7:
                Logger.w("MSG_API_ERROR");
                TradeProcessActivity.access$600(activity, msg);
                break;
        }
    }
}
