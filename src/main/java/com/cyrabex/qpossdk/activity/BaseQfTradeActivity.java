package com.cyrabex.qpossdk.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dspread.xpos.QPOSService.CommunicationMode;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

/**
 * 云订单页面基类：连接云端(初始化)、登录、查询订单并显示，订单可付时由子类开始刷卡。
 * 子类在 onCreate 里取界面控件和参数，然后调用 connectCloud()。
 */
public abstract class BaseQfTradeActivity extends BaseActivity {
	LinearLayout tcDataLayout;
	TextView messageText;
	TextView goodsNameView;
	TextView goodsAmtView;
	TextView merchantView;
	TextView orderNoView;
	TextView swipeButton;
	TextView cancelButton;

	String orderId;
	String orderCreate;
	String platform;
	String callbackUrl;
	String qfToken;
	String mobile;
	String orderNo;
	int orderStatus;
	HashMap orderData;
	String payAmount;
	String merchantName;
	String sessionId;
	HashMap loginResult;

	OrderInfoHandler handler;
	OrderQueryHandler queryHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("cyrabex_qf_trade_cloud_activity"));
		handler = new OrderInfoHandler(this);
		queryHandler = new OrderQueryHandler(this);
		// 页面打开期间由它接收结果，关闭时清除
		GlobalVar.setResultActivity = this;
	}

	@Override
	protected void onDestroy() {
		if (GlobalVar.setResultActivity == this) {
			GlobalVar.setResultActivity = null;
		}
		super.onDestroy();
	}

	protected abstract void queryOrder();

	protected abstract void handleOrderStatus();

	/**
	 * 连接云端：初始化，成功后 startInit()。
	 */
	void connectCloud() {
		handler.sendEmptyMessage(2);
		BaseApplication.app.init(this, new PosInitCallback(this), handler);
	}

	/**
	 * 初始化成功：建立读卡器服务，并用 token 登录；登录成功后查询订单(消息 5)。
	 */
	void startInit() {
		AsyncTaskExecutors.executeTask(new PosInitRunnable(this, CommunicationMode.BLUETOOTH));
		BaseApplication.app.quickLogin(this, handler, GlobalVar.userToken, new LoginCallback(this));
	}

	void onLoginSuccess() {
		sessionId = (String) loginResult.get("qf_token");
	}

	/**
	 * Message 5 after login: the order is queried; message 3, sent right after, shows
	 * text_order_query.
	 */
	void startPayment() {
		queryOrder();
	}

	/**
	 * Init or login failed: the host gets a failed result with the server's code and the text.
	 */
	void finishWithError(HashMap resultMap, String message) {
		Utils.setResultFail(this, (String) resultMap.get("respCode"), message);
		BaseApplication.app.closeAllActivity();
	}

	void showError(int msgId) {
		showNormalErrorDialog(msgId);
	}

	void showErrorMessage(String message) {
		showNormalErrorDialog(message);
	}

	void showStatus(String text) {
		messageText.setVisibility(View.VISIBLE);
		messageText.setText(text);
	}

	void showStatusAndClose(String text) {
		showNormalErrorDialog(text);
	}

	/**
	 * A screen opened from here was cancelled: the cancel is shown and, on OK, reported.
	 */
	void handleCancel() {
		new AlertDialog.Builder(this).setTitle(string("tip")).setCancelable(false)
				.setMessage(string("error_user_cancel"))
				.setPositiveButton(string("ok"), new CancelClickListener(this)).show();
	}

	/**
	 * Back or the cancel button: the host gets the user cancel and the SDK ends.
	 */
	void finishWithResult() {
		Utils.setResultCancel(this, getString(string("error_user_cancel")));
		BaseApplication.app.closeAllActivity();
	}
}
