package com.cyrabex.qpossdk.activity;

import android.view.View;

final class QfTradeCloudSwipeListener implements View.OnClickListener {
    final QfTradeCloudActivity activity;

    QfTradeCloudSwipeListener(QfTradeCloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Message 6 is queued before startTrade() runs, but is handled only after this click returns.
        activity.handler.sendEmptyMessage(6);
        activity.startTrade();
    }
}
