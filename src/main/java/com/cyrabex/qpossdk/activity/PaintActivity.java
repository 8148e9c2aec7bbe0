/*
 * Runs a full-screen signature capture screen with a SignaturePad placed below the title bar. It
 * shows the trade amount and merchant name from BaseApplication. The clear and next buttons use
 * touch listeners. submitSignature starts SignatureSaver once, showConfirmSign opens
 * ConfirmSignActivity with the pad's bitmap bytes, and resetQPOS cancels the trade. The static
 * BaseApplication.isBackReSign flag is cleared in onCreate; when it is set again, onResume wipes
 * the pad.
 */
package com.cyrabex.qpossdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrabex.qpossdk.ResourceUtils;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;
import com.cyrabex.qpossdk.view.SignaturePad;

public class PaintActivity extends BaseActivity {
    private Button clearButton;
    private Button nextButton;

    PaintMessageHandler signTouchHandler;
    boolean destroyed;

    SignaturePad signView;
    boolean submitted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(ResourceUtils.getLayout(this, "cyrabex_v2_paint"));

        signTouchHandler = new PaintMessageHandler(this);
        BaseApplication.isBackReSign = false;

        ImageView imageView = (ImageView) findViewById(ResourceUtils.getId(this, "iv_sign_tip"));

        LinearLayout titleLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "title"));
        // measure(0, 0) passes an unspecified spec, so the title's height is known before the
        // first layout pass.
        titleLayout.measure(0, 0);
        // The pad is shifted below the title plus a 26dp margin. At density 2.0 with a 48px title,
        // offsetY is 48 + 52 = 100 and offsetX is 44.
        int offsetY = titleLayout.getMeasuredHeight() + dpToPx(this, 26.0F);
        int offsetX = dpToPx(this, 22.0F);
        signView = new SignaturePad(this, offsetX, offsetY, imageView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ((FrameLayout) findViewById(ResourceUtils.getId(this, "paint_container"))).addView(signView, layoutParams);

        String amount = null;
        if (BaseApplication.tradeInfo != null) {
            amount = Utils.getDotNumber(BaseApplication.tradeInfo.getTxamt());
        }
        ((TextView) findViewById(ResourceUtils.getId(this, "tv_amount"))).setText("\uffe5" + amount);
        ((TextView) findViewById(ResourceUtils.getId(this, "tv_recipient"))).setText(BaseApplication.app.userInfo.getMerchantName());

        nextButton = (Button) findViewById(ResourceUtils.getId(this, "next_btn"));
        clearButton = (Button) findViewById(ResourceUtils.getId(this, "clear_btn"));

        clearButton.setOnTouchListener(new PaintTouchListener(this));
        nextButton.setOnTouchListener(new NextTouchListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is consumed once, so the pad is cleared only on the first resume after it was
        // set.
        if (BaseApplication.isBackReSign) {
            signView.clearPaintPad();
            BaseApplication.isBackReSign = false;
        }
    }

    private static int dpToPx(Context context, float dp) {
        // Adds 0.5 before the int cast to round to the nearest pixel, e.g. 26dp at density 2.75
        // gives 71.5 + 0.5, which becomes 72.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public final void clearSignature() {
        if (signView != null) {
            signView.reset();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        clearSignature();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 gives the confirm-sign tip with a single OK button and id 2 gives the cancel-trade
        // prompt; 0 and every other id give null.
        if (id == 0) {
            return null;
        }
        if (id == 1) {
            return new AlertDialog.Builder(this).setTitle(ResourceUtils.getString(this, "tip"))
                    .setMessage(ResourceUtils.getString(this, "confirm_sign_tip"))
                    .setPositiveButton(ResourceUtils.getString(this, "ok"), new PaintCancelListener(this))
                    .create();
        } else if (id != 2) {
            return null;
        } else {
            return new AlertDialog.Builder(this).setTitle(ResourceUtils.getString(this, "tip"))
                    .setMessage(getString(ResourceUtils.getString(this, "cancel_trade_tip")))
                    .setPositiveButton(ResourceUtils.getString(this, "cancel_swipe"), new PaintResetListener(this))
                    .setNegativeButton(ResourceUtils.getString(this, "go_on_operate"), new PaintNoopListener(this))
                    .create();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens the cancel-trade dialog (id 2) and returns false; every other key returns
            // true and is swallowed.
            showDialog(2);
            return false;
        }
        return true;
    }

    // Runs the submit task only once
    void submitSignature() {
        // submitted is never cleared in this class, so later taps on the same instance do nothing.
        if (!submitted) {
            submitted = true;
            AsyncTaskExecutors.executeTask(new SignatureSaver(this));
        }
    }

    void showConfirmSign() {
        Intent intent = new Intent(this, ConfirmSignActivity.class);
        // ConfirmSignActivity decodes these bytes with BitmapFactory, so they must be an encoded
        // image.
        intent.putExtra("signData", signView.getBitmap(this));
        startActivity(intent);
    }

    void resetQPOS() {
        // The trade is cleared whether or not a POS service exists.
        BaseApplication.tradeInfo = null;
        // The user-cancel result is set first, so the host's callback, fired when the trade ends,
        // hears it.
        Utils.setResultCancel(this, getString(string("error_user_cancel")));
        // With no POS service, only the trade and the cancel result are set, and the open
        // activities stay.
        if (GlobalVar.pos != null) {
            Logger.w("resetQPOS");
            // isReset is raised before the disconnect task is queued.
            GlobalVar.isReset = true;
            // The Bluetooth disconnect runs on an executor so the click handler does not wait for
            // it.
            AsyncTaskExecutors.executeTask(new ResetDisconnectTask(this));
            BaseApplication.app.closeAllActivity();
        }
    }
}
