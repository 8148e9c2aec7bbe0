/*
 * Dialog button handler for the unknown-result screen. It opens the dialer on the number from the
 * qf_phone string resource, then calls closeAllActivity and clears the shared trade info.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;

import com.cyrabex.qpossdk.base.BaseApplication;

final class CallServiceClickListener implements
        OnClickListener {
    final UnkonwResultActivity activity;

    CallServiceClickListener(UnkonwResultActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("tel:" + activity.getString(activity.string("qf_phone")));
        // ACTION_DIAL only fills in the number, and the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        activity.startActivity(intent);
        BaseApplication.app.closeAllActivity();
        BaseApplication.tradeInfo = null;
    }
}
