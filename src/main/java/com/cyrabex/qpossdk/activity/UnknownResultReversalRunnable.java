package com.cyrabex.qpossdk.activity;

import android.os.Message;

final class UnknownResultReversalRunnable implements Runnable {
    final UnkonwResultActivity activity;

    UnknownResultReversalRunnable(UnkonwResultActivity activity) {
        this.activity = activity;
    }

    /**
     * Exceptions are printed and swallowed, so a failing reverseWithRetry never reaches the thread
     * running this.
     */
    public void run() {
        try {
            Message message = Message.obtain();
            activity.reverseWithRetry(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
