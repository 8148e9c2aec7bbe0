package com.cyrabex.qpossdk.activity;

import android.view.View;

import com.cyrabex.qpossdk.base.BaseApplication;

final class SubmitClickListener implements View.OnClickListener {

    final ConfirmSignActivity activity;

    SubmitClickListener(ConfirmSignActivity activity) {
        this.activity = activity;
    }

    /**
     * The signing screen under this one submits the signature, then this screen closes.
     */
    public final void onClick(View v) {
        ((PaintActivity) BaseApplication.app.getActivity(PaintActivity.class.getName())).submitSignature();
        activity.finish();
    }
}
