package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Search on the unknown-result screen: shows the searching dialog and sends what 4 with obj
 * "true", which reverses the trade; the reversal's answer then leads to the result.
 */
final class SearchClickListener implements
        OnClickListener {
    final UnkonwResultActivity activity;

    SearchClickListener(UnkonwResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(4);
        activity.handler.sendMessage(activity.handler.obtainMessage(4, "true"));
    }
}
