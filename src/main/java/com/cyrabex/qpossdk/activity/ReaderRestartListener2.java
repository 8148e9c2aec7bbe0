package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class ReaderRestartListener2 implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderRestartListener2(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Same as ReaderRestartListener: restarts with no delay and no recorded result.
        activity.checkDeviceOrSearch();
    }
}
