/*
 * Collects a mobile number on an on-screen keypad and sends the current trade's receipt to it, or
 * lets the user skip. onCreate finishes at once when BaseApplication.tradeInfo is null. Otherwise
 * it wires the digit buttons, the delete key, the input field and the submit and skip buttons to
 * separate listener classes. The static helpers take the activity as an argument. sendReceipt
 * checks the network, an empty field and the number format before posting syssn and contact to
 * SEND_RECEIPT_API_URL, and skipReceipt closes the trade's screens.
 */
package com.cyrabex.qpossdk.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cyrabex.qpossdk.ResourceUtils;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.network.NormalStringRequest;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Toaster;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ReceiptActivity extends BaseActivity{
	EditText phoneInput;
	ImageView lightView;
	Animation lightFadeIn, lightFadeOut;
	String phoneNumber = "";
	boolean isConfirmed;
	/**
	 * Declared volatile, so a value written on one thread is seen by another. It is read in
	 * startBackgroundTask before ReceiptDeleteRunnable is queued through AsyncTaskExecutors.
	 */
	volatile boolean isSending;
	boolean isSubmitting;

	ReceiptInputHandler receiptHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayout(this, "cyrabex_v2_receipt_activity"));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The handler is created before the tradeInfo check, so it exists even when the activity
		// finishes at once.
		receiptHandler = new ReceiptInputHandler(this);
		// sendReceipt reads the syssn from tradeInfo, so without trade info the screen closes
		// before any view is wired.
		if (BaseApplication.tradeInfo == null) {
			finish();
			return;
		}
		// One Typeface instance is loaded from the Roboto_LightItalic.ttf asset and applied to all
		// ten digit buttons.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"Roboto_LightItalic.ttf");
		// keypad
		Button btn1 = (Button) findViewById(ResourceUtils.getId(this, "btn1"));
		btn1.setTypeface(tf);
		Button btn2 = (Button) findViewById(ResourceUtils.getId(this, "btn2"));
		btn2.setTypeface(tf);
		Button btn3 = (Button) findViewById(ResourceUtils.getId(this, "btn3"));
		btn3.setTypeface(tf);
		Button btn4 = (Button) findViewById(ResourceUtils.getId(this, "btn4"));
		btn4.setTypeface(tf);
		Button btn5 = (Button) findViewById(ResourceUtils.getId(this, "btn5"));
		btn5.setTypeface(tf);
		Button btn6 = (Button) findViewById(ResourceUtils.getId(this, "btn6"));
		btn6.setTypeface(tf);
		Button btn7 = (Button) findViewById(ResourceUtils.getId(this, "btn7"));
		btn7.setTypeface(tf);
		Button btn8 = (Button) findViewById(ResourceUtils.getId(this, "btn8"));
		btn8.setTypeface(tf);
		Button btn9 = (Button) findViewById(ResourceUtils.getId(this, "btn9"));
		btn9.setTypeface(tf);
		Button btn0 = (Button) findViewById(ResourceUtils.getId(this, "btn0"));
		btn0.setTypeface(tf);
		ImageButton delBtn = (ImageButton) findViewById(ResourceUtils.getId(this, "btnDel"));

		btn1.setOnClickListener(createDigitListener("1"));
		btn2.setOnClickListener(createDigitListener("2"));
		btn3.setOnClickListener(createDigitListener("3"));
		btn4.setOnClickListener(createDigitListener("4"));
		btn5.setOnClickListener(createDigitListener("5"));
		btn6.setOnClickListener(createDigitListener("6"));
		btn7.setOnClickListener(createDigitListener("7"));
		btn8.setOnClickListener(createDigitListener("8"));
		btn9.setOnClickListener(createDigitListener("9"));
		btn0.setOnClickListener(createDigitListener("0"));

		delBtn.setOnTouchListener(new ReceiptTouchListener(this));
		phoneInput = (EditText) findViewById(ResourceUtils.getId(this, "et_smsValue"));
		phoneInput.setCursorVisible(true);
		phoneInput.setLongClickable(false);
		phoneInput.setOnTouchListener(new ReceiptEditTouchListener(this,
				phoneInput));

		lightView = (ImageView) findViewById(ResourceUtils.getId(this, "iv_light"));

		phoneInput.setOnFocusChangeListener(new ReceiptFocusListener(this));

		// Focus goes to the main layout first, so the input field is not focused on entry unless a
		// stored phone number re-focuses it below.
		findViewById(ResourceUtils.getId(this, "layout_main")).requestFocus();

		Button confirmBtn = (Button) findViewById(ResourceUtils.getId(this, "btn_submit"));

		// When trade info already holds a phone number, it is prefilled and the cursor is placed
		// after its last character, for example at position 11 for an 11-digit number.
		if (BaseApplication.tradeInfo != null) {
			if (!TextUtils.isEmpty(BaseApplication.tradeInfo.getPhoneNum())) {
				phoneInput.requestFocus();
				phoneInput.setText(BaseApplication.tradeInfo.getPhoneNum());
				phoneInput.setSelection(BaseApplication.tradeInfo.getPhoneNum().length());
			}
		}
		confirmBtn.setOnClickListener(new ReceiptSubmitClickListener(this));
		findViewById(ResourceUtils.getId(this, "btn_ignore")).setOnClickListener(new ReceiptSkipClickListener(this));
	}

	/**
	 * Undoes showLight by stopping the animation before hiding the view and removing its
	 * background.
	 */
	protected final void hideLight() {
		lightView.clearAnimation();
		lightView.setVisibility(View.INVISIBLE);
		lightView.setBackgroundDrawable(null);
	}

	/**
	 * Loads new fade-in and fade-out animations on each call and starts only the fade-in. This
	 * method gives the fade-out its listener but does not start it.
	 */
	protected final void showLight() {
		findViewById(ResourceUtils.getId(this, "iv_light")).setVisibility(View.VISIBLE);
		lightFadeIn = AnimationUtils.loadAnimation(this,
				ResourceUtils.getAnim(this, "cyrabex_alpha_input"));
		lightFadeOut = AnimationUtils.loadAnimation(this,
				ResourceUtils.getAnim(this, "cyrabex_alpha_input_end"));
		
		lightFadeIn.setAnimationListener(new ReceiptFadeInAnimationListener(this));
		lightFadeOut.setAnimationListener(new ReceiptLightAnimationListener(this));

		lightView.startAnimation(lightFadeIn);
	}

	/**
	 * Both branches defer to the base class, so dialog 1, shown by sendReceipt when there is no
	 * network, is built by BaseActivity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = super.onCreateDialog(id);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private View.OnClickListener createDigitListener(final String digit) {
		return new ReceiptDigitClickListener(this, digit);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	/**
	 * The pattern {10, 30} waits 10 ms and then vibrates for 30 ms. Repeat index -1 plays it once.
	 */
	static void vibrate(ReceiptActivity activity) {
		((Vibrator) activity.getSystemService(VIBRATOR_SERVICE)).vibrate(new long[]{10L, 30L}, -1);
	}

	/**
	 * Does nothing unless the delete key is held down.
	 */
	static void startBackgroundTask(ReceiptActivity activity) {
		if (activity.isSending) {
			AsyncTaskExecutors.executeTask(new ReceiptDeleteRunnable(activity));
		}
	}

	static void sendReceipt(ReceiptActivity activity) {
		// The checks run in order: network, empty input, then number format. Each failure gives
		// its own feedback and returns before any request is built.
		if (!Utils.isCanConnectionNetWork(activity)) {
			activity.showDialog(1);
			return;
		}
		// The number is read again from the field and trimmed, so spaces around it never reach the
		// format check.
		activity.phoneNumber = activity.phoneInput.getText().toString().trim();
		if (activity.phoneNumber.equals("")) {
			Utils.shake(activity, activity.phoneInput);
			return;
		}
		// mobile number: starts with 1, then 3/4/5/7/8, then 9 digits
		if (!Pattern.compile("^1[34578]\\d{9}").matcher(activity.phoneNumber).matches()) {
			// matches() requires the whole string to fit, so a 12-digit number, or one starting
			// with 16, is rejected here with this toast.
			Toaster.l(activity, activity.getString(ResourceUtils.getString(activity, "wrong_mobile_num")));
			return;
		}
		Logger.w("smsString:" + activity.phoneNumber);
		if (activity.phoneNumber != null && !activity.phoneNumber.equals("")) {
			try {
				activity.showProgressDialog(activity.getString(ResourceUtils.getString(activity, "process_send_tip")));
				Map<String, String> params = new HashMap<String, String>();
				params.put("syssn", BaseApplication.tradeInfo.getSyssn());
				params.put("contact", activity.phoneNumber);
				// The progress dialog is already showing when the request is queued. One
				// ReceiptHandler wrapping ReceiptSendCallback is passed as both the success and
				// the error listener.
				ReceiptHandler listener = new ReceiptHandler(activity, new ReceiptSendCallback(activity));
				NormalStringRequest req = new NormalStringRequest(1, params,
						ConstConfig.SEND_RECEIPT_API_URL, listener, listener);
				activity.volleyController.addToRequestQueue(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static void skipReceipt(ReceiptActivity activity) {
		BaseApplication.app.closeAllActivity();
		activity.finish();
	}

	/**
	 * Inserts at the cursor when it lies inside the text and appends otherwise, then copies the
	 * whole text back into phoneNumber. Example: with text 1380, cursor 2 and digit 5 the result
	 * is 13580; with the cursor at 4 (the end), 5 is appended, giving 13805.
	 */
	static void insertDigit(ReceiptActivity activity, String digit) {
		if (activity.phoneNumber == null) {
			activity.phoneNumber = "";
		}
		int selectionStart = activity.phoneInput.getSelectionStart();
		Editable editable = activity.phoneInput.getEditableText();
		if (selectionStart >= 0 && selectionStart < editable.length()) {
			editable.insert(selectionStart, digit);
		} else {
			editable.append(digit);
		}
		activity.phoneNumber = editable.toString();
	}

	/**
	 * Posts empty message 1 to receiptHandler; ReceiptInputHandler decides what it does.
	 */
	static void sendInputMessage(ReceiptActivity activity) {
		activity.receiptHandler.sendEmptyMessage(1);
	}
}
