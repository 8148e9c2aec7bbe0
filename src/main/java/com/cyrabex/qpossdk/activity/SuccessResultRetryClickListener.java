/*
 * Click handler that SuccessResultErrorListener puts on refreshImage after the first request
 * fails. It keeps that listener only to reach its activity.
 */
package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class SuccessResultRetryClickListener
        implements OnClickListener
{
    SuccessResultRetryClickListener(SuccessResultErrorListener listener)
    {
        this.listener = listener;
    }

    /**
     * Retry restarts the whole image load through loadQrCode.
     */
    public final void onClick(View v)
    {
        this.listener.activity.loadQrCode();
    }

    final SuccessResultErrorListener listener;
}
