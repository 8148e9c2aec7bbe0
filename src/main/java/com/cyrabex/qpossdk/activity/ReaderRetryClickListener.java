/*
 * Dialog button handler that retries the device check later. It hands a ReaderRetryTask to
 * AsyncTaskExecutors, so the task's 2-second wait happens inside the executed task and not in
 * onClick.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;

final class ReaderRetryClickListener implements
        DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderRetryClickListener(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        AsyncTaskExecutors.executeTask(new ReaderRetryTask(this));
    }
}
