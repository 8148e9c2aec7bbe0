/*
 * Connects a skip button to ReceiptActivity. The click carries no data of its own, and the static
 * skipReceipt does all the work with the held activity.
 */
package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click handler that closes the receipt through ReceiptActivity.skipReceipt.
 */
final class ReceiptSkipClickListener
        implements OnClickListener
{
    ReceiptSkipClickListener(ReceiptActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        ReceiptActivity.skipReceipt(this.activity);
    }

    final ReceiptActivity activity;
}
