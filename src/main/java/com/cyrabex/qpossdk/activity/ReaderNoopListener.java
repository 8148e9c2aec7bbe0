package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler for the reader screen with an empty body, so a click has only the dialog's
 * default effect.
 */
final class ReaderNoopListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderNoopListener(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
