/*
 * Same failure path as the resource-based listener, but it takes a ready message string. On any
 * button click it sets a failure with an empty code, closes all tracked activities and finishes
 * this activity.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Utils;

final class BaseActivityMessageListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final String message;

    BaseActivityMessageListener(BaseActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Utils.setResultFail(activity, "", message);
        BaseApplication.app.closeAllActivity();
        activity.finish();
    }
}
