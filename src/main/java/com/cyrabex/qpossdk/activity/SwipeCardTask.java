package com.cyrabex.qpossdk.activity;

final class SwipeCardTask implements Runnable {
    final ReaderActivity activity;

    SwipeCardTask(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Wait until the trade is prepared, then message 60 starts reading on the handler thread
        while (!activity.isPrepareOk) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        activity.handler.sendEmptyMessage(60);
    }
}
