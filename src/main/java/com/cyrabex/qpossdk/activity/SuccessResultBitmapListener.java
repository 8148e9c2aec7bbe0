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
        // 8 is View.GONE. The image view is sized to qrCodeSize on both sides before the bitmap is
        // set.
        this.listener.activity.loadingBar.setVisibility(8);
        ViewGroup.LayoutParams layoutParams = this.listener.activity.qrCodeImage.getLayoutParams();
        layoutParams.width = this.listener.activity.qrCodeSize;
        layoutParams.height = this.listener.activity.qrCodeSize;
        this.listener.activity.qrCodeImage.setImageBitmap(bitmap);
    }

    final SuccessResultImageResponseListener listener;
}
