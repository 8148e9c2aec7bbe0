/*
 * Second stage of loading the QR code. The string reply is taken as an image URL, and an
 * ImageRequest for it is queued on the activity's Volley controller. The bitmap goes to
 * SuccessResultBitmapListener and failures go to SuccessResultImageErrorListener.
 */
package com.cyrabex.qpossdk.activity;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.cyrabex.qpossdk.utils.Logger;

final class SuccessResultImageResponseListener
        implements Response.Listener<String>
{
    SuccessResultImageResponseListener(SuccessResultActivity activity)
    {
        this.activity = activity;
    }

    public final void onResponse(String url)
    {
        Logger.w("url2 =======》:" + url);
        // Max width and height of 0 tell Volley not to scale the image. RGB_565 stores two bytes
        // per pixel and no alpha.
        ImageRequest request =
                new ImageRequest(url, new SuccessResultBitmapListener(this), 0, 0,
                        Bitmap.Config.RGB_565, new SuccessResultImageErrorListener(this));
        this.activity.volleyController.addToRequestQueue(request);
    }

    final SuccessResultActivity activity;
}
