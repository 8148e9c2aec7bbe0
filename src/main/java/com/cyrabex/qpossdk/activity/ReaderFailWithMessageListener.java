/*
 * Dialog button handler that records a failure with an empty code and the message passed in, then
 * closes all tracked activities. It differs from the coded listener only in the code.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Utils;

final class ReaderFailWithMessageListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;
    final String message;

    ReaderFailWithMessageListener(ReaderActivity activity,
                                final String message) {
        this.activity = activity;
        this.message = message;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Utils.setResultFail(activity, "", message);
        BaseApplication.app.closeAllActivity();
    }
}
