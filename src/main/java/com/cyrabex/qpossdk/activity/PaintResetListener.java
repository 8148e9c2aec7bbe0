/*
 * Dialog button handler whose only action is the signature screen's resetQPOS. Unlike the cancel
 * listener, it does not cancel the dialog itself.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class PaintResetListener implements DialogInterface.OnClickListener {
    final PaintActivity activity;

    PaintResetListener(PaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.resetQPOS();
    }
}
