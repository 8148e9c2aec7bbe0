/*
 * Dialog button handler that first cancels the dialog itself and then calls the signature screen's
 * resetQPOS.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class PaintCancelListener implements DialogInterface.OnClickListener {
    final PaintActivity activity;

    PaintCancelListener(PaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.resetQPOS();
    }
}
