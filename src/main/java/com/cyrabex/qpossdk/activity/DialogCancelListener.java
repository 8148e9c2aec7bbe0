/*
 * Dialog button handler that abandons the whole flow. It passes the activity and message to
 * Utils.setResultCancel, closes every activity the application tracks, then finishes its own
 * activity.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Utils;

    final class DialogCancelListener implements OnClickListener
    {
        DialogCancelListener(BaseActivity activity, final String message)
        {
            this.activity = activity;
            this.message = message;
        }

        public final void onClick(DialogInterface dialog, int which)
        {
            Utils.setResultCancel(this.activity,message);
            BaseApplication.app.closeAllActivity();
            this.activity.finish();
        }

        final BaseActivity activity;
        final String message;
    }
