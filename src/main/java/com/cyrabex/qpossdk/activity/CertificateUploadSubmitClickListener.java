/*
 * Submit button handler for the certificate upload screen that starts the upload of the current
 * photo file.
 */
package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class CertificateUploadSubmitClickListener implements OnClickListener {
    final CertificateUploadActivity activity;

    CertificateUploadSubmitClickListener(CertificateUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // photoName is read at click time, so "abc" uploads "abc.jpg".
        activity.uploadCertificateFile(activity.photoName + ".jpg");
    }
}
