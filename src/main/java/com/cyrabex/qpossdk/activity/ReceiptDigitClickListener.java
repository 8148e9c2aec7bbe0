package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class ReceiptDigitClickListener
        implements OnClickListener {

    ReceiptDigitClickListener(ReceiptActivity activity,
                                      String paramString) {
        this.activity = activity;
        this.text = paramString;
    }

    /**
     * The light is hidden and the phone buzzes before the digit given at construction is inserted.
     */
    public final void onClick(View view) {
        this.activity.hideLight();
        ReceiptActivity.vibrate(this.activity);
        String text = this.text;
        ReceiptActivity.insertDigit(this.activity, text);
    }

    final ReceiptActivity activity;
    final String text;
}
