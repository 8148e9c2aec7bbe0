package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.base.AppState2;

/**
 * Runnable that calls posService.disconnectBT. The stored activity is not used in run.
 */
final class SuccessResultDisconnectRunnable
        implements Runnable
{
    SuccessResultDisconnectRunnable(SuccessResultActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        AppState2.posService.disconnectBT();
    }

    final SuccessResultActivity activity;
}
