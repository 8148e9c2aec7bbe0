/*
 * Dialog click listener on the certificate upload screen that calls
 * BaseApplication.app.closeAllActivity().
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

import com.cyrabex.qpossdk.base.BaseApplication;

/**
 * Ends the current trade when the dialog button is clicked.
 */
final class CertificateUploadCancelListener implements DialogInterface.OnClickListener {

    final CertificateUploadActivity activity;

    CertificateUploadCancelListener(CertificateUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog and which arguments are not read, so every button wired to this listener has
        // the same effect.
        BaseApplication.app.closeAllActivity();
    }
}
