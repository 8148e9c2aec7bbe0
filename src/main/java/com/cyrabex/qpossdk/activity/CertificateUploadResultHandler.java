/*
 * Reacts to the outcome message of a certificate upload. Each message first calls
 * clearUploading(activity, false) and dismisses the open dialog. Then msg.what chooses the dialog
 * to show; codes with no case, such as 5 or 7, get dialog 10.
 */
package com.cyrabex.qpossdk.activity;

import android.os.Bundle;
import android.os.Message;

import com.cyrabex.qpossdk.base.WeakHandler;

final class CertificateUploadResultHandler extends WeakHandler {

    public CertificateUploadResultHandler(CertificateUploadActivity activity) {
        super(activity);
    }

    @Override
    public final void onMessage(Message msg, Object object) {
        CertificateUploadActivity activity = (CertificateUploadActivity) object;
        Bundle data = msg.getData();
        CertificateUploadActivity.clearUploading(activity, false);
        activity.safeDismissDialog();
        switch (msg.what) {
            case 1:
                if (data != null) {
                    activity.showDialog(99);
                    break;
                }
                break;

            case 2:
                activity.showDialog(2);
                break;

            case 3:
                activity.showDialog(5);
                break;

            case 4:
                // Only HTTP status 401, 404 or 500 under http_error shows dialog 10. Other values,
                // including 0 when the key is absent, leave no dialog showing.
                switch (data.getInt("http_error")) {
                    case 401:
                    case 404:
                    case 500:
                        activity.showDialog(10);
                        break;
                    default:
                        break;
                }
                break;

            // Code 6 stops after the cleanup done above the switch.
            case 6:
                break;

            case 8:
                activity.showDialog(5);
                break;

            default:
                activity.showDialog(10);
                break;
        }
    }
}
