package com.cyrabex.qpossdk.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SuccessResultErrorListener
        implements Response.ErrorListener
{
    SuccessResultErrorListener(SuccessResultActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The loading view is hidden (8 = GONE) and retry is shown (0 = VISIBLE). A retry calls
     * loadImage again.
     */
    public final void onErrorResponse(VolleyError paramVolleyError)
    {
        this.activity.loadingView.setVisibility(8);
        this.activity.retryView.setVisibility(0);
        this.activity.retryView.setOnClickListener(new SuccessResultRetryClickListener(this));
    }

    final SuccessResultActivity activity;
}
