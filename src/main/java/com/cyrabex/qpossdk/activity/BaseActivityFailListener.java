/*
 * Dialog button handler that fails the whole flow. On click it records a failure result with an
 * empty code and the text of the given string resource, closes all tracked activities, then
 * finishes its own activity.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Utils;

final class BaseActivityFailListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final int stringResId;

    BaseActivityFailListener(BaseActivity activity, int stringResId) {
        this.activity = activity;
        this.stringResId = stringResId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Utils.setResultFail(activity, "",
                activity.getString(stringResId));

        BaseApplication.app.closeAllActivity();
        activity.finish();
    }
}
