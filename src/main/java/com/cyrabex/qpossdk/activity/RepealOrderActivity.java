/*
 * Repeals an order named in the caller's Intent extras. onCreate binds the order views, disables
 * the swipe button and checks the extras. When they are complete, it stores the token and order
 * numbers in shared static fields and calls connectCloud. queryOrder asks TRADE_ORDER_QUERY about
 * the original order, and handleOrderStatus enables swiping only for status 3, showing a status
 * message for the other statuses. startSwipe builds a type-6 TradeInfo and opens ReaderActivity.
 */
package com.cyrabex.qpossdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrabex.qpossdk.ResourceUtils;
import com.cyrabex.qpossdk.apis.openapi.OrderDetailNetImpl;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.base.ConfigParams;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.base.SessionData;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.network.NormalStringRequest;
import com.cyrabex.qpossdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 撤销功能
 *
 */
public class RepealOrderActivity extends BaseQfTradeActivity{
	private static final String ORDERNO = "orderno";
	/**
	 * TOKEN is a different extra from qf_token. qf_token is only checked for emptiness, while the
	 * token extra is what goes into GlobalVar.userToken.
	 */
	private static final String TOKEN = "token";

	/**
	 * Reads the caller's extras. The repeal goes ahead only when qf_token, orderno and
	 * orig_orderno are all non-empty. Otherwise the error is shown and the cloud is
	 * never connected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tcDataLayout  = (LinearLayout) findViewById(ResourceUtils.getId(this, "ll_tc_data"));
		messageText = (TextView) findViewById(ResourceUtils.getId(this, "tv_tc_info"));
		goodsNameView = (TextView) findViewById(ResourceUtils.getId(this, "tv_goodsname"));
		goodsAmtView = (TextView) findViewById(ResourceUtils.getId(this, "tv_goodsamt"));
		merchantView = (TextView) findViewById(ResourceUtils.getId(this, "tv_merchant"));
		orderNoView = (TextView) findViewById(ResourceUtils.getId(this, "tv_orderno"));
		messageText.setVisibility(View.VISIBLE);
		swipeButton = (TextView) findViewById(ResourceUtils.getId(this, "btn_tc_swip"));
		cancelButton = (TextView) findViewById(ResourceUtils.getId(this, "btn_tc_cancel"));
		// Swipe stays disabled until handleOrderStatus sees status 3, so startSwipe cannot be
		// reached from this button for an order in any other state.
		swipeButton.setEnabled(false);
		swipeButton.setOnClickListener(new RepealOrderClickListener(this));
		cancelButton.setOnClickListener(new RepealOrderCancelClickListener(this));
		((TextView)findViewById(ResourceUtils.getId(this, "cyrabex_cloud_title"))).setText(getString(ResourceUtils.getString(this, "text_repeal")));
		swipeButton.setText(getString(ResourceUtils.getString(this, "text_swipe_repeal")));
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null){
			// The whole bundle is stored in ConfigParams before the required fields are checked.
			ConfigParams.orderBundle = extras;
			Logger.w("============> called by other app!! success!!");
			// pay_order_create is not checked. If it is absent, orderCreate is null, and that
			// value is later sent as create_userid and set on the TradeInfo.
			orderCreate = extras.getString("pay_order_create");
			qfToken = extras.getString("qf_token");
			orderNo = extras.getString(ORDERNO);
			// 原单号
			SessionData.extraInfo = extras.getString("orig_orderno");
			if(TextUtils.isEmpty(qfToken) || TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(SessionData.extraInfo))
			{
				showError(ResourceUtils.getString(this, "error_paramete_not_complete"));
				return;
			}else{
				// The token extra goes into GlobalVar.userToken and the order number into
				// SessionData.cardNo. Both are set before connectCloud is called.
				GlobalVar.userToken = extras.getString(TOKEN);
				SessionData.cardNo = orderNo;
				connectCloud();
			}
		}else{
			Logger.w("============> called by other app!! faild!!");
			showError(ResourceUtils.getString(this, "error_paramete_not_complete"));
		}
	}

	@Override
	protected final void handleOrderStatus() {
		// status starts empty, so the default branch shows the status label and code with no
		// status text between them. Example: orderStatus 9 gives the label, a space, the code
		// label and 9.
		String status = "";
		switch (orderStatus) {
		// Statuses 1 and 4 share one message: the wait-payment text followed by the code label and
		// number, without the status label the other cases use.
		case 1:
		case 4:
			status = getString(ResourceUtils.getString(this, "text_wait_payment"));
			showStatus(status + getString(ResourceUtils.getString(this, "text_order_code")) + orderStatus);
			break;
		case 2:
			status = getString(ResourceUtils.getString(this, "text_order_paying"));
			showStatus(getString(ResourceUtils.getString(this, "text_order_status")) + status + " " + getString(ResourceUtils.getString(this, "text_order_code")) + orderStatus);
			break;
		// Status 3 is the only case that enables swiping. It shows no status message and only logs
		// platform and callbackUrl.
		case 3:
			status = getString(ResourceUtils.getString(this, "text_order_payed"));
			Logger.w("========================> platform= " + platform + "callBack：" + callbackUrl);
			swipeButton.setEnabled(true);
			break;
		case 5:
			status = getString(ResourceUtils.getString(this, "text_order_closed"));
			// Status 5 is the only case that uses showStatusAndClose; every other status except 3
			// uses showStatus.
			showStatusAndClose(getString(ResourceUtils.getString(this, "text_order_status")) + status + " " + getString(ResourceUtils.getString(this, "text_order_code")) + orderStatus);
			break;
		case 6:
			status = getString(ResourceUtils.getString(this, "text_order_expired"));
			showStatus(getString(ResourceUtils.getString(this, "text_order_status")) + status + " " + getString(ResourceUtils.getString(this, "text_order_code")) + orderStatus);
			break;
		case 7:
			status = getString(ResourceUtils.getString(this, "text_order_repealed"));
			showStatus(getString(ResourceUtils.getString(this, "text_order_status")) + status + " " + getString(ResourceUtils.getString(this, "text_order_code")) + orderStatus);
			break;
		default:
			Logger.w("========================> platform= " + platform + "callBack：" + callbackUrl);
			showStatus(getString(ResourceUtils.getString(this, "text_order_status")) + status + " " + getString(ResourceUtils.getString(this, "text_order_code")) + orderStatus);
			break;
		}
	}

	@Override
	protected final void queryOrder() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("businm", "orderquery");
		requestParams.put("busicd", "181002");
		requestParams.put("create_userid", orderCreate);
		// The query uses the original order number held in SessionData.extraInfo, not orderNo,
		// which was stored in SessionData.cardNo.
		requestParams.put("orderno", SessionData.extraInfo);

		// One OrderDetailNetImpl bound to queryHandler serves as both the success and the error
		// listener of the request.
		OrderDetailNetImpl orderQueryListener = new OrderDetailNetImpl(
				this.queryHandler);
		NormalStringRequest req = new NormalStringRequest(0,
				requestParams, ConstConfig.TRADE_ORDER_QUERY,
				orderQueryListener, orderQueryListener);

		volleyController.addToRequestQueue(req);
	}

	/**
	 * Back always goes through finishWithResult and is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				finishWithResult();
				return true;
			}

			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	static void startSwipe(RepealOrderActivity activity) {
		// Replaces the shared BaseApplication.tradeInfo, so any earlier trade info is dropped
		// before ReaderActivity starts. The new info has type 6, the fetched payAmount,
		// orderCreate and mobile.
		BaseApplication.tradeInfo = new TradeInfo();
		BaseApplication.tradeInfo.setTxamt(activity.payAmount);
		BaseApplication.tradeInfo.setType(6);
		BaseApplication.tradeInfo.setCreateUserid(activity.orderCreate);
		BaseApplication.tradeInfo.setPhoneNum(activity.mobile);
		Intent intent = new Intent();
		intent.setClass(activity, ReaderActivity.class);
		activity.startActivity(intent);
	}
}
