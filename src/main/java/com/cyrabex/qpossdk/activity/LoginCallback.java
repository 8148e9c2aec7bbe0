/*
 * Receives login results for a trade activity. Failure and timeout are posted to the UI thread as
 * runnables that end the activity. Success runs on the caller's thread, stores the result map and
 * queues follow-up messages.
 */
package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.qfinterface.LoginResultDealListener;
import com.cyrabex.qpossdk.utils.Logger;

import java.util.HashMap;

/**
 * doLoginFailed and doLoginTimeOut end the activity with an error. Only doLoginSuccess stores the
 * result and continues.
 */
final class LoginCallback implements LoginResultDealListener {
    final BaseQfTradeActivity activity;

    LoginCallback(BaseQfTradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doLoginBefore() {
    }

    @Override
    public void doLoginFailed(HashMap resultMap) {
        Logger.w("============> doLoginFailed");
        activity.runOnUiThread(new LoginFailRunnable(this, resultMap));
    }

    @Override
    public void doLoginSuccess(HashMap resultMap) {
        Logger.w("============> doLoginSuccess");
        activity.loginResult = resultMap;
        activity.onLoginSuccess();
        // Queued in this order on the activity's handler. Under OrderInfoHandler, what 5 starts
        // the payment and what 3 shows the order-query text.
        activity.handler.sendEmptyMessage(5);
        activity.handler.sendEmptyMessage(3);
    }

    @Override
    public void doLoginTimeOut(HashMap resultMap) {
        activity.runOnUiThread(new LoginTimeoutRunnable(this, resultMap));
    }
}
