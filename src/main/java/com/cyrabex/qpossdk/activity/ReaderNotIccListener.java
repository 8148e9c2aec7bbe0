/*
 * Dialog button handler that records a failure with an empty code and the "error_not_icc" text,
 * then calls closeReader rather than closing all activities.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

import com.cyrabex.qpossdk.utils.Utils;

final class ReaderNotIccListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderNotIccListener(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Utils.setResultFail(activity, "", activity
                .getString(activity.string("error_not_icc")));

        activity.closeReader();
    }
}
