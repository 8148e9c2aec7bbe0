/*
 * Collects up to 12 digits from on-screen buttons, shows one asterisk per digit and reports the
 * result through the listener. showKeyboard clears the previous entry, so a reused dialog starts
 * empty. OK dismisses the dialog before reporting. Cancel only notifies the listener, and
 * setCancelable(false) blocks the back key.
 */
package com.cyrabex.qpossdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyrabex.qpossdk.Res;

/**
 * 手机上的密码键盘：数字键输入，确定后交给OnPinInputListener
 */
public class PinInputDialog extends Dialog implements View.OnClickListener {
	/**
	 * ISO 9564格式0的密码块最多放12位
	 */
	private static final int MAX_PIN_LENGTH = 12;

	private OnPinInputListener listener;
	private TextView pinView;
	private StringBuilder pin = new StringBuilder();

	public PinInputDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These views are found through name strings, so the layout must define every name used
		// here. Otherwise findViewById returns null and setOnClickListener throws.
		setContentView(Res.layout(context, "cyrabex_pin_input_dialog"));
		setCancelable(false);
		pinView = (TextView) findViewById(Res.id(context, "tv_pin"));
		for (int i = 0; i <= 9; i++) {
			findViewById(Res.id(context, "btn_pin_" + i)).setOnClickListener(this);
		}
		findViewById(Res.id(context, "btn_pin_delete")).setOnClickListener(this);
		findViewById(Res.id(context, "btn_pin_cancel")).setOnClickListener(this);
		findViewById(Res.id(context, "btn_pin_ok")).setOnClickListener(this);
	}

	public void setOnPinInputListener(OnPinInputListener listener) {
		this.listener = listener;
	}

	/**
	 * 清空上次的输入并显示键盘
	 */
	public void showKeyboard() {
		pin.setLength(0);
		pinView.setText("");
		show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are compared against name lookups on every click. Any id other than cancel, ok or
		// delete is treated as a digit key.
		if (id == Res.id(getContext(), "btn_pin_cancel")) {
			// 关闭键盘由监听者决定
			if (listener != null) {
				listener.onCancel();
			}
			return;
		}
		if (id == Res.id(getContext(), "btn_pin_ok")) {
			// An empty entry is passed on as "". Nothing checks for a minimum length.
			dismiss();
			if (listener != null) {
				listener.onPasswordEntered(pin.toString());
			}
			return;
		}
		if (id == Res.id(getContext(), "btn_pin_delete")) {
			// Delete on an empty entry does nothing.
			if (pin.length() > 0) {
				pin.deleteCharAt(pin.length() - 1);
			}
		} else if (pin.length() < MAX_PIN_LENGTH) {
			// 数字键的文字就是数字
			pin.append(((Button) v).getText());
		}
		// The display is rebuilt from the length after every key, so 4 digits show "****".
		StringBuilder masked = new StringBuilder();
		for (int i = 0; i < pin.length(); i++) {
			masked.append('*');
		}
		pinView.setText(masked);
	}
}
