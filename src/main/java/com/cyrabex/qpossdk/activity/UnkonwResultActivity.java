/*
 * Shows the exception screen for a trade whose outcome is unclear and works out the final result.
 * onCreate fills the screen and sends an order query whose reply goes to UnknownQueryHandler.
 * startReversal runs UnknownResultReversalRunnable off the UI thread, and reverseWithRetry repeats
 * the reversal on timeouts or code 1101 before posting message 5 or 6 to UnknownResultHandler.
 * jumpToResult then opens the success or failed screen from responseMap and closes this one.
 * onCreateDialog builds the contact dialog (id 2) and the searching dialog (id 4), which sets
 * timeView, statusView and countdown.
 */
package com.cyrabex.qpossdk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrabex.qpossdk.apis.openapi.OrderDetailNetImpl;
import com.cyrabex.qpossdk.apis.payserver.RepealReversal;
import com.cyrabex.qpossdk.apis.payserver.Reversal;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.base.AppConstants;
import com.cyrabex.qpossdk.network.NormalStringRequest;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

public class UnkonwResultActivity extends BaseActivity {

	private TextView resultView;

	private ImageView imageView;

	int tradeType;

	/**
	 * Latest reply read by jumpToResult; reverseWithRetry replaces it and copies its respCode into
	 * retcd.
	 */
	HashMap responseMap;

	String contactString;

	/**
	 * Reversal requests made by this instance; reverseWithRetry increments it on each call and
	 * compares it against REVERSAL_TIMES.
	 */
	private int queryCount = 0;

	int countdown;

	TextView timeView;

	TextView statusView;

	UnknownResultHandler handler;

	private UnknownQueryHandler orderQueryCallback;

	int resultStatus;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(layout("cyrabex_unknow_result"));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		handler = new UnknownResultHandler(this);

		orderQueryCallback = new UnknownQueryHandler(this);

		// Without trade info the screen closes at once and tradeType stays 0, so the clear below
		// is skipped.
		if (BaseApplication.tradeInfo == null)
			finish();
		else
		{
			contactString = getIntent().getStringExtra("contactString");
			resultView = (TextView) findViewById(id("tv_result"));
			imageView = (ImageView) findViewById(id("iv_image"));

			tradeType = BaseApplication.tradeInfo.getType();

			imageView.setImageResource(drawable("cyrabex_unknow"));
			resultView.setText(getString(string("deal_exception")));
			((TextView) findViewById(id("tv_tips"))).setText(getString(string("refresh_deal_result")));

			HashMap parms = new HashMap();
			parms.put("userid", BaseApplication.app.userInfo.getUserId());
			parms.put("networkmode", Utils.getNetworkAccessMode(this));
			parms.put("datetime", Utils.getTimeToMinutes());
			parms.put("clisn", BaseApplication.tradeInfo.getClisn());
			responseMap = new HashMap();

			// The order query goes out as soon as the screen is built, and its reply is delivered
			// through orderQueryCallback.
			queryOrder();

			findViewById(id("btn_search")).setOnClickListener(new SearchClickListener(this));
        }

		// For types 1 and 14 the trade info saved in the data engine is emptied.
		if (tradeType == 1 || tradeType == 14)
	        BaseApplication.dataEngine.setTradeInfo("");

	}

	private void queryOrder() {
		String cookie = BaseApplication.app.cookie;
		String sessionId = null;
		// The session id is the text between the first '=' and the next one in a cookie part
		// containing "sessionid", so "a=1; sessionid=abc" yields "abc". If several parts match,
		// the last one wins; with no cookie or no match, qf_token is null.
		if (cookie != null) {
			String[] cookiesList = cookie.split(";");
			String tempCookie;
			String[] sessionStr;
			for (int i = 0; i < cookiesList.length; i++) {
				if (cookiesList[i].contains("sessionid")) {
					tempCookie = cookiesList[i];
					sessionStr = tempCookie.split("=");
					if (sessionStr != null && sessionStr.length > 1) {
						sessionId = sessionStr[1];
					}
				}
			}
		}
		HashMap map = new HashMap<>();
		map.put("userid", BaseApplication.dataEngine.getUserID());
		map.put("businm", "orderquery");
		map.put("busicd", "181002");
		map.put("create_userid", BaseApplication.tradeInfo.getCreateUserid());
		map.put("out_trade_no", BaseApplication.tradeInfo.getOrderId());
		map.put("qf_token", sessionId);
		// One OrderDetailNetImpl, built around orderQueryCallback, serves as both the success and
		// the error listener of the request.
		OrderDetailNetImpl listener = new OrderDetailNetImpl(orderQueryCallback);
		NormalStringRequest request = new NormalStringRequest(
				0,
				map,
				ConstConfig.TRADE_ORDER_QUERY,
				listener,
				listener);
		volleyController.addToRequestQueue(request);
	}

	public void startReversal()
	{
		AsyncTaskExecutors.executeTask(new UnknownResultReversalRunnable(this));
	}


	/**
	 * Each execute call returns the reply map directly, so this method blocks on the network and
	 * recurses for retries; it must run off the UI thread. The reply must carry Boolean timeout
	 * and error entries.
	 */
	final void reverseWithRetry(Message message)
	{
		queryCount++;
		// The reversal's answer replaces the field, its code as retcd, which jumpToResult reads.
		responseMap = new HashMap();
		// Repeal (type 6) uses RepealReversal, while types 1 and 14 use Reversal.
		if (tradeType == 6)
		{
			RepealReversal repealReversal = new RepealReversal(this);
			responseMap = repealReversal.execute();
		}
		else if (tradeType == 1 || tradeType == 14)
		{
			Reversal reversal = new Reversal(this);
			responseMap = reversal.execute();
		}
		responseMap.put("retcd", responseMap.get("respCode"));
		// An answered request ends with message 5, unless it is an error with code 1101 and
		// attempts remain. A timeout retries while attempts remain and otherwise ends with message
		// 6.
		if (!(Boolean) responseMap.get("timeout"))
		{
			if ((Boolean) responseMap.get("error"))
			{
				if (responseMap.get("respCode") != null && responseMap.get("respCode").equals("1101"))
				{
					// With REVERSAL_TIMES 3 and a count starting at zero, calls with queryCount 1
					// and 2 retry and the third stops (4 > 3), so at most three requests are sent.
					if (queryCount + 1 <= BaseApplication.REVERSAL_TIMES)
					{
						reverseWithRetry(message);
					}
					else
					{
						message.what = 5;
						handler.sendMessage(message);
					}
				}
				else
				{
					message.what = 5;
					handler.sendMessage(message);
				}
			}
			else
			{
				message.what = 5;
				handler.sendMessage(message);
			}
		}
		else
		{
			if (queryCount + 1 <= BaseApplication.REVERSAL_TIMES)
			{
				reverseWithRetry(message);
			}
			else
			{
				message.what = 6;
				handler.sendMessage(message);
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Android creates each managed dialog id once and reuses it, so id 4 sets its views and
		// countdown and queues message 1 only on first creation.
		AlertDialog dialog = null;
		switch (id)
		{
			case 2:
				dialog = new AlertDialog.Builder(this).setTitle(string("search_timeout_dialog_title")).setMessage(string("please_contact_qf"))
						.setCancelable(false).setPositiveButton(string("ok"), new CallServiceClickListener(this)).create();
				break;
			case 4:
				View searchView = getLayoutInflater().inflate(layout("cyrabex_search_trade_dialog"), null);
				timeView = (TextView) searchView.findViewById(id("tv_time"));
				countdown = BaseApplication.onlineTimeOut;

				statusView = (TextView) searchView.findViewById(id("tv_reader_status"));
				statusView.setText(getString(string("is_searching")));
				handler.sendEmptyMessage(1);
				dialog = new AlertDialog.Builder(this).setCancelable(false).create();
				// The searching dialog shows the inflated view with no padding and cannot be
				// cancelled.
				dialog.setView(searchView, 0, 0, 0, 0);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	void jumpToResult(boolean success)
	{
		Intent intent = new Intent();
		intent.putExtra("contactString", contactString);
		// A refund (type 4) opens the success screen even when success is false.
		if (success)
		{
			intent.setClass(this, SuccessResultActivity.class);
		}
		else if (tradeType == 4)
		{
			intent.setClass(this, SuccessResultActivity.class);
		}
		else
		{
			intent.setClass(this, FailedResultActivity.class);
			String respCode;
			String errorInfo;
			// A retcd that differs from AppConstants.SUCCESS_CODE is a definite failure with a code.
			// Otherwise the result is reported as unknown, with a network message when retcd is
			// missing.
			if (responseMap.get("retcd") != null && !responseMap.get("retcd").equals(AppConstants.SUCCESS_CODE))
			{
				respCode = (String) responseMap.get("retcd");
				// A nonempty resperr wins; otherwise the text is looked up by code, so retcd
				// "1101" without resperr uses getErroInfo("1101").
				if (responseMap.get("resperr") != null && !responseMap.get("resperr").equals(""))
					errorInfo = (String) responseMap.get("resperr");
				else
					errorInfo = BaseApplication.app.getErroInfo(respCode);
				Utils.setResultFail(this, respCode, errorInfo);
			}
			else
			{
				// A retcd equal to the success code gives an unknown result with empty texts, and
				// a missing retcd adds the network message.
				respCode = "";
				errorInfo = "";
				if (responseMap.get("retcd") == null)
					errorInfo = getString(string("not_good_network"));
				Utils.setResultUnknow(this);
			}
			intent.putExtra("errorInfo", errorInfo);
			intent.putExtra("respCode", respCode);
		}
		startActivity(intent);
		finish();
	}

}
