/*
 * Dialog button handler that records a failure with an empty code and the "error_get_pin_error"
 * text, resolved by name through the screen's string helper, then closes all tracked activities.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Utils;

final class ReaderPinErrorListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    ReaderPinErrorListener(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Utils.setResultFail(activity, "", activity
                .getString(activity.string("error_get_pin_error")));

        BaseApplication.app.closeAllActivity();
    }
}
