/*
 * Tests the failure and unknown-result screens without running a card read. setUp starts
 * GatewayStub with order O1 and points the static endpoints at it. It then calls pay on a bare
 * host activity only to register a callback, which appends each outcome to results, and throws
 * away the screen that pay starts. Last, it seeds BaseApplication.tradeInfo with an amount and
 * track data. The helpers failed() and unknown() open each screen with the extras it is given in
 * the real flow. The tests click its buttons and check the reported outcomes and what the stub
 * received.
 */
package com.cyrabex.qpossdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.entity.PayOrderInfo;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.pay.CyraBexCallBack;
import com.cyrabex.qpossdk.pay.CyraBexSdk;
import com.cyrabex.qpossdk.stub.GatewayStub;
import com.cyrabex.qpossdk.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The failure screen's buttons and the unknown screen's order query and search, each started with
 * the trade state and extras TradeProcessActivity leaves them (the way there is in TradeFlowTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {
	private final GatewayStub stub = new GatewayStub();
	/**
	 * Each callback appends its word here, so a sequence of outcomes reads as one string, for
	 * example "failfail" for two failures.
	 */
	private final StringBuilder results = new StringBuilder();
	private Activity host;

	@Before
	public void setUp() throws Exception {
		stub.start();
		stub.addOrder("O1", "1250", "Coffee", "Stub Shop");
		BaseApplication.API = stub.getBaseUrl() + "/v2";
		ConstConfig.TRADE_ORDER_QUERY = stub.getBaseUrl() + "/trade/v1/order/query";
		ConstConfig.API_PREIX = stub.getBaseUrl() + "/";
		// Cleared before getInstance so this test's Robolectric application, which is new for each
		// test, is the one set up.
		BaseApplication.app = null;
		BaseApplication.getInstance(RuntimeEnvironment.getApplication());
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// The empty PayOrderInfo is enough here, because only the registered callback is used by
		// these tests.
		CyraBexSdk.getInstance().pay(host, new PayOrderInfo(), new CyraBexCallBack() {
			public void onPayResultSuccess() { results.append("success"); }
			public void onPayResultFail() { results.append("fail"); }
			public void onPayResultCancel() { results.append("cancel"); }
			public void onPayResultUnknow() { results.append("unknow"); }
		});
		// Consumes the screen pay started, so it is not mistaken for a screen started by the code
		// under test.
		shadowOf(host).getNextStartedActivity();
		BaseApplication.tradeInfo = new TradeInfo();
		BaseApplication.tradeInfo.setType(1);
		BaseApplication.tradeInfo.setTxamt("1250");
		// The same track data is shared by every trade in a test, which is what the
		// repeated-PIN-error test relies on.
		BaseApplication.tradeInfo.setTrackdata("6228481234567893=2612");
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The failure screen as TradeProcessActivity.showResult(1) opens it after the gateway's code. */
	private FailedResultActivity failed(String respCode, String errorInfo) {
		// Records the code and message as the SDK's failure result. The relogin test reads them
		// back through getOrderResult after the click.
		Utils.setResultFail(host, respCode, errorInfo);
		Intent intent = new Intent().putExtra("contactString", "").putExtra("respCode", respCode)
				.putExtra("errorInfo", errorInfo);
		return Robolectric.buildActivity(FailedResultActivity.class, intent).setup().get();
	}

	private static void click(BaseActivity screen, String id) {
		screen.findViewById(screen.id(id)).performClick();
	}

	/**
	 * The order id and create user id set here are what the unknown screen's order query sends.
	 * The first unknown-screen test checks that create_userid is u1.
	 */
	private UnkonwResultActivity unknown() {
		BaseApplication.tradeInfo.setOrderId("O1");
		BaseApplication.tradeInfo.setCreateUserid("u1");
		Intent intent = new Intent().putExtra("contactString", "");
		return Robolectric.buildActivity(UnkonwResultActivity.class, intent).setup().get();
	}

	@Test
	public void sessionExpiredReloginButtonEndsTheTradeWithTheGatewaysCode() {
		// With code 1117 the first button carries the relogin label. Clicking it finishes the
		// screen and reports fail with the gateway's code and message.
		FailedResultActivity screen = failed("1117", "login expired");

		assertEquals("重新登录", ((TextView) screen.findViewById(screen.id("btn_payment_one"))).getText().toString());
		click(screen, "btn_payment_one");
		assertTrue(screen.isFinishing());
		assertEquals("fail", results.toString());
		assertEquals("1117", CyraBexSdk.getInstance().getOrderResult().errorCode);
		assertEquals("login expired", CyraBexSdk.getInstance().getOrderResult().errorInfo);
	}

	@Test
	public void failureScreenStartedWithoutACodeShowsTheErrorInfo() {
		// Neither respCode nor contactString is given, so the tips line must fall back to the
		// errorInfo text as it stands.
		FailedResultActivity screen = Robolectric.buildActivity(FailedResultActivity.class,
				new Intent().putExtra("errorInfo", "Card declined")).setup().get();

		assertEquals("Card declined", ((TextView) screen.findViewById(screen.id("tv_tips"))).getText().toString());
	}

	@Test
	public void overLimitCallButtonDialsServiceAndTheSecondButtonReturns() {
		// With code 1123 the tips line shows the screen's own text rather than the gateway's
		// message.
		FailedResultActivity screen = failed("1123", "Amount over the limit");

		assertEquals("交易金额超出限额，请联系客服", ((TextView) screen.findViewById(screen.id("tv_tips"))).getText().toString());
		// The first button starts an ACTION_DIAL intent to the service number. It neither finishes
		// the screen nor reports an outcome, as the empty results string confirms; only the second
		// button reports fail.
		click(screen, "btn_payment_one");
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		assertFalse(screen.isFinishing());
		assertEquals("", results.toString());
		click(screen, "btn_payment_two");
		assertEquals("fail", results.toString());
	}

	@Test
	public void secondPinErrorOfTheSameCardTodayShowsTheLimitDialog() {
		// The first PIN error for this card reports fail at once.
		click(failed("1055", "PIN incorrect"), "btn_payment_one");
		assertEquals("fail", results.toString());

		FailedResultActivity again = failed("1055", "PIN incorrect");
		// The second PIN error on the same track data shows the limit dialog instead of finishing.
		// The outcome stays a single "fail" until the dialog's positive button finishes the screen
		// and reports the second one.
		click(again, "btn_payment_one");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("该卡今日密码已多次输错，请明日再试", shadowOf(dialog).getMessage().toString());
		assertFalse(again.isFinishing());
		assertEquals("fail", results.toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's work runs through the main looper, so the looper is idled before
		// the screen's finishing state is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(again.isFinishing());
		assertEquals("failfail", results.toString());
	}

	@Test
	public void unknownScreenFindsTheOrderPaidAtTheGatewayAndShowsSuccess() throws Exception {
		// Posting the payment straight to the stub marks O1 as paid before the screen exists. The
		// query the screen starts on creation therefore finds it paid.
		HttpURLConnection paid = (HttpURLConnection) new URL(stub.getBaseUrl() + "/v2/trade/orderpay").openConnection();
		paid.setDoOutput(true);
		paid.getOutputStream().write("{\"busicd\":\"181000\",\"out_trade_no\":\"O1\",\"txamt\":\"1250\"}".getBytes("UTF-8"));
		assertEquals(200, paid.getResponseCode());
		UnkonwResultActivity screen = unknown();

		// The query runs off the main thread, so the test waits for a screen to be started rather
		// than checking right away.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(SuccessResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("u1", stub.lastRequest("/trade/v1/order/query").get("create_userid"));
		SuccessResultActivity success = Robolectric.buildActivity(SuccessResultActivity.class, intent).setup().get();
		// The success screen built from the started intent reports success through the callback
		// registered in setUp.
		click(success, "btn_payment_one");
		assertEquals("success", results.toString());
	}

	@Test
	public void unpaidOrderWaitsForTheSearchWhoseReversalLeadsToTheFailureScreen() throws Exception {
		// With no reversal retries, a single reversal request is expected.
		BaseApplication.REVERSAL_TIMES = 0; // as the gateway's init sets it
		UnkonwResultActivity screen = unknown();
		// resultStatus 4 is the state the screen settles in when the query finds O1 unpaid. Until
		// the search button is clicked, nothing is started.
		waitUntil(() -> screen.resultStatus == 4);
		assertNull(shadowOf(screen).peekNextStartedActivity());

		click(screen, "btn_search");
		// After one idle no screen has been started yet, since the reversal answer arrives later
		// from the network.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(screen).peekNextStartedActivity());
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(FailedResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, stub.requests("/v2/trade/reversal").size());
		// The failure screen reached through the reversal reports unknow rather than fail.
		click(Robolectric.buildActivity(FailedResultActivity.class, intent).setup().get(), "btn_payment_one");
		assertEquals("unknow", results.toString());
	}

	@Test
	public void reversalRefusedWithACodeLeadsToTheFailureScreenWithThatCode() throws Exception {
		BaseApplication.REVERSAL_TIMES = 0;
		// The stub's reversal answer now carries respcd 1143 and that resperr, and both must reach
		// the failure screen's intent extras unchanged.
		stub.alter("/v2/trade/reversal", "respcd", "1143", "resperr", "Reversal refused");
		UnkonwResultActivity screen = unknown();
		waitUntil(() -> screen.resultStatus == 4);

		click(screen, "btn_search");
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(FailedResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1143", intent.getStringExtra("respCode"));
		assertEquals("Reversal refused", intent.getStringExtra("errorInfo"));
	}
}
