/*
 * When the dialog is confirmed, the screen returns RESULT_OK to its caller with an intent whose
 * "result" extra is 1, then finishes.
 */
package com.cyrabex.qpossdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class MacErrorConfirmListener implements
        DialogInterface.OnClickListener {
    final MacErrorUpdateActivity activity;

    MacErrorConfirmListener(MacErrorUpdateActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The intent names ReaderActivity but is only handed back as result data, not started
        // here.
        Intent intent = new Intent(activity, ReaderActivity.class);
        intent.putExtra("result", 1);
        // The screen closes right after the result is set.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
