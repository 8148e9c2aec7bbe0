package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class FailedResultDismissListener implements DialogInterface.OnClickListener {

    final FailedResultActivity activity;

    FailedResultDismissListener(FailedResultActivity activity) {
        this.activity = activity;
    }

    /**
     * No action on click; the activity is not touched.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
