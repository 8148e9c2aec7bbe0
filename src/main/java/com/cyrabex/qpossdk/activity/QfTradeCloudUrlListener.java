/*
 * Click handler that opens callbackUrl in a viewing app when both platform and callbackUrl are
 * non-empty, then finishes the screen with its result.
 */
package com.cyrabex.qpossdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

final class QfTradeCloudUrlListener implements View.OnClickListener {
    final QfTradeCloudActivity activity;

    QfTradeCloudUrlListener(QfTradeCloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // If either value is null or empty, the launch is skipped, but finishWithResult still runs
        // in every case.
        if (!TextUtils.isEmpty(activity.platform)
                && !TextUtils.isEmpty(activity.callbackUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(activity.callbackUrl));

            activity.startActivity(intent);
        }
        activity.finishWithResult();
    }
}
