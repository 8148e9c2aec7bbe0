/*
 * Entry point for the host app. pay and repeal copy order fields into intent extras for their
 * activity. Both go through start, which stores the callback and a fresh result object on the
 * singleton and then launches the activity. Each call replaces the previous callback and result,
 * so only one operation is held at a time.
 */
package com.cyrabex.qpossdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyrabex.qpossdk.activity.QfTradeCloudActivity;
import com.cyrabex.qpossdk.activity.RepealOrderActivity;
import com.cyrabex.qpossdk.entity.PayOrderInfo;
import com.cyrabex.qpossdk.entity.PayOrderResult;
import com.cyrabex.qpossdk.entity.RepealOrderInfo;

/**
 * SDK 入口：商户应用由此发起支付或撤销，结果经 CyraBexCallBack 回调
 */
public class CyraBexSdk {
	/**
	 * The instance is created eagerly, so getInstance needs no locking.
	 */
	private static final CyraBexSdk instance = new CyraBexSdk();

	private CyraBexCallBack payCallBack;
	private PayOrderResult orderResult;

	public static CyraBexSdk getInstance() {
		return instance;
	}

	public PayOrderResult getOrderResult() {
		return orderResult;
	}

	public CyraBexCallBack getPayCallBack() {
		return payCallBack;
	}

	/**
	 * 支付订单：打开云订单页面
	 */
	public void pay(Context context, PayOrderInfo orderInfo, CyraBexCallBack callBack) {
		Intent intent = new Intent(context, QfTradeCloudActivity.class);
		intent.putExtra("pay_order_id", orderInfo.payOrderId);
		intent.putExtra("pay_order_create", orderInfo.createUserId);
		intent.putExtra("platform", orderInfo.platform);
		intent.putExtra("qf_token", orderInfo.qfToken);
		intent.putExtra("mobile", orderInfo.mobile);
		intent.putExtra("token", orderInfo.token);
		start(context, intent, callBack);
	}

	/**
	 * 撤销订单：打开撤销页面
	 */
	public void repeal(Context context, RepealOrderInfo orderInfo, CyraBexCallBack callBack) {
		Intent intent = new Intent(context, RepealOrderActivity.class);
		intent.putExtra("pay_order_create", orderInfo.createUserId);
		intent.putExtra("qf_token", orderInfo.qfToken);
		intent.putExtra("orderno", orderInfo.orderNo);
		intent.putExtra("orig_orderno", orderInfo.origOrderNo);
		intent.putExtra("token", orderInfo.token);
		start(context, intent, callBack);
	}

	private void start(Context context, Intent intent, CyraBexCallBack callBack) {
		// The callback and result are set before startActivity, so they are already in place when
		// the new activity starts.
		payCallBack = callBack;
		orderResult = new PayOrderResult();
		// Starting an activity from a non-Activity context, such as an Application or a Service,
		// needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
