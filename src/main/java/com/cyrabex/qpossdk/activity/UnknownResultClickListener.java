package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Utils;

/**
 * Click on the unknown-result screen: marks the result unknown, then ends the SDK.
 */
final class UnknownResultClickListener implements
        OnClickListener {
    final UnkonwResultActivity activity;

    UnknownResultClickListener(UnkonwResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Utils.setResultUnknow(activity);
        BaseApplication.app.closeAllActivity();
    }
}
