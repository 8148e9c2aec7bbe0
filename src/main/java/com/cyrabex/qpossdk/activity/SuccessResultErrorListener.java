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
     * loadQrCode again.
     */
    public final void onErrorResponse(VolleyError error)
    {
        this.activity.loadingBar.setVisibility(8);
        this.activity.refreshImage.setVisibility(0);
        this.activity.refreshImage.setOnClickListener(new SuccessResultRetryClickListener(this));
    }

    final SuccessResultActivity activity;
}
