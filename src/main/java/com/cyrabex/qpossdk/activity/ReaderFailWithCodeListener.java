/*
 * Dialog button handler that records a failure with the fixed code "1117" and the message given at
 * construction, then closes all tracked activities.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Utils;

final class ReaderFailWithCodeListener implements
        DialogInterface.OnClickListener {
    final ReaderActivity activity;
    final String message;

    ReaderFailWithCodeListener(ReaderActivity activity,
            String message) {
        this.activity = activity;
        this.message = message;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Among the failure listeners in this package, only this one passes a non-empty code;
        // every other one passes "".
        Utils.setResultFail(activity, "1117", this.message);
        BaseApplication.app.closeAllActivity();
    }
}
