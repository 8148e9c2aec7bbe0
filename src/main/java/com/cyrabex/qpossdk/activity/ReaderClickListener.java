package com.cyrabex.qpossdk.activity;

import android.view.View;

final class ReaderClickListener implements View.OnClickListener {
    final ReaderActivity activity;

    ReaderClickListener(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        // Every click on the bound view goes to onBackAction unchanged.
        activity.onBackAction();
    }
}
