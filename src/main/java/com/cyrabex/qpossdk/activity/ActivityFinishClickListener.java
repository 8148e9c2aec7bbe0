/*
 * Click listener that finishes the BaseActivity passed to its constructor on any click, without
 * looking at the clicked view.
 */
package com.cyrabex.qpossdk.activity;

import android.view.View;

final class ActivityFinishClickListener implements View.OnClickListener {

    final BaseActivity activity;

    ActivityFinishClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
