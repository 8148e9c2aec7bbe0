/*
 * Receives the outcome of sending the receipt. Both paths first dismiss the progress dialog and
 * show a long toast with the result text. Only success goes on to ReceiptActivity.skipReceipt, so
 * after a failure the activity stays as it was.
 */
package com.cyrabex.qpossdk.activity;

import android.os.Bundle;

import com.cyrabex.qpossdk.network.NormalHandler;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Toaster;

final class ReceiptSendCallback
        extends NormalHandler
{
    ReceiptSendCallback(ReceiptActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onFailedNoMessage() {
        Logger.e("ReceiptActivity","SendReceiptImpl onFailedNoMessage() ");
        this.activity.safeDismissDialog();
        Toaster.l(this.activity,this.activity
                .getString(this.activity.string("receipt_send_fail")));
    }

    @Override
    public final void onReturnOkDataOk(Bundle bundle) {
        Logger.e("ReceiptActivity","SendReceiptImpl onReturnOkDataOk bundle = "+bundle);
        this.activity.safeDismissDialog();
        Toaster.l(this.activity,this.activity
                .getString(this.activity.string("receipt_send_success")));
        ReceiptActivity.skipReceipt(this.activity);
    }

    final ReceiptActivity activity;
}
