/*
 * Connects a submit button to ReceiptActivity. The click passes only the held activity to the
 * static sendReceipt, which does the sending.
 */
package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click handler that submits the receipt through ReceiptActivity.sendReceipt.
 */
final class ReceiptSubmitClickListener
        implements OnClickListener
{
    ReceiptSubmitClickListener(ReceiptActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        ReceiptActivity.sendReceipt(this.activity);
    }

    final ReceiptActivity activity;
}
