/*
 * Dialog click listener for MacErrorUpdateActivity whose onClick body is empty, so a click runs no
 * code of its own.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class MacErrorUpdateDismissListener implements DialogInterface.OnClickListener {

    final MacErrorUpdateActivity activity;

    MacErrorUpdateDismissListener(MacErrorUpdateActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
