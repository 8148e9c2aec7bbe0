package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class ReaderFinishListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderFinishListener(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Only closes the reader, the same as the close and dismiss listeners.
        activity.closeReader();
    }
}
