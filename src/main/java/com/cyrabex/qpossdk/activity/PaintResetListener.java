package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

import com.cyrabex.qpossdk.base.AppState;
import com.cyrabex.qpossdk.base.AppState2;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

final class PaintResetListener implements DialogInterface.OnClickListener {
    final PaintActivity activity;

    PaintResetListener(PaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The trade is cleared whether or not a POS service exists.
        AppState.currentTrade = null;
        if (AppState2.posService != null) {
            Logger.w("resetQPOS");
            AppState2.isCancelled = true;
            // The Bluetooth disconnect runs on an executor so the click handler does not wait for
            // it.
            AsyncTaskExecutors.executeTask(new ResetDisconnectTask(this));
            AppState.tradeFlow.end();
        }
        // The user-cancel result is set in every case.
        Utils.setResultCancel(activity,
                activity.getString(activity.getStringId("error_user_cancel")));
    }
}
