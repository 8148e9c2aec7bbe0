package com.cyrabex.qpossdk.activity;

/**
 * Runnable that passes the stored PIN to ReaderActivity.checkPin for the listener's activity.
 */
final class PinVerifyTask
        implements Runnable
{
    PinVerifyTask(ReaderPinAsyncListener listener, String paramString)
    {
        this.listener = listener;
        this.pin = paramString;
    }

    @Override
    public final void run()
    {
        ReaderActivity.checkPin(this.listener.activity, this.pin);
    }

    final ReaderPinAsyncListener listener;
    final String pin;
}
