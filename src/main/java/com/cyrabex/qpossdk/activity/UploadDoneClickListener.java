/*
 * Dialog button handler that closes the dialog and finishes the certificate upload screen,
 * reporting result code 11 with a success extra set to true.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

final class UploadDoneClickListener implements
        OnClickListener {
    final CertificateUploadActivity activity;

    UploadDoneClickListener(CertificateUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("success", true);
        // The result is set before finish so the calling screen receives code 11 and the extra.
        activity.setResult(11, intent);
        activity.finish();
    }
}
