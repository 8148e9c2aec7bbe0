/*
 * Runs the payment screen for one trade. onCreate checks the shared trade info, hands
 * GlobalVar.listener this activity's TradeProcessHandler and context, picks a loading message by
 * trade type, queues handler message 1 and launches TradeProcessTask. Later callbacks report the
 * outcome. dealPaymentSuccess and dealPaymentFail record it in BaseApplication.transactionResult.
 * A failure may first start a reversal through TradeProcessRetryTask, and dealReversal restarts
 * the countdown for it. showResult opens the success, failed or unknown screen and closes this
 * one.
 */
package com.cyrabex.qpossdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.base.TransactionResult;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

public class TradeProcessActivity extends BaseActivity {

	private String loadingText;

	TextView statusView;

	TextView timeView;

	/**
	 * Gateway reply read by showResult to build the failure screen, with respCode as the code and
	 * resperr as the message.
	 */
	HashMap responseMap;

	int tradeType;

	/**
	 * Checked by dealPaymentFail only after the reversal branch, so a reversal request takes
	 * precedence over it.
	 */
	boolean paymentUnknown = false;

	long startTime = 0;

	public static final Object lock = new Object();

	/**
	 * Remaining time for this screen, loaded from onlineTimeOut at start and from offlineTimeOut
	 * times REVERSAL_TIMES during a reversal.
	 */
	int countdown;

	TradeProcessHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(layout("cyrabex_v2_trade_process"));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		handler = new TradeProcessHandler(this);

		// Without trade info the activity closes, and tradeType then stays 0, which matches no
		// case below, so loadingText stays null.
		if (BaseApplication.tradeInfo == null)
			finish();
		else
		{
			GlobalVar.listener.setHandler(handler);
			GlobalVar.listener.setContext(this);

			tradeType = BaseApplication.tradeInfo.getType();
			statusView = (TextView) findViewById(id("tv_reader_status"));
			timeView = (TextView) findViewById(id("tv_time"));

		}

		// Types 1, 10, 11, 12 and 14 share the trade message, 4 uses the refund text and 6 the
		// repeal text; any other type leaves loadingText null.
		switch (tradeType)
		{
			case 1:
			case 10:
			case 11:
			case 12:
			case 14:
				loadingText = getString(string("trade_loading"));
				break;
			case 4:
				loadingText = getString(string("refund_loading"));
				break;
			case 6:
				loadingText = getString(string("repeal_loading"));
				break;
		}

		if (BaseApplication.tradeInfo == null)
			finish();
		else
		{
			countdown = BaseApplication.onlineTimeOut;
			statusView.setText(loadingText);
			// Message 1 is queued before the task starts; showResult and dealReversal remove any
			// pending copy before acting.
			handler.sendEmptyMessage(1);
			AsyncTaskExecutors.executeTask(new TradeProcessTask(this));
		}
	}

	final void showResult(int result)
	{
		handler.removeMessages(1);
		Intent intent = new Intent();
		intent.putExtra("contactString", "");
		switch (result)
		{
			case 0:
				intent.setClass(this, SuccessResultActivity.class);
				break;
			case 1:
				intent.setClass(this, FailedResultActivity.class);
				String errorInfo = "";
				String respCode = "";
				// Without respCode the network message is used; with it, a nonempty resperr takes
				// precedence over the text looked up for the code.
				if (responseMap.get("respCode") != null)
				{
					respCode = (String) responseMap.get("respCode");
					if (responseMap.get("resperr") != null
							&& !responseMap.get("resperr").equals(""))
						errorInfo = (String) responseMap.get("resperr");
					else
						errorInfo = BaseApplication.app.getErroInfo(respCode);
				}
				else
				{
					errorInfo = getString(string("not_good_network"));
				}
				// A nonblank error text on transactionResult overrides the gateway message with
				// the reversal text and clears the code.
				if (BaseApplication.transactionResult != null && BaseApplication.transactionResult.getErrorInfo() != null && !BaseApplication.transactionResult.getErrorInfo().trim().equals(""))
				{
					errorInfo = getString(string("trade_reversal"));
					respCode = "";
				}
				intent.putExtra("errorInfo", errorInfo);
				intent.putExtra("respCode", respCode);
				Utils.setResultFail(TradeProcessActivity.this, respCode, errorInfo);
				Logger.w("setResult===>GlobalVar.RESULT_TRADE_FAILD");
				break;
			case 2:
				intent.setClass(this, UnkonwResultActivity.class);
				break;
		}
		startActivity(intent);
		finish();
	}

	public void dealReversal()
	{
		handler.removeMessages(1);
		statusView.setText(getString(string("reader_reversal")));
		// Example: offlineTimeOut 30 and REVERSAL_TIMES 3 give a countdown of 90 covering the
		// whole reversal.
		countdown = BaseApplication.offlineTimeOut * BaseApplication.REVERSAL_TIMES;
		handler.sendEmptyMessage(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is not passed to the base class, so it does not close this screen; other keys are.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	void dealPaymentFail(Message message)
	{
		Logger.w("dealPaymentFail");
		// Failed is recorded first; the branches below may overwrite it with unknown.
		BaseApplication.transactionResult.setResult(TransactionResult.RESULT_FAILED);
		// An obj of "true" requests a reversal: message 5 goes to the handler,
		// TradeProcessRetryTask is started with REVERSAL_TIMES and the trade type, and no result
		// screen is opened here.
		if (message.obj != null && message.obj.equals("true"))
		{
			Logger.w("MSG_PAYMENT_REVERSAL");
			handler.sendEmptyMessage(5);
			new TradeProcessRetryTask(this, this, BaseApplication.REVERSAL_TIMES, tradeType).execute();
			return;
		}
		if (paymentUnknown)
		{
			Logger.w("MSG_PAYMENT_UNKNOW");
			BaseApplication.transactionResult.setResult(TransactionResult.RESULT_UNKNOW);
			handler.sendEmptyMessage(4);
			return;
		}
		Logger.w("jumpToResult failed");
		showResult(1);
	}

	// The countdown ran out before the gateway answered: a later failure is reported as unknown.
	void setPaymentUnknown()
	{
		paymentUnknown = true;
	}

	// The reversal got no answer either: the payment's result stays unknown.
	void setResultUnknow()
	{
		BaseApplication.transactionResult.setResult(TransactionResult.RESULT_UNKNOW);
	}

	void dealPaymentSuccess()
	{
		Logger.w("dealPaymentSuccess");
		BaseApplication.transactionResult.setResult(TransactionResult.RESULT_SUCCESS);
		// Only non-IC payments open the success screen here; for IC payments the result is
		// recorded but the screen stays.
		if (!BaseApplication.tradeInfo.isIcPayment())
		{
			Logger.w("jumpToResult Success");
			showResult(0);
		}
	}

	// Divides a digit string by 1000, truncated to one decimal; null when empty or longer than five digits
	String formatOneDecimal(String digits)
	{
		// Example: "12345" gives "12.3", "987" gives "0.9" and "42" gives "0.0".
		String formatted = null;
		if (digits != null && digits.length() > 0)
		{
			switch (digits.length())
			{
				case 1:
				case 2:
					formatted = "0.0";
					break;
				case 3:
					formatted = "0." + digits.substring(0, 1);
					break;
				case 4:
					formatted = digits.substring(0, 1) + "." + digits.substring(1, 2);
					break;
				case 5:
					formatted = digits.substring(0, 2) + "." + digits.substring(2, 3);
					break;
			}
		}
		return formatted;
	}
}
