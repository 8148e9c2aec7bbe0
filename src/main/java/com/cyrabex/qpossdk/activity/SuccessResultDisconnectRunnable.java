package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.base.GlobalVar;

/**
 * Runnable that calls GlobalVar.pos.disconnectBT. The stored activity is not used in run.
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
        GlobalVar.pos.disconnectBT();
    }

    final SuccessResultActivity activity;
}
