package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class ReaderDismissListener2 implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderDismissListener2(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Same as ReaderDismissListener: closes the reader and records no result.
        activity.closeReader();
    }
}
