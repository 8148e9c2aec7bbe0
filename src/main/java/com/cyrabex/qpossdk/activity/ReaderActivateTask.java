package com.cyrabex.qpossdk.activity;

final class ReaderActivateTask implements Runnable {
    final ReaderActivity activity;

    ReaderActivateTask(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            // Exceptions from activeOperate are printed and swallowed, so the task always ends
            // normally.
            activity.activeOperate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
