package com.cyrabex.qpossdk.activity;

/**
 * Runnable that passes the stored PIN to ReaderActivity.requestPinKeyAndEncrypt for the listener's activity.
 */
final class PinVerifyTask
        implements Runnable
{
    PinVerifyTask(ReaderPinAsyncListener listener, String pin)
    {
        this.listener = listener;
        this.pin = pin;
    }

    @Override
    public final void run()
    {
        this.listener.activity.requestPinKeyAndEncrypt(this.pin);
    }

    final ReaderPinAsyncListener listener;
    final String pin;
}
