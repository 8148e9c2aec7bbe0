/*
 * Tests the pay and repeal screens that CyraBexSdk starts, against a GatewayStub holding order O1.
 * setUp adds the order, points the static API and order-query URLs at the stub, and builds a plain
 * host activity. open takes the next activity the host started and builds it with that intent.
 * waitForOrder runs the looper until the order loads or the SDK reports. The callback appends each
 * outcome to results, so a test can assert which one fired and how often.
 */
package com.cyrabex.qpossdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.entity.PayOrderInfo;
import com.cyrabex.qpossdk.entity.RepealOrderInfo;
import com.cyrabex.qpossdk.pay.CyraBexCallBack;
import com.cyrabex.qpossdk.pay.CyraBexSdk;
import com.cyrabex.qpossdk.stub.GatewayStub;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QfTradeCloudActivityTest {
	private final GatewayStub stub = new GatewayStub();
	/**
	 * Collects callback outcomes in order; empty means none has fired yet.
	 */
	private final StringBuilder results = new StringBuilder();
	private final CyraBexCallBack callBack = new CyraBexCallBack() {
		public void onPayResultSuccess() { results.append("success"); }
		public void onPayResultFail() { results.append("fail"); }
		public void onPayResultCancel() { results.append("cancel"); }
		public void onPayResultUnknow() { results.append("unknow"); }
	};
	private Activity host;

	@Before
	public void setUp() throws Exception {
		stub.start();
		// Order O1 has amount 1250, goods Coffee and merchant Stub Shop, all checked on screen
		// later.
		stub.addOrder("O1", "1250", "Coffee", "Stub Shop");
		BaseApplication.API = stub.getBaseUrl() + "/v2";
		ConstConfig.TRADE_ORDER_QUERY = stub.getBaseUrl() + "/trade/v1/order/query";
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(host).getNextStartedActivity();
		// Fails at once if the SDK started a different screen than expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private PayOrderInfo payOrder(String token) {
		PayOrderInfo info = new PayOrderInfo();
		info.payOrderId = "O1";
		info.createUserId = "u1";
		info.token = token;
		return info;
	}

	/** Runs the main looper until the swipe button is enabled or the SDK has ended (10 s at most). */
	private void waitForOrder(BaseQfTradeActivity activity) throws InterruptedException {
		// 200 rounds of 50 ms give about 10 s. The loop also stops as soon as a callback has
		// appended, since a refused login never enables the button.
		for (int i = 0; i < 200 && !activity.swipeButton.isEnabled() && results.length() == 0; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// One more idle so work queued during the last round has run.
		ShadowLooper.idleMainLooper();
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	@Test
	public void payStartShowsTheOrderAndTheSwipeStartsATypeOneTrade() throws Exception {
		CyraBexSdk.getInstance().pay(host, payOrder("T1"), callBack);
		QfTradeCloudActivity activity = open(QfTradeCloudActivity.class);
		waitForOrder(activity);

		assertTrue(activity.swipeButton.isEnabled());
		assertEquals("Coffee", text(activity.goodsNameView));
		// The amount 1250 is shown as 12.5, so the screen divides the order amount by 100.
		assertEquals("￥12.5", text(activity.goodsAmtView));
		assertEquals("Stub Shop", text(activity.merchantView));
		assertEquals("O1", text(activity.orderNoView));

		activity.swipeButton.performClick();
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		// The swipe leaves the trade in the static BaseApplication.tradeInfo, with type 1 and the
		// order's amount and id.
		assertEquals(1, BaseApplication.tradeInfo.getType());
		assertEquals("1250", BaseApplication.tradeInfo.getTxamt());
		assertEquals("O1", BaseApplication.tradeInfo.getOrderId());
	}

	@Test
	public void repealStartEnablesTheSwipeForAPaidOrder() throws Exception {
		// Pays O1 for 1250 straight at the stub's orderpay endpoint first, so the repeal finds a
		// paid original order.
		HttpURLConnection c = (HttpURLConnection) new URL(stub.getBaseUrl() + "/v2/trade/orderpay").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write("{\"busicd\":\"181000\",\"orderno\":\"O1\",\"txamt\":\"1250\"}".getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());

		RepealOrderInfo info = new RepealOrderInfo();
		info.createUserId = "u1";
		info.qfToken = "Q1";
		info.orderNo = "R1";
		info.origOrderNo = "O1";
		info.token = "T1";
		CyraBexSdk.getInstance().repeal(host, info, callBack);
		RepealOrderActivity activity = open(RepealOrderActivity.class);
		waitForOrder(activity);

		assertTrue(activity.swipeButton.isEnabled());
		activity.swipeButton.performClick();
		assertEquals(ReaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Type 6 here, against type 1 for a pay; the amount is the original order's 1250.
		assertEquals(6, BaseApplication.tradeInfo.getType());
		assertEquals("1250", BaseApplication.tradeInfo.getTxamt());
	}

	@Test
	public void missingExtrasShowParametersNotComplete() {
		// An empty RepealOrderInfo lacks every field the repeal screen reads.
		CyraBexSdk.getInstance().repeal(host, new RepealOrderInfo(), callBack);
		open(RepealOrderActivity.class);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("参数不完整", ((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString());
		// Confirming the dialog ends the SDK, which reports fail once.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("fail", results.toString());
	}

	@Test
	public void cancelButtonEndsTheSdkWithCancel() throws Exception {
		CyraBexSdk.getInstance().pay(host, payOrder("T1"), callBack);
		QfTradeCloudActivity activity = open(QfTradeCloudActivity.class);
		waitForOrder(activity);

		activity.cancelButton.performClick();
		assertEquals("cancel", results.toString());
		assertTrue(activity.isFinishing());
		// The cancel reason is kept on the SDK's order result.
		assertEquals("用户取消交易", CyraBexSdk.getInstance().getOrderResult().errorInfo);
	}

	@Test
	public void refusedLoginEndsTheSdkWithTheGatewaysCode() throws Exception {
		// An empty token gets the login refused, so the swipe button stays disabled and the
		// gateway's code 1117 is passed on as errorCode.
		CyraBexSdk.getInstance().pay(host, payOrder(""), callBack);
		QfTradeCloudActivity activity = open(QfTradeCloudActivity.class);
		waitForOrder(activity);

		assertFalse(activity.swipeButton.isEnabled());
		assertEquals("fail", results.toString());
		assertEquals("1117", CyraBexSdk.getInstance().getOrderResult().errorCode);
		assertEquals("登录失败", CyraBexSdk.getInstance().getOrderResult().errorInfo);
	}
}
