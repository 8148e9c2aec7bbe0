package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

import com.cyrabex.qpossdk.base.AppConstants;

final class UploadDialogListener implements
        OnClickListener {
    final CertificateUploadActivity activity;

    UploadDialogListener(CertificateUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 判断是否有SD卡
        if (!AppConstants.isExternalStorageMounted()) {
            Toast.makeText(activity, "未找到存储设备,暂时不能拍照、选择图片。",
                    Toast.LENGTH_LONG).show();
            // On both paths this closes the stored activity.pickerDialog, not the dialog argument.
            activity.pickerDialog.dismiss();
            return;
        }
        // Item 0 starts the camera; any other index picks from the gallery.
        if (which == 0) {
            CertificateUploadActivity.captureSystemCamera(activity, which);
        } else {
            activity.getMediaDatabase();
        }
        activity.pickerDialog.dismiss();
    }
}
