/*
 * Dialog button handler that records a cancel result with the localized "error_user_cancel" text,
 * then closes the reader through closeReader.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

import com.cyrabex.qpossdk.utils.Utils;

final class ReaderCancelListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderCancelListener(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Utils.setResultCancel(activity, activity
                .getString(activity.string("error_user_cancel")));

        activity.closeReader();
    }
}
