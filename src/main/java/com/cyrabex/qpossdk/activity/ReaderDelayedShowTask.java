package com.cyrabex.qpossdk.activity;

final class ReaderDelayedShowTask implements Runnable {
    final ReaderActivity activity;

    ReaderDelayedShowTask(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Poll until the activity signals it is ready, then continue on the handler thread
        while (!activity.isPrepareOk) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Polling has no timeout; the progress display is posted to the handler instead of shown
        // on this thread.
        activity.handler.post(new ReaderShowProgressTask(this));
    }
}
