/*
 * Dialog button handler that reports a successful result, calls closeAllActivity, then finishes
 * the activity it was built with.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Utils;

final class ResultSuccessClickListener implements
        OnClickListener {
    final BaseActivity activity;

    ResultSuccessClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Utils.setResultSuccess(activity);
        BaseApplication.app.closeAllActivity();
        // This activity is finished here as well, after its success result has been set.
        activity.finish();
    }
}
