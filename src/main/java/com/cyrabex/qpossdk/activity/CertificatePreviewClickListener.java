package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class CertificatePreviewClickListener implements
        OnClickListener {
    final CertificatePreviewActivity activity;

    CertificatePreviewClickListener(CertificatePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forwards a click on the preview screen to CertificatePreviewActivity.access$000.
        CertificatePreviewActivity.access$000(activity);
    }
}
