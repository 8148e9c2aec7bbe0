/*
 * Dialog button handler on the certificate upload screen that opens the system wireless settings
 * page. It neither dismisses the dialog nor finishes the activity.
 */
package com.cyrabex.qpossdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.provider.Settings;

final class SettingsClickListener implements
        OnClickListener {
    final CertificateUploadActivity activity;

    SettingsClickListener(CertificateUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        activity.startActivity(intent);
    }
}
