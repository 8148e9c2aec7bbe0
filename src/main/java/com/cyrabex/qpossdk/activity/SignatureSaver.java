package com.cyrabex.qpossdk.activity;

import android.os.Message;
import android.util.Base64;

import com.cyrabex.qpossdk.base.BaseApplication;

/**
 * Runnable that Base64-encodes, without line breaks, the bytes the signature view returns, stores
 * them in the shared trade info, then sends message 1 to signTouchHandler.
 */
final class SignatureSaver implements Runnable {
    final PaintActivity activity;

    SignatureSaver(PaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String signature = Base64.encodeToString(activity.signView
                .getBitmap(activity), Base64.NO_WRAP);
        BaseApplication.tradeInfo.setSignature(signature);

        // The message goes out only after setSignature, so its receiver finds the signature
        // already stored.
        Message message = activity.signTouchHandler.obtainMessage();
        message.what = 1;
        activity.signTouchHandler.sendMessage(message);
    }

}
