/*
 * Dialog click listener for ChooseDeviceActivity whose onClick body is empty, so a click runs no
 * code of its own.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class ChooseDeviceDismissListener implements DialogInterface.OnClickListener {

    final ChooseDeviceActivity activity;

    ChooseDeviceDismissListener(ChooseDeviceActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {

    }
}
