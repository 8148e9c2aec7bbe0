package com.cyrabex.qpossdk.activity;

import android.os.Bundle;

import com.cyrabex.qpossdk.callback.ResponseCallback;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Toaster;

/**
 * Result of sending a receipt. Either outcome dismisses the progress and shows a toast; only
 * success also closes the receipt.
 */
final class ReceiptSendCallback
        extends ResponseCallback
{
    ReceiptSendCallback(ReceiptActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onFailed() {
        Logger.e("ReceiptActivity","SendReceiptImpl onFailedNoMessage() ");
        this.activity.dismissProgress();
        Toaster.l(this.activity,this.activity
                .getString(this.activity.getResId("receipt_send_fail")));
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        Logger.e("ReceiptActivity","SendReceiptImpl onReturnOkDataOk bundle = "+bundle);
        this.activity.dismissProgress();
        Toaster.l(this.activity,this.activity
                .getString(this.activity.getResId("receipt_send_success")));
        ReceiptActivity.closeReceipt(this.activity);
    }

    final ReceiptActivity activity;
}
