package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class CameraClickListener implements OnClickListener {
    final CertificateUploadActivity activity;

    CameraClickListener(CertificateUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The file name is photoName plus ".jpg", e.g. "id_front" becomes "id_front.jpg".
        activity.uploadCertificateFile(activity.photoName + ".jpg");
    }
}
