/*
 * Dialog click listener that keeps a reference to a CertificateUploadActivity; its onClick runs no
 * code for any button.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;

final class CertificateUploadOkListener implements DialogInterface.OnClickListener {

	final CertificateUploadActivity activity;

	CertificateUploadOkListener(CertificateUploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
