package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.callback.StateCallback;
import com.cyrabex.qpossdk.utils.Logger;

import java.util.HashMap;

/**
 * onFinish and onCancel end the activity with an error. Only onError stores the result and
 * continues.
 */
final class LoginCallback implements StateCallback {
    final BaseQfTradeActivity activity;

    LoginCallback(BaseQfTradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish(HashMap<String, Object> resultMap) {
        Logger.w("============> doLoginFailed");
        activity.runOnUiThread(new LoginFailRunnable(this, resultMap));
    }

    @Override
    public void onError(HashMap<String, Object> resultMap) {
        Logger.w("============> doLoginSuccess");
        // loginResult is stored before onLoginSuccess runs, then 5 and 3 are posted in that order.
        // This path runs on the caller's thread, not through runOnUiThread.
        activity.loginResult = resultMap;
        activity.onLoginSuccess();
        activity.handler.sendEmptyMessage(5);
        activity.handler.sendEmptyMessage(3);
    }

    @Override
    public void onCancel(HashMap<String, Object> resultMap) {
        activity.runOnUiThread(new LoginTimeoutRunnable(this, resultMap));
    }
}
