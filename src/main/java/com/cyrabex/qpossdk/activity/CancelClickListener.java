/*
 * Dialog button handler on a trade screen that ends the SDK flow as a user cancel.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Utils;

final class CancelClickListener implements
        OnClickListener {
    final BaseQfTradeActivity activity;

    CancelClickListener(BaseQfTradeActivity activity) {
        this.activity = activity;
    }

    /**
     * Reports a user cancel with the error_user_cancel text, then ends the SDK.
     */
    public void onClick(DialogInterface dialog, int which) {
        // The result is set before closeAllActivity runs, since a result set after an activity has
        // finished does not reach its caller.
        Utils.setResultCancel(activity, activity.getString(activity.string("error_user_cancel")));
        BaseApplication.app.closeAllActivity();
    }
}
