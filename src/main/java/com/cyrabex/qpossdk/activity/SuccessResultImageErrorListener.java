package com.cyrabex.qpossdk.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SuccessResultImageErrorListener
        implements Response.ErrorListener
{
    SuccessResultImageErrorListener(SuccessResultImageResponseListener listener)
    {
        this.listener = listener;
    }

    /**
     * When the image download fails, the loading view is hidden (8 = GONE) and retry is shown (0 =
     * VISIBLE). Retry calls loadQrCode again.
     */
    public final void onErrorResponse(VolleyError error)
    {
        this.listener.activity.loadingBar.setVisibility(8);
        this.listener.activity.refreshImage.setVisibility(0);
        this.listener.activity.refreshImage.setOnClickListener(new SuccessResultImageRetryClickListener(this));
    }

    final SuccessResultImageResponseListener listener;
}
