package com.cyrabex.qpossdk.activity;

import android.os.Handler;

import com.cyrabex.qpossdk.network.NormalStringResponseListener;

/**
 * Binds a ReceiptActivity to a NormalStringResponseListener built on the given Handler.
 */
final class ReceiptHandler extends NormalStringResponseListener
{
    public ReceiptHandler(ReceiptActivity activity, Handler handler)
    {
        super(handler);
        this.activity = activity;
    }

    final ReceiptActivity activity;
}
