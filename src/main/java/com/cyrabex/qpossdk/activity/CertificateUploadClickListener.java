/*
 * Forwards a view click on the certificate upload screen to that activity's static picker helper,
 * passing the activity this listener was built with.
 */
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
        // Opens the gallery/camera chooser of the upload screen.
        CertificateUploadActivity.showPicturePicker(activity);
    }
}
