package com.cyrabex.qpossdk.activity;

import java.util.HashMap;

final class LoginFailRunnable implements Runnable {
    final HashMap resultMap;
    final LoginCallback callback;

    LoginFailRunnable(LoginCallback callback, HashMap resultMap) {
        this.callback = callback;
        this.resultMap = resultMap;
    }

    /**
     * Run from doLoginFailed: finishes the activity with the error_login_error text and its result map.
     */
    public void run() {
        callback.activity.finishWithError(resultMap, callback.activity.getString(callback.activity.string("error_login_error")));
    }
}
