/*
 * Retry button set after a failed image download. It reaches the activity through the error
 * listener and that listener's response listener, then restarts from loadQrCode instead of
 * repeating only the image request.
 */
package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class SuccessResultImageRetryClickListener
        implements OnClickListener
{
    SuccessResultImageRetryClickListener(SuccessResultImageErrorListener listener)
    {
        this.listener = listener;
    }

    public final void onClick(View v)
    {
        this.listener.listener.activity.loadQrCode();
    }

    final SuccessResultImageErrorListener listener;
}
