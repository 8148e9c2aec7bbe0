/*
 * Shows the success screen for a finished trade, built from BaseApplication.tradeInfo and an
 * optional contact passed in the intent. onCreate marks the result as success, picks one of two
 * layouts by trade type, fills merchant, amount and headline, and wires the buttons. It then
 * starts the QR code request and, for member swipes, sends the receipt to the given contact. Both
 * requests go through volleyController, with listener classes that receive this activity or its
 * handler. onStop submits a disconnect runnable while GlobalVar.pos is set, and onDestroy clears
 * the shared trade.
 */
package com.cyrabex.qpossdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.cyrabex.qpossdk.apis.openapi.SendReceiptImpl;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.network.NormalStringRequest;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SuccessResultActivity extends BaseActivity implements OnClickListener {
    private LinearLayout paymentLayout;
    private LinearLayout repealLayout;
    private TextView resultText;
    private ImageView resultImage;
    private int tradeType;
    /**
     * Contact from the "contactString" intent extra; sendReceipt does nothing when it is null or
     * empty.
     */
    private String contactString;

    /**
     * Created before the tradeInfo check and handed to SendReceiptImpl, the listener for both
     * outcomes of the receipt request.
     */
    private SuccessResultHandler receiptHandler;

    private Button primaryButton;

    ImageView qrCodeImage;
    ImageView refreshImage;
    ProgressBar loadingBar;

    /**
     * Half the smaller screen dimension, set in onCreate.
     */
    int qrCodeSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("cyrabex_success_result2"));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        receiptHandler = new SuccessResultHandler(this);

        // The success result is set before the tradeInfo check, so it is reported even when the
        // activity finishes at once.
        Utils.setResultSuccess(SuccessResultActivity.this);
        Logger.w("setResult===>RESULT_TRADE_SUCCESS");

        if (BaseApplication.tradeInfo == null) {
            this.finish();
            return;
        }

        tradeType = BaseApplication.tradeInfo.getType();

        // Types 10 to 12 replace the first layout before any view lookup, so every findViewById
        // below reads from the layout now in place.
        if (tradeType == 10 ||
                tradeType == 11 ||
                tradeType == 12) {
            setContentView(layout("cyrabex_success_result"));
        }

        contactString = getIntent().getStringExtra("contactString");

        paymentLayout = (LinearLayout) findViewById(id("payment_layout"));
        repealLayout = (LinearLayout) findViewById(id("repeal_layout"));
        paymentLayout.setVisibility(View.GONE);
        repealLayout.setVisibility(View.GONE);

        resultText = (TextView) findViewById(id("tv_result"));
        resultImage = (ImageView) findViewById(id("iv_image"));
        primaryButton = (Button) findViewById(id("btn_payment_one"));


        int pixels[] = Utils.getScreenPixels(this);
        // Example: pixels 1080 and 1920 give a minimum of 1080, halved to 540.
        qrCodeSize = Math.min(pixels[0], pixels[1]);
        qrCodeSize /= 2;
        qrCodeImage = (ImageView) findViewById(id("iv_qr_code"));
        refreshImage = (ImageView) findViewById(id("iv_refresh"));
        loadingBar = (ProgressBar) findViewById(id("pb_loading"));

        if (tradeType == 10
                || tradeType == 11
                || tradeType == 12) {
            resultImage.setImageResource(drawable("cyrabex_success"));
        } else {
            resultImage.setImageResource(drawable("cyrabex_tick"));
        }

        String amount = BaseApplication.tradeInfo.getTxamt();
        String mchntnm = BaseApplication.tradeInfo.getMchntnm();
        // The merchant name falls back first to the channel user name, then to the logged-in
        // merchant name; blank or whitespace-only counts as missing.
        if (mchntnm == null || mchntnm.trim().equals("")) {
            mchntnm = BaseApplication.tradeInfo.getChnlusernm();
        }
        if (mchntnm == null || mchntnm.trim().equals("")) {
            mchntnm = BaseApplication.app.userInfo.getMerchantName();
        }

        ((TextView) findViewById(id("tv_merchant"))).setText(getString(string("result_merchant_name"), mchntnm));
        // Types 1, 10, 11, 12 and 14 show deal texts and type 6 shows repeal texts; other types
        // keep the layout's headline and amount.
        if (tradeType == 1
                || tradeType == 10
                || tradeType == 11
                || tradeType == 12
                || tradeType == 14) {
            resultText.setText(getString(string("deal_result"),
                    getString(string("deal_success"))));
            ((TextView) findViewById(id("tv_amount")))
                    .setText(getString(string("result_deal_amount"), Utils.getDotNumber(amount)));
        } else if (tradeType == 6) {
            resultText.setText(getString(string("repeal_result"),
                    getString(string("deal_success"))));
            ((TextView) findViewById(id("tv_amount")))
                    .setText(getString(string("result_repeal_amount"), Utils.getDotNumber(amount)));
        }

        switch (tradeType) {
            case 1:
                paymentLayout.setVisibility(View.VISIBLE);

                primaryButton.setOnClickListener(this);
                primaryButton.setText(getResources().getString(string("ok")));

                // Member swipes get a back button and no send-receipt entry; their receipt is sent
                // from onCreate below.
                if (BaseApplication.tradeInfo != null && BaseApplication.tradeInfo.isMemberSwip()) {
                    primaryButton.setText(getResources().getString(string("back")));
                } else {
                    findViewById(id("send_receipt_layout")).setVisibility(View.VISIBLE);
                    findViewById(id("split_view")).setVisibility(View.VISIBLE);
                    findViewById(id("btn_send_receipt")).setOnClickListener(this);
                }

                break;

            case 10:
            case 11:
            case 12:
                paymentLayout.setVisibility(View.VISIBLE);
                primaryButton.setOnClickListener(this);
                primaryButton.setText(getString(string("back")));
                break;

            case 14:
                paymentLayout.setVisibility(View.VISIBLE);
                primaryButton.setOnClickListener(this);
                primaryButton.setText(getString(string("client_recharge_card")));
                break;
            case 6:
                repealLayout.setVisibility(View.VISIBLE);
                findViewById(id("btn_repeal_one")).setOnClickListener(this);
                break;
            default:
                break;
        }

        // Called after the views above are found, because it toggles the refresh and loading
        // views.
        loadQrCode();

        // Member swipes send the receipt straight away; other type 1 trades use the send-receipt
        // button, which opens ReceiptActivity.
        if (BaseApplication.tradeInfo.isMemberSwip()) {
            sendReceipt();
        }


        try {
            // Elapsed IC trade time in milliseconds is converted by Utils.convertToSecond and
            // stored under "second" in a local map; a failed conversion leaves that entry out.
            if (tradeType == 1 && BaseApplication.tradeInfo != null
                    && BaseApplication.tradeInfo.isIcPayment()) {
                Logger.w("MobclickAgentT---" + "IC_TRADE_SUCCESS");
                GlobalVar.icTradeEndTime = System.currentTimeMillis() - GlobalVar.icTradeBeginTime;
                Map<String, String> map = new HashMap<String, String>();
                String secondValue = null;
                try {
                    secondValue = Utils.convertToSecond(GlobalVar.icTradeEndTime + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (secondValue != null) {
                    Logger.w("secondValue:" + secondValue);
                    map.put("second", secondValue);
                }


                // Both timestamps are zeroed once read.
                GlobalVar.icTradeEndTime = 0;
                GlobalVar.icTradeBeginTime = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Types 1 and 14 clear the stored trade info in dataEngine, as the failure screen also
        // does.
        if (tradeType == 1
                || tradeType == 14) {
            BaseApplication.dataEngine.setTradeInfo("");
        }
    }

    /**
     * Requests the QR content for the trade's syssn from ConstConfig.API_PREIX plus "qr?syssn=";
     * types 10 to 12 use the other layout and make no request. It needs tradeInfo still set, which
     * onDestroy clears.
     */
    final void loadQrCode() {
        if (tradeType == 10
                || tradeType == 11
                || tradeType == 12) {
            return;
        }

        // While the request is pending, the refresh icon is hidden and the progress bar shown.
        refreshImage.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        String syssn = BaseApplication.tradeInfo.getSyssn();
        String qrUrl = ConstConfig.API_PREIX + "qr?syssn=" + syssn;
        Logger.w("url1 =======》 :" + qrUrl);

        final StringRequest request = new StringRequest(qrUrl,
                new SuccessResultImageResponseListener(this),
                new SuccessResultErrorListener(this));

        volleyController.addToRequestQueue(request);
    }

    private void sendReceipt() {
        Logger.w("contactString:" + contactString);
        // Skipped for a null or empty contact; otherwise it POSTs syssn and contact to
        // ConstConfig.SEND_RECEIPT_API_URL, with one SendReceiptImpl as both the success and the
        // error listener.
        if (contactString != null && !contactString.equals("")) {

            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("syssn", BaseApplication.tradeInfo.getSyssn());
                params.put("contact", contactString);
                SendReceiptImpl listener = new SendReceiptImpl(receiptHandler);
                NormalStringRequest request = new NormalStringRequest(
                        Request.Method.POST,
                        params, ConstConfig.SEND_RECEIPT_API_URL, listener, listener);
                volleyController.addToRequestQueue(request);
            } catch (Exception e) {
                // Errors while building the request are printed and swallowed, so the success
                // screen still shows.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The primary and repeal buttons close every activity through the application, then finish
        // this one as well.
        if (v.getId() == id("btn_payment_one")) {
            BaseApplication.app.closeAllActivity();
            this.finish();
        } else if (v.getId() == id("btn_send_receipt")) {
            Intent intent = new Intent(this, ReceiptActivity.class);
            startActivity(intent);
        } else if (v.getId() == id("btn_repeal_one")) {
            BaseApplication.app.closeAllActivity();
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed without calling super, so only the buttons leave this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        // The disconnect is submitted only while a POS object is held, and before super.onStop
        // runs.
        if (GlobalVar.pos != null) {
            AsyncTaskExecutors.executeTask(new SuccessResultDisconnectRunnable(this));
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared trade once the screen is gone; loadQrCode and sendReceipt both read
        // it, so neither may run after this.
        BaseApplication.tradeInfo = null;
    }
}
