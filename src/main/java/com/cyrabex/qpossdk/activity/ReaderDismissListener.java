/*
 * Dialog button handler that only calls the reader screen's closeReader and sets no result of its
 * own.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class ReaderDismissListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderDismissListener(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.closeReader();
    }
}
