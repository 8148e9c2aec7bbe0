package com.cyrabex.qpossdk.activity;

import java.util.HashMap;

final class PosInitFailRunnable implements Runnable {
    final HashMap resultMap;
    final PosInitCallback callback;

    PosInitFailRunnable(PosInitCallback callback, HashMap resultMap) {
        this.callback = callback;
        this.resultMap = resultMap;
    }

    /**
     * Run from doInitFailed: finishes the activity with the error_init_error text and the callback's
     * result map.
     */
    public void run() {
        callback.activity.finishWithError(resultMap, callback.activity.getString(callback.activity.string("error_init_error")));
    }
}
