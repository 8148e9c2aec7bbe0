package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

import com.cyrabex.qpossdk.base.BaseApplication;

final class FailedResultDismissListener implements DialogInterface.OnClickListener {

    final FailedResultActivity activity;

    FailedResultDismissListener(FailedResultActivity activity) {
        this.activity = activity;
    }

    /**
     * The PIN-limit tip is acknowledged: the trade ends with the failed result already set.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseApplication.app.closeAllActivity();
    }
}
