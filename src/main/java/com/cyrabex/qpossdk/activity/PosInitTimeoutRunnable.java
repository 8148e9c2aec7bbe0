package com.cyrabex.qpossdk.activity;

import java.util.HashMap;

final class PosInitTimeoutRunnable implements Runnable {
    final HashMap resultMap;
    final PosInitCallback callback;

    PosInitTimeoutRunnable(PosInitCallback callback, HashMap resultMap) {
        this.callback = callback;
        this.resultMap = resultMap;
    }

    /**
     * Run from doInitTimeOut: finishes the activity with the error_init_timeout text and that call's
     * result map.
     */
    public void run() {
        callback.activity.finishWithError(resultMap, callback.activity.getString(callback.activity.string("error_init_timeout")));
    }
}
