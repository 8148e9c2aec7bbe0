/*
 * Shows the failure screen for a finished card trade, reading the trade from the shared
 * BaseApplication.tradeInfo and the response code and error text from the launching intent.
 * onCreate first fills the headline and tip texts, then picks the button row and labels by trade
 * type and response code, then records wrong-PIN failures through checkPwdErrorRecord. onClick
 * routes each button by the same type and code, and a repeated wrong-PIN failure opens the dialog
 * built in onCreateDialog instead of closing everything. onDestroy submits a disconnect task and
 * clears the shared trade, so the trade can only be read while the activity is alive.
 */
package com.cyrabex.qpossdk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FailedResultActivity extends BaseActivity implements OnClickListener {

    private LinearLayout paymentLayout;
    private LinearLayout repealLayout;
    private TextView resultText;
    private ImageView resultImage;
    /**
     * Type of the trade, read once in onCreate; both switches there and onClick branch on it.
     */
    private int tradeType;

    /**
     * Response code from the intent extra "respCode"; it may be null, so every comparison either
     * null-checks it or calls equals on the literal.
     */
    private String respCode;
    /**
     * Set only by checkPwdErrorRecord; when true, the first payment button shows the limit dialog
     * instead of closing all activities.
     */
    private boolean pwdErrorRepeated;
    private TextView tipsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("cyrabex_failed_result_activity"));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With no current trade there is nothing to show, so the activity finishes before any view
        // lookup and the rest of onCreate never runs.
        if (BaseApplication.tradeInfo == null) {
            this.finish();
            return;
        }
        // Resets the shared member-swipe-success flag whenever a failure screen is shown.
        BaseApplication.MEMBER_SWIPE_CARD_SUCCESS = false;
        paymentLayout = (LinearLayout) findViewById(id("payment_layout"));
        repealLayout = (LinearLayout) findViewById(id("repeal_layout"));
        // Both button rows start hidden; the second switch below reveals at most one of them.
        paymentLayout.setVisibility(View.GONE);
        repealLayout.setVisibility(View.GONE);

        resultText = (TextView) findViewById(id("tv_result"));
        resultImage = (ImageView) findViewById(id("iv_image"));
        tradeType = BaseApplication.tradeInfo.getType();
        tipsText = (TextView) findViewById(id("tv_tips"));

        respCode = getIntent().getStringExtra("respCode");
        resultImage.setImageResource(drawable("cyrabex_fail"));
        // This first pass sets only the headline and tip text; types outside the listed cases keep
        // the layout's defaults.
        switch (tradeType) {
            case 1:
            case 14:
                resultText.setText(getString(string("deal_result"), getString(string("deal_failure"))));
                findViewById(id("tv_import_advice")).setVisibility(View.VISIBLE);
                // For types 1 and 14 code "1123" shows a fixed tip string in place of any error
                // text the caller passed.
                if ("1123".equals(respCode)) {
                    tipsText.setText(getString(string("beyond_the_limits_tip")));
                } else {
                    if (getIntent().getStringExtra("errorInfo") != null) {
                        tipsText.setText(getIntent().getStringExtra("errorInfo"));
                    }
                }
                break;
            case 6:
                resultText.setText(getString(string("repeal_result"), getString(string("deal_failure"))));
                if (getIntent().getStringExtra("errorInfo") != null) {
                    tipsText.setText(getIntent().getStringExtra("errorInfo"));
                }
                break;
            case 10:
            case 11:
            case 12:
                resultText.setText(getString(string("deal_result"), getString(string("deal_failure"))));
                if (getIntent().getStringExtra("errorInfo") != null) {
                    tipsText.setText(getIntent().getStringExtra("errorInfo"));
                }
                // Of types 10 to 12, only type 10 reveals the import advice line.
                if (tradeType == 10) {
                    findViewById(id("tv_import_advice")).setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

        Logger.w("tradeType:" + tradeType);
        // Second pass picks the button row and labels; later settings override earlier ones, so
        // the response-code checks win over the type-based label.
        switch (tradeType) {
            case 1:
            case 10:
            case 11:
            case 12:
                paymentLayout.setVisibility(View.VISIBLE);
                findViewById(id("btn_payment_one")).setOnClickListener(this);

                if (tradeType != 1) {
                    ((Button) findViewById(id("btn_payment_one")))
                            .setText(getString(string("back")));
                }
                // Type 1 keeps the layout's label unless the trade was a member swipe, which
                // relabels it as back.
                if (tradeType == 1) {
                    if (BaseApplication.tradeInfo != null && BaseApplication.tradeInfo.isMemberSwip()) {
                        ((Button) findViewById(id("btn_payment_one")))
                                .setText(getString(string("back")));
                    }
                }

                // Example: type 1, member swipe, code "1123" ends with the first button labelled
                // with the dial string and the second, now visible, labelled back; without a
                // member swipe the second keeps its layout label.
                if (respCode != null && respCode.equals("1117")) {
                    ((Button) findViewById(id("btn_payment_one"))).setText(getString(string("relogin")));
                } else if (tradeType == 1 && respCode != null && respCode.equals("1123")) {
                    ((Button) findViewById(id("btn_payment_one")))
                            .setText(getString(string("dial_qf_phone")));
                    findViewById(id("payment_gap")).setVisibility(View.VISIBLE);
                    findViewById(id("btn_payment_two")).setVisibility(View.VISIBLE);
                    findViewById(id("btn_payment_two")).setOnClickListener(this);
                    if (BaseApplication.tradeInfo != null && BaseApplication.tradeInfo.isMemberSwip()) {
                        ((Button) findViewById(id("btn_payment_two")))
                                .setText(getString(string("back")));
                    }
                }
                break;
            case 6:
                repealLayout.setVisibility(View.VISIBLE);
                findViewById(id("btn_repeal_one")).setOnClickListener(this);
                // Code "1117" leaves a single relogin button by hiding the second one and its gap;
                // otherwise both buttons close all activities.
                if (respCode != null && respCode.equals("1117")) {
                    ((Button) findViewById(id("btn_repeal_one"))).setText(getString(string("relogin")));
                    findViewById(id("repeal_gap")).setVisibility(View.GONE);
                    findViewById(id("btn_repeal_two")).setVisibility(View.GONE);
                } else {
                    ((Button) findViewById(id("btn_repeal_one")))
                            .setText(getString(string("return_main")));
                    findViewById(id("btn_repeal_two")).setOnClickListener(this);
                }
                break;

            case 14:
                paymentLayout.setVisibility(View.VISIBLE);
                findViewById(id("btn_payment_one")).setOnClickListener(this);
                ((Button) findViewById(id("btn_payment_one")))
                        .setText(getString(string("back")));

                // Type 14 always starts with the back label and, unlike type 1, labels the second
                // button back whether or not it was a member swipe.
                if (respCode != null && respCode.equals("1117")) {
                    ((Button) findViewById(id("btn_payment_one"))).setText(getString(string("relogin")));
                } else if (respCode != null && respCode.equals("1123")) {
                    ((Button) findViewById(id("btn_payment_one")))
                            .setText(getString(string("dial_qf_phone")));
                    findViewById(id("payment_gap")).setVisibility(View.VISIBLE);
                    findViewById(id("btn_payment_two")).setVisibility(View.VISIBLE);
                    findViewById(id("btn_payment_two")).setOnClickListener(this);
                    ((Button) findViewById(id("btn_payment_two")))
                            .setText(getString(string("back")));
                }
                break;
            default:
                break;
        }

        // Runs after the buttons are set up; it only sets pwdErrorRepeated, which onClick reads
        // later.
        checkPwdErrorRecord();

        // Types 1 and 14 clear the stored trade info in dataEngine once the result is shown.
        if (tradeType == 1 || tradeType == 14) {
            BaseApplication.dataEngine.setTradeInfo("");
        }
    }

    // Tracks wrong-PIN failures per card for today; a second one on the same card triggers the limit dialog
    private void checkPwdErrorRecord() {
        try {
            // Only code "1055" is recorded; any other or a null code leaves the stored record
            // untouched.
            if (respCode == null || !respCode.equals("1055")) {
                return;
            }

            // The record is a date, a colon, then track digests joined by ";", for example D:h1;h2
            // after two failures on date D.
            String data = BaseApplication.data.getString("pwd_error_record", "");

            // Only a SHA-256 digest of the track data is stored, never the raw track.
            String trackData = digestTrackData(BaseApplication.tradeInfo.getTrackdata());
            String todayDate = Utils.getTodayDate();

            // With no record yet, a new one holding just this card is written; no flag is set on a
            // first failure.
            if (data == null || data.equals("")) {
                data = Utils.getTodayDate() + ":" + trackData;
                Logger.w("data:" + todayDate);

                BaseApplication.data.edit()
                        .putString("pwd_error_record", data)
                        .commit();
            } else {
                String[] datas = data.split(":");
                // A value that does not split into exactly two parts is left as it is and nothing
                // is flagged.
                if (datas == null || datas.length != 2) {
                    return;
                }

                String date = datas[0];

                // A record from another day is replaced by a fresh one for today, so matches never
                // carry across days.
                if (todayDate.equals(date)) {
                    String trackDatas = datas[1];
                    String[] trackDataStrings = trackDatas.split(";");

                    // Counts earlier entries for this card before the current one is appended.
                    int count = 0;
                    if (trackDataStrings != null && trackDataStrings.length > 0) {
                        for (int i = 0; i < trackDataStrings.length; i++) {
                            if (trackData.equals(trackDataStrings[i])) {
                                count++;
                            }
                        }
                    }

                    Logger.w("count:" + count);
                    // The flag is set only when exactly one earlier match exists: with today's
                    // record D:h1 and this card h1, count is 1, the flag is set and the record
                    // becomes D:h1;h1.
                    if (count == 1) {
                        pwdErrorRepeated = true;
                    }

                    // The current digest is appended whether or not it matched, so each failure
                    // today adds one entry.
                    data += ";" + trackData;

                    BaseApplication.data.edit()
                            .putString("pwd_error_record", data)
                            .commit();
                } else {
                    data = Utils.getTodayDate() + ":" + trackData;
                    Logger.w("data:" + todayDate);
                    BaseApplication.data.edit()
                            .putString("pwd_error_record", data)
                            .commit();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing digest algorithm or a null digest reaching equals in
            // the loop, is printed and swallowed, so the screen still shows.
            e.printStackTrace();
        }
    }

    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 bytes, 64 characters for the 32-byte hash, or
     * null when the track data is null.
     */
    private static String digestTrackData(String trackData) throws NoSuchAlgorithmException {
        if (trackData == null) {
            return null;
        }
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] hash = md.digest(trackData.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xff maps a negative byte into 0..255, so byte -1 prints as "ff" and
            // not as a sign-extended "ffffffff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The checks run in the same order as the labelling in onCreate, with "1117" first, so
        // each label leads to its matching action.
        if (id == id("btn_payment_one")) {
            if (respCode != null && respCode.equals("1117")) {
                BaseApplication.app.closeAllActivity();
            } else if ((tradeType == 1
                    || tradeType == 14)
                    && respCode != null && respCode.equals("1123")) {
                // ACTION_DIAL only opens the dialer with the number from the qf_phone string; the
                // user still places the call.
                Uri uri = Uri.parse("tel:"
                        + getString(string("qf_phone")));
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            } else if (respCode != null && respCode.equals("1055")) {
                // pwdErrorRepeated was set in onCreate, so the dialog appears only when this card
                // failed with the same code earlier today.
                if (pwdErrorRepeated) {
                    // showDialog(1) goes through onCreateDialog below, which builds the dialog for
                    // id 1.
                    showDialog(1);
                } else {
                    BaseApplication.app.closeAllActivity();
                }
            } else {
                BaseApplication.app.closeAllActivity();
            }

        } else if (id == id("btn_payment_two")) {
            BaseApplication.app.closeAllActivity();
        } else if (id == id("btn_repeal_one")) {
            BaseApplication.app.closeAllActivity();
        } else if (id == id("btn_repeal_two")) {
            BaseApplication.app.closeAllActivity();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        // Only id 1 is handled; any other id yields null.
        switch (id) {
            case 1:
                builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(getString(string("tip")))
                        .setMessage(getString(string("pwd_limit_tip")))
                        .setPositiveButton(getString(string("i_know_it")), new FailedResultDismissListener(this))
                        .create();
                break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is swallowed without calling super, so the default back handling is skipped and
            // the screen is left through its buttons.
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The disconnect task is submitted through AsyncTaskExecutors, then the shared trade is
        // dropped, so a result screen opened later without a new trade finishes at once.
        AsyncTaskExecutors.executeTask(new FailedResultDisconnectTask(this));
        BaseApplication.tradeInfo = null;
    }

}
