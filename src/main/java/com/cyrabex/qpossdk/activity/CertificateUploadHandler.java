/*
 * Turns message codes 21 to 28 into dialog changes on the CertificateUploadActivity received as
 * the object argument. Most codes call safeDismissDialog before showing a numbered dialog, so the
 * old dialog goes before the new one appears. Code 27 shows a progress dialog and 28 only
 * dismisses. Codes outside 21 to 28 fall through the switch with no effect.
 */
package com.cyrabex.qpossdk.activity;

import android.os.Message;

import com.cyrabex.qpossdk.base.WeakHandler;

final class CertificateUploadHandler extends WeakHandler {

    public CertificateUploadHandler(CertificateUploadActivity activity) {
        super(activity);
    }

    @Override
    public final void onMessage(Message msg, Object object) {
        CertificateUploadActivity activity = (CertificateUploadActivity) object;
        switch (msg.what) {
            case 21:
                activity.safeDismissDialog();
                activity.showDialog(2);
                break;

            // Code 22 skips safeDismissDialog, so a dialog already showing is not dismissed before
            // dialog 0 is shown.
            case 22:
                activity.showDialog(0);
                break;

            case 23:
                activity.safeDismissDialog();
                activity.showDialog(3);
                break;

            case 24:
                activity.safeDismissDialog();
                activity.showDialog(10);
                break;

            case 25:
                activity.safeDismissDialog();
                activity.showDialog(CertificateUploadActivity.DIALOG_SESSION_TIMEOUT);
                break;

            case 26:
                activity.safeDismissDialog();
                activity.showDialog(5);
                break;

            case 27:
                activity.showProgressDialog("\u4FDD\u5B58\u4FE1\u606F");
                break;

            case 28:
                activity.safeDismissDialog();
                break;
        }
    }
}
