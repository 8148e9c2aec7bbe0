package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class ReceiptSendClickListener
        implements OnClickListener {

    ReceiptSendClickListener(ReceiptActivity activity,
                                      String paramString) {
        this.activity = activity;
        this.text = paramString;
    }

    /**
     * The light is hidden and reset before the receipt is sent to the text given at construction.
     */
    public final void onClick(View view) {
        this.activity.hideLight();
        ReceiptActivity.resetLight(this.activity);
        String text = this.text;
        ReceiptActivity.sendReceiptTo(this.activity, text);
    }

    final ReceiptActivity activity;
    final String text;
}
