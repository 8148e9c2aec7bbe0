/*
 * Dialog button handler with an empty body, so a click has only the dialog's own default effect.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class PaintNoopListener implements DialogInterface.OnClickListener {
    final PaintActivity activity;

    PaintNoopListener(PaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
