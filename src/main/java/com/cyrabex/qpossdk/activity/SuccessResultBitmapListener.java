package com.cyrabex.qpossdk.activity;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.android.volley.Response;

final class SuccessResultBitmapListener
        implements Response.Listener<Bitmap>
{
    SuccessResultBitmapListener(SuccessResultImageResponseListener listener)
    {
        this.listener = listener;
    }

    public final void onResponse(Bitmap bitmap)
    {
        // 8 is View.GONE. The image view is sized to imageSize on both sides before the bitmap is
        // set.
        this.listener.activity.loadingView.setVisibility(8);
        ViewGroup.LayoutParams localLayoutParams = this.listener.activity.imageView.getLayoutParams();
        localLayoutParams.width = this.listener.activity.imageSize;
        localLayoutParams.height = this.listener.activity.imageSize;
        this.listener.activity.imageView.setImageBitmap(bitmap);
    }

    final SuccessResultImageResponseListener listener;
}
