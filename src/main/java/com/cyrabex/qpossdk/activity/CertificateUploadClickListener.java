package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class CertificateUploadClickListener implements
        OnClickListener {
    final CertificateUploadActivity activity;

    CertificateUploadClickListener(CertificateUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forwards a click on the upload screen to CertificateUploadActivity.access$100.
        CertificateUploadActivity.access$100(activity);
    }
}
