/*
 * Runs whole trades end to end against GatewayStub and QPOSService, from the SDK's pay or repeal
 * call to the result screen's button. setUp points every static endpoint at the stub and gives the
 * data engine a reader address. It also clears any card left presented and makes the Bluetooth
 * adapter report as enabled. swipeSignAndSubmit walks the common middle of a trade: swipe button,
 * reader prompt, card, signature strokes, confirm, and the trade screen. next() follows each
 * started intent to the screen it opens. Afterwards the tests check the stub's recorded requests
 * and the order status it reports.
 */
package com.cyrabex.qpossdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.entity.PayOrderInfo;
import com.cyrabex.qpossdk.entity.RepealOrderInfo;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.pay.CyraBexCallBack;
import com.cyrabex.qpossdk.pay.CyraBexSdk;
import com.cyrabex.qpossdk.stub.GatewayStub;
import com.dspread.xpos.QPOSService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * From the SDK's pay and repeal calls through the card read, the signature and the trade request
 * to the result screens, with the card-reader stand-in and GatewayStub.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeFlowTest {
	/**
	 * The full card number presented to the reader. The tests pass its expiry and PIN alongside
	 * it.
	 */
	private static final String PAN = "6228481234567893";
	private final GatewayStub stub = new GatewayStub();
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
		stub.addOrder("O1", "1250", "Coffee", "Stub Shop");
		BaseApplication.API = stub.getBaseUrl() + "/v2";
		ConstConfig.API_PREIX = stub.getBaseUrl() + "/";
		ConstConfig.TRADE_ORDER_QUERY = ConstConfig.API_PREIX + "trade/v1/order/query";
		ConstConfig.SEND_RECEIPT_API_URL = ConstConfig.API_PREIX + "trade/v1/sendreceipt";
		BaseApplication.app = null;
		BaseApplication.getInstance(RuntimeEnvironment.getApplication());
		// Cleared so the reader is set up again for each test rather than treated as already
		// initialised.
		BaseApplication.isPosInit = false;
		BaseApplication.dataEngine.setBlueDeviceMac("00:11:22:33:44:55");
		// A card presented by an earlier test would otherwise still be waiting at the reader when
		// this test's trade starts.
		QPOSService.presentCard(false, null, null, null);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		stub.stop();
		// Restores the timeouts the no-answer test shortens, because they are static and would
		// carry over into later tests.
		BaseApplication.onlineTimeOut = BaseApplication.TIME_OUT;
		BaseApplication.offlineTimeOut = 20;
	}

	/** Runs the main looper until done holds (10 s at most). */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			// Idling before each sleep lets callbacks posted by the network and reader threads
			// run. If the 10 s run out, the final assertion fails the test.
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits until from starts type, then opens that screen. */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so a second call on the same screen waits
		// for a later start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void touch(View view, int action, float x, float y) {
		// Both MotionEvent time fields are 0 and the meta state is 0; only the action and position
		// matter to the views touched here.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void sign(PaintActivity paint) {
		// One down-move-up gesture is enough for the pad to count a stroke.
		touch(paint.signView, MotionEvent.ACTION_DOWN, 10, 10);
		touch(paint.signView, MotionEvent.ACTION_MOVE, 120, 90);
		touch(paint.signView, MotionEvent.ACTION_UP, 200, 150);
	}

	private static void pressNext(PaintActivity paint) {
		View next = paint.findViewById(paint.id("next_btn"));
		// The button is driven with raw down and up touches rather than performClick.
		touch(next, MotionEvent.ACTION_DOWN, 1, 1);
		touch(next, MotionEvent.ACTION_UP, 1, 1);
	}

	private static String text(Activity activity, String id) {
		// Only works on the SDK's BaseActivity screens, since the id lookup goes through
		// BaseActivity.id.
		return ((TextView) activity.findViewById(((BaseActivity) activity).id(id))).getText().toString();
	}

	/** The open cloud-order screen's swipe, a card, a signature and its submit: the trade screen. */
	private TradeProcessActivity swipeSignAndSubmit(BaseQfTradeActivity order, boolean chip) throws Exception {
		// The swipe button is only clicked once enabled, which happens after the cloud order has
		// loaded.
		waitUntil(() -> order.swipeButton.isEnabled());
		order.swipeButton.performClick();
		ReaderActivity reader = next(order, ReaderActivity.class);
		TextView description = (TextView) reader.findViewById(reader.id("tv_description"));
		// The card is presented only once the reader shows its prompt, so it arrives while the
		// reader is waiting for one.
		waitUntil(() -> "请刷卡或插入IC卡".equals(description.getText().toString()));
		// chip selects a chip card rather than a swiped one. The expiry and PIN go with PAN.
		QPOSService.presentCard(chip, PAN, "2612", "123456");
		PaintActivity paint = next(reader, PaintActivity.class);
		sign(paint);
		pressNext(paint);
		ConfirmSignActivity confirm = next(paint, ConfirmSignActivity.class);
		confirm.findViewById(confirm.id("btn_submit")).performClick();
		assertTrue(confirm.isFinishing());
		// The trade screen is started from the signature screen, not from the confirm screen,
		// which has already finished.
		return next(paint, TradeProcessActivity.class);
	}

	private QfTradeCloudActivity startPay() throws Exception {
		PayOrderInfo info = new PayOrderInfo();
		info.payOrderId = "O1";
		info.createUserId = "u1";
		info.token = "T1";
		CyraBexSdk.getInstance().pay(host, info, callBack);
		// pay must start the cloud-order screen directly from the host.
		return next(host, QfTradeCloudActivity.class);
	}

	private String orderStatus() throws Exception {
		InputStream in = new URL(stub.getBaseUrl() + "/trade/v1/order/query?out_trade_no=O1").openStream();
		// The \A delimiter makes the Scanner return the whole body as a single token.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Keeps only the first digit that follows "status". For example, a body holding
		// "status":"3" gives "3". If there is no match, the whole body is returned and the
		// comparison fails.
		return body.replaceAll(".*\"status\":\"(\\d)\".*", "$1");
	}

	@Test
	public void swipedCardForAnOrderEndsOnTheSuccessScreen() throws Exception {
		SuccessResultActivity success = next(swipeSignAndSubmit(startPay(), false), SuccessResultActivity.class);

		// The order amount 1250 is shown as ￥12.50, that is, in hundredths.
		assertEquals("金额：￥12.50", text(success, "tv_amount"));
		assertEquals("商户：Stub Shop", text(success, "tv_merchant"));
		assertTrue(stub.lastRequest("/v2/trade/orderpay").get("signature").length() > 0);
		success.findViewById(success.id("btn_payment_one")).performClick();
		assertEquals("success", results.toString());
		// The stub reports O1 as status 3 once the swiped payment has gone through.
		assertEquals("3", orderStatus());
	}

	@Test
	public void chipCardForAnOrderEndsOnTheSuccessScreen() throws Exception {
		SuccessResultActivity success = next(swipeSignAndSubmit(startPay(), true), SuccessResultActivity.class);

		// A chip trade must send non-empty ICC data with the order payment.
		assertTrue(stub.lastRequest("/v2/trade/orderpay").get("iccdata").length() > 0);
		assertEquals("金额：￥12.50", text(success, "tv_amount"));
		success.findViewById(success.id("btn_payment_one")).performClick();
		assertEquals("success", results.toString());
		assertEquals("3", orderStatus());
	}

	@Test
	public void declinedCardEndsOnTheFailureScreenWithTheGatewaysMessage() throws Exception {
		// The stub declines any trade for 1250 with code 1005 and that message. The order stays at
		// status 1, and the code reaches getOrderResult.
		stub.declineRule("1250", "1005", "Card declined");
		FailedResultActivity failed = next(swipeSignAndSubmit(startPay(), false), FailedResultActivity.class);

		assertEquals("Card declined", text(failed, "tv_tips"));
		failed.findViewById(failed.id("btn_payment_one")).performClick();
		assertEquals("fail", results.toString());
		assertEquals("1005", CyraBexSdk.getInstance().getOrderResult().errorCode);
		assertEquals("1", orderStatus());
	}

	@Test
	public void noAnswerFromTheGatewayLeadsToTheReversalAndTheUnknownResult() throws Exception {
		// Both the payment and the reversal answer after 3 s, which is longer than the 1 s
		// timeouts set below.
		stub.delay("/v2/trade/orderpay", 3000);
		stub.delay("/v2/trade/reversal", 3000);
		QfTradeCloudActivity order = startPay();
		waitUntil(() -> order.swipeButton.isEnabled());
		// The timeouts are shortened only after the order has loaded, so only the trade and the
		// reversal run into them.
		BaseApplication.onlineTimeOut = 1;
		BaseApplication.offlineTimeOut = 1;
		BaseApplication.REVERSAL_TIMES = 0;
		TradeProcessActivity trade = swipeSignAndSubmit(order, false);

		UnkonwResultActivity unknown = next(trade, UnkonwResultActivity.class);
		// With REVERSAL_TIMES 0, exactly one reversal is sent before the unknown screen appears.
		assertEquals(1, stub.requests("/v2/trade/reversal").size());
		assertEquals("交易结果未知", text(unknown, "tv_result"));
	}

	@Test
	public void repealOfAPaidOrderEndsInSuccessAndTheOrderReadsAsRepealed() throws Exception {
		// Pays O1 straight at the stub, so the repeal has a paid original order to undo.
		HttpURLConnection paid = (HttpURLConnection) new URL(stub.getBaseUrl() + "/v2/trade/orderpay").openConnection();
		paid.setDoOutput(true);
		paid.getOutputStream().write("{\"busicd\":\"181000\",\"out_trade_no\":\"O1\",\"txamt\":\"1250\"}".getBytes("UTF-8"));
		assertEquals(200, paid.getResponseCode());

		RepealOrderInfo info = new RepealOrderInfo();
		info.createUserId = "u1";
		info.qfToken = "Q1";
		info.orderNo = "R1";
		info.origOrderNo = "O1";
		info.token = "T1";
		CyraBexSdk.getInstance().repeal(host, info, callBack);
		// A repeal goes through RepealOrderActivity but shares the same swipe, sign and submit
		// steps as a payment.
		TradeProcessActivity trade = swipeSignAndSubmit(next(host, RepealOrderActivity.class), false);
		SuccessResultActivity success = next(trade, SuccessResultActivity.class);

		assertEquals("撤销金额：￥12.50", text(success, "tv_amount"));
		// The repeal success screen uses its own button, btn_repeal_one. After it, the stub
		// reports O1 as status 7.
		success.findViewById(success.id("btn_repeal_one")).performClick();
		assertEquals("success", results.toString());
		assertEquals("7", orderStatus());
	}

	@Test
	public void signaturePadGoesOnOnlyWithStrokesAndBackThenCancelEndsTheTrade() throws Exception {
		// pay only registers the callback here. The started screen is discarded, and the trade
		// state and reader are set up by hand so the signature screen can open alone.
		CyraBexSdk.getInstance().pay(host, new PayOrderInfo(), callBack);
		shadowOf(host).getNextStartedActivity();
		BaseApplication.tradeInfo = new TradeInfo();
		BaseApplication.tradeInfo.setTxamt("1250");
		BaseApplication.tradeInfo.setType(1);
		GlobalVar.pos = QPOSService.getInstance(QPOSService.CommunicationMode.BLUETOOTH);
		ActivityController<PaintActivity> controller = Robolectric.buildActivity(PaintActivity.class).setup();
		PaintActivity paint = controller.get();

		// Without any stroke, pressing next starts nothing.
		pressNext(paint);
		assertNull(shadowOf(paint).getNextStartedActivity());

		sign(paint);
		pressNext(paint);
		ConfirmSignActivity confirm = next(paint, ConfirmSignActivity.class);
		confirm.findViewById(confirm.id("btn_back")).performClick();
		// Pausing and resuming the screen after coming back from the confirm screen leaves the pad
		// with no strokes, as the assertion that follows checks.
		controller.pause().resume();
		assertEquals(0, paint.signView.signStokeNum());

		// The back key opens a dialog, and its positive button cancels the trade. The cancel is
		// reported only after the looper runs that click.
		paint.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("cancel", results.toString());
		assertTrue(paint.isFinishing());
	}
}
