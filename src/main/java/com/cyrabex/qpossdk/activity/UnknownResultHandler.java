/*
 * Main-thread handler for the unknown-result screen. what 1 runs a one-second countdown. Codes 3,
 * 5 and 6 stop it, remove dialog 4, and then jump to a success or failed result or show dialog 2.
 * what 4 either restarts the countdown for a reversal or jumps to a failed result, and what 2
 * stops the countdown and shows dialog 2.
 */
package com.cyrabex.qpossdk.activity;

import android.os.Message;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.WeakHandler;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

final class UnknownResultHandler extends WeakHandler {
    public UnknownResultHandler(UnkonwResultActivity activity) {
        super(activity);
    }

    @Override
    public final void onMessage(Message msg, Object context) {
        UnkonwResultActivity activity = (UnkonwResultActivity) context;
        switch (msg.what) {
            case 1:
                // Each tick shows, decrements and reposts. From 2 it shows 2, then 1, and the next
                // tick sends what 4.
                if (activity.countdown > 0) {
                    activity.timeView.setText(activity.getString(
                            activity.string("reader_count_time"),
                            new Object[]{activity.countdown}));
                    activity.countdown--;
                    activity.handler.sendEmptyMessageDelayed(
                            1, 1000);
                } else {
                    // sendEmptyMessage carries no obj, so what 4 takes its non-reversal branch and
                    // jumps to a failed result.
                    activity.handler.sendEmptyMessage(4);
                }
                break;
            case 3:
                activity.handler.removeMessages(1);
                activity.removeDialog(4);
                activity.jumpToResult(true);
                break;
            case 5:
                activity.handler.removeMessages(1);
                activity.removeDialog(4);
                activity.jumpToResult(false);
                break;
            case 6:
                activity.handler.removeMessages(1);
                activity.removeDialog(4);
                activity.showDialog(2);
                break;
            case 4:
                // obj is compared as text, so Boolean.TRUE and the string "true" both start a
                // reversal.
                if (msg.obj != null && String.valueOf(msg.obj).equals("true")) {
                    activity.handler.removeMessages(1);
                    activity.statusView.setText(activity.string("reader_reversal"));
                    // The countdown spans every attempt reverseWithRetry makes (at least one), e.g.
                    // 3 × 10 = 30 one-second ticks.
                    activity.countdown = BaseApplication.offlineTimeOut * Math.max(1, BaseApplication.REVERSAL_TIMES);
                    // The first tick is queued before startReversal is called.
                    activity.handler.sendEmptyMessage(1);
                    activity.startReversal();
                } else {
                    activity.handler.removeMessages(1);
                    activity.removeDialog(4);
                    activity.jumpToResult(false);
                }
                break;
            case 2:
                activity.handler.removeMessages(1);
                activity.removeDialog(4);
                HashMap<String, Object> map = new HashMap<>();
                // These reads need BaseApplication.app.userInfo and BaseApplication.tradeInfo to be non-null, or
                // this message throws before dialog 2 shows.
                map.put("account", BaseApplication.app.userInfo.getUserAccount());
                map.put("networkmode", Utils.getNetworkAccessMode(activity));
                map.put("clisn", BaseApplication.tradeInfo.getClisn());
                activity.showDialog(2);
                break;
            // Codes not listed are ignored.
            default:
                break;
        }
    }
}
