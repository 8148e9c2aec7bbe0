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
            // On both paths this closes the stored activity.dialog, not the dialog argument.
            activity.dialog.dismiss();
            return;
        }
        // Item 0 runs access$400; any other index picks from the gallery.
        if (which == 0) {
            CertificateUploadActivity.access$400(activity);
        } else {
            activity.pickFromGallery();
        }
        activity.dialog.dismiss();
    }
}
