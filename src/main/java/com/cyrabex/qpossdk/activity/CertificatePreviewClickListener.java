/*
 * Forwards a view click on the certificate preview screen to that activity's static picker helper,
 * passing the activity this listener was built with.
 */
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
        // Opens the gallery/camera chooser of the preview screen.
        CertificatePreviewActivity.showPicturePicker(activity);
    }
}
