package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class ReaderStopListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderStopListener(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // activeOperate waits on the network, so it runs in ReaderActivateTask off the UI thread.
        activity.startOperateCard();
    }
}
