/*
 * Dialog click listener that stops the device search and then ends ChooseDeviceActivity with
 * RESULT_OK and result extra 1 for ReaderActivity.
 */
package com.cyrabex.qpossdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ChooseDeviceConfirmListener implements DialogInterface.OnClickListener {

    final ChooseDeviceActivity activity;

    ChooseDeviceConfirmListener(ChooseDeviceActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // elapsedTime is kept only when no cancel was requested, and it is measured from the
        // startTime that ChooseDeviceSearchRunnable sets when discovery begins.
        if (!activity.cancelRequested)
            activity.elapsedTime = System.currentTimeMillis() - activity.startTime;
        ChooseDeviceActivity.stopSearch(activity);
        Intent data = new Intent(activity, ReaderActivity.class);
        data.putExtra("result", 1);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
