/*
 * Shows an error screen, stores itself in GlobalVar.activity, and holds the back key behind a
 * confirm dialog whose two buttons go to listener classes.
 */
package com.cyrabex.qpossdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.KeyEvent;

import com.cyrabex.qpossdk.ResourceUtils;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.utils.Logger;

public class MacErrorUpdateActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(ResourceUtils.getLayout(this,"cyrabex_mac_error_update_activity"));
        Logger.w("onCreate--MacErrorUpdateActivity");
        GlobalVar.activity = this;
        super.onCreate(savedInstanceState);

        // setFinishOnTouchOutside needs API 11; a tap outside the window does not close the
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The dialog cannot be cancelled, so only one of its two buttons leaves it.
            new AlertDialog.Builder(this)
                    .setTitle(ResourceUtils.getString(this,"tip"))
                    .setMessage(ResourceUtils.getString(this,"cancel_swipe_tip"))
                    .setPositiveButton(ResourceUtils.getString(this,"cancel_swipe"), new MacErrorConfirmListener(this))
                    .setNegativeButton(ResourceUtils.getString(this,"go_on_operate"), new MacErrorUpdateDismissListener(this))
                    .setCancelable(false)
                    .create()
                    .show();
        }
        // Every key is consumed here, so none reaches the default handling, including back.
        return true;
    }

}
