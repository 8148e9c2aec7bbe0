package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener that holds its activity; clicking it runs no code of its own.
 */
final class CertificateUploadThirdClickListener implements
	DialogInterface.OnClickListener {
	
	final CertificateUploadActivity activity;
	
    CertificateUploadThirdClickListener(CertificateUploadActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }

}
