package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.qfinterface.InitResultDealListener;

import java.util.HashMap;

/**
 * Ending results are posted with runOnUiThread before they touch the activity; doInitSuccess calls
 * startInit directly.
 */
final class PosInitCallback implements InitResultDealListener {
    final BaseQfTradeActivity activity;

    PosInitCallback(BaseQfTradeActivity activity) {
        this.activity = activity;
    }

    /**
     * A closed screen drops the init result.
     */
    @Override
    public boolean isNeedCancelRequest() {
        return activity.isFinishing();
    }

    @Override
    public void doInitSuccess(int retcode, HashMap resultMap) {
        activity.startInit();
    }

    @Override
    public void doInitFailed(HashMap resultMap) {
        // doInitFailed ends the activity with the error_init_error text; doInitTimeOut ends it with
        // error_init_timeout.
        activity.runOnUiThread(new PosInitFailRunnable(this, resultMap));
    }

    @Override
    public void doInitTimeOut(HashMap resultMap) {
        activity.runOnUiThread(new PosInitTimeoutRunnable(this, resultMap));
    }
}
