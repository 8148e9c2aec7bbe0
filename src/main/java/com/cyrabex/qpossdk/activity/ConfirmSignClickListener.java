package com.cyrabex.qpossdk.activity;

import android.view.View;

import com.cyrabex.qpossdk.base.AppState;

final class ConfirmSignClickListener implements View.OnClickListener {

    final ConfirmSignActivity activity;

    ConfirmSignClickListener(ConfirmSignActivity activity) {
        this.activity = activity;
    }

    /**
     * Records the confirmation in AppState.signConfirmed, then closes the screen.
     */
    public final void onClick(View v) {
        AppState.signConfirmed = true;
        activity.finish();
    }
}
