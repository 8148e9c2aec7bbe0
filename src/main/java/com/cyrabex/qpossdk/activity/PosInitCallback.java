package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.callback.TaskCallback;

import java.util.HashMap;

/**
 * Ending results are posted with runOnUiThread before they touch the activity; onStart calls
 * startInit directly.
 */
final class PosInitCallback implements TaskCallback {
    final BaseQfTradeActivity activity;

    PosInitCallback(BaseQfTradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.startInit();
    }

    @Override
    public void onSuccess(HashMap<String, Object> resultMap) {
        // onSuccess ends the activity with the error_init_error text; onFailure ends it with
        // error_init_timeout.
        activity.runOnUiThread(new PosInitFailRunnable(this, resultMap));
    }

    @Override
    public void onFailure(HashMap<String, Object> resultMap2) {
        activity.runOnUiThread(new PosInitTimeoutRunnable(this, resultMap2));
    }
}
