package com.cyrabex.qpossdk.activity;

import android.view.View;

import com.cyrabex.qpossdk.base.BaseApplication;

final class ConfirmSignClickListener implements View.OnClickListener {

    final ConfirmSignActivity activity;

    ConfirmSignClickListener(ConfirmSignActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks for a new signature (BaseApplication.isBackReSign), then closes the screen.
     */
    public final void onClick(View v) {
        BaseApplication.isBackReSign = true;
        activity.finish();
    }
}
