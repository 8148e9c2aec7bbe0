package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class ReaderCloseListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderCloseListener(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Closes the reader without recording any result first.
        activity.closeReader();
    }
}
