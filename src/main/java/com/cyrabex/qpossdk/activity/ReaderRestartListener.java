/*
 * Dialog button handler that restarts the device check or search at once by calling
 * checkDeviceOrSearch on the thread that delivers the click.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class ReaderRestartListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderRestartListener(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.checkDeviceOrSearch();
    }
}
