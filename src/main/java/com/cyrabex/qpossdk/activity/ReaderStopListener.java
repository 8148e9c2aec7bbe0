package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class ReaderStopListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderStopListener(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Calls stopReader directly; ReaderStopTask wraps the same call in a catch-all.
        activity.stopReader();
    }
}
