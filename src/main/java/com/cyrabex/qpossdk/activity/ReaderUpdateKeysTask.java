/*
 * Runnable that passes a fresh pooled Message to the reader screen's retryUpdateKeys. Any
 * exception is printed and swallowed, so the task ends normally.
 */
package com.cyrabex.qpossdk.activity;

import android.os.Message;

final class ReaderUpdateKeysTask implements Runnable {
    final ReaderActivity activity;

    ReaderUpdateKeysTask(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            Message msg = Message.obtain();
            activity.retryUpdateKeys(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
