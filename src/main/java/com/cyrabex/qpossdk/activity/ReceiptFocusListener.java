/*
 * Shows the light when the view gains focus, but only while neither isSubmitting nor isConfirmed
 * is set. A running light animation therefore is not restarted by a focus change.
 */
package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnFocusChangeListener;

final class ReceiptFocusListener
        implements OnFocusChangeListener
{
    ReceiptFocusListener(ReceiptActivity activity)
    {
        this.activity = activity;
    }

    public final void onFocusChange(View view, boolean focused)
    {
        if ((focused) && (!this.activity.isSubmitting) && (!this.activity.isConfirmed))
        {
            this.activity.showLight();
            return;
        }
    }

    final ReceiptActivity activity;
}
