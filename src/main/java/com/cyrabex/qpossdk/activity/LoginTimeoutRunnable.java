package com.cyrabex.qpossdk.activity;

import java.util.HashMap;

final class LoginTimeoutRunnable implements Runnable {
    final HashMap resultMap;
    final LoginCallback callback;

    LoginTimeoutRunnable(LoginCallback callback, HashMap resultMap) {
        this.callback = callback;
        this.resultMap = resultMap;
    }

    /**
     * Run from doLoginTimeOut: finishes the activity with the error_login_timeout text and its result
     * map.
     */
    public void run() {
        callback.activity.finishWithError(resultMap, callback.activity.getString(callback.activity.string("error_login_timeout")));
    }
}
