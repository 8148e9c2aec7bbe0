package com.cyrabex.qpossdk.activity;

import android.os.Handler;

import com.cyrabex.qpossdk.callback.HandlerCallback;

/**
 * Binds a ReceiptActivity to a HandlerCallback built on the given Handler.
 */
final class ReceiptHandler extends HandlerCallback
{
    public ReceiptHandler(ReceiptActivity activity, Handler paramHandler)
    {
        super(paramHandler);
        this.activity = activity;
    }

    final ReceiptActivity activity;
}
