/*
 * Handles the picture-source dialog on the certificate preview screen. Without mounted external
 * storage it shows a toast and closes the dialog. Otherwise index 0 opens the camera and any other
 * index reads the media gallery, and then the dialog is dismissed.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

import com.cyrabex.qpossdk.base.AppConstants;

final class PreviewDialogListener implements
        OnClickListener {
    final CertificatePreviewActivity activity;

    PreviewDialogListener(CertificatePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 判断是否有SD卡
        if (!AppConstants.isExternalStorageMounted()) {
            Toast.makeText(activity, "未找到存储设备,暂时不能拍照、选择图片。",
                    Toast.LENGTH_LONG).show();
            dialog.dismiss();
            return;
        }
        // Item 0 starts the camera; any other index picks from the gallery.
        if (which == 0) {
            // The index passed through here is always 0.
            CertificatePreviewActivity.captureSystemCamera(activity, which);
        } else {
            activity.getMediaDatabase();
        }
        dialog.dismiss();
    }
}
