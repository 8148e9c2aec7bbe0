/*
 * Exercises the gateway requests and the order query against a GatewayStub that is started for
 * each test on the local address. setUp points BaseApplication.API and the ConstConfig URLs at it
 * and starts the Volley queue. Each trade test fills BaseApplication.tradeInfo through card()
 * before execute(), and trade calls run synchronously on the test thread. Init and login report
 * through callbacks that a blocking queue collects, and queryOrder() waits on the main looper for
 * the order-query handler's message.
 */
package com.cyrabex.qpossdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Request;
import com.cyrabex.qpossdk.apis.openapi.OrderDetailNetImpl;
import com.cyrabex.qpossdk.apis.payserver.Login;
import com.cyrabex.qpossdk.apis.payserver.NewPayment;
import com.cyrabex.qpossdk.apis.payserver.OrderPayment;
import com.cyrabex.qpossdk.apis.payserver.ToCard;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.ConfigParams;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.qfinterface.InitResultDealListener;
import com.cyrabex.qpossdk.qfinterface.LoginResultDealListener;
import com.cyrabex.qpossdk.stub.GatewayStub;
import com.cyrabex.qpossdk.utils.CacheData;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The gateway calls (BaseTrade over HttpEngine) and the open-API order query (Volley) against
 * GatewayStub on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayNetworkTest {
	private GatewayStub stub;
	private Context context;

	@Before
	public void setUp() throws Exception {
		stub = new GatewayStub();
		stub.start();
		context = RuntimeEnvironment.getApplication();
		// BaseApplication.app must exist before the tests touch app, dataEngine or tradeInfo.
		BaseApplication.getInstance(context);
		BaseApplication.API = stub.getBaseUrl() + "/v2";
		ConstConfig.API_PREIX = stub.getBaseUrl() + "/";
		ConstConfig.TRADE_ORDER_QUERY = ConstConfig.API_PREIX + "trade/v1/order/query";
		ConstConfig.SEND_RECEIPT_API_URL = ConstConfig.API_PREIX + "trade/v1/sendreceipt";
		BaseApplication.onlineTimeOut = 10;
		// queryOrder sends through Volley, so this queue must be set up first.
		VolleyController.getInstance().initRequestQueue(context);
	}

	@After
	public void tearDown() {
		stub.stop();
		// Restores the static timeout so the 1 set by the timeout test does not carry into the
		// next test.
		BaseApplication.onlineTimeOut = BaseApplication.TIME_OUT;
	}

	@Test
	public void initThenLoginSetTheUserAndToken() throws Exception {
		// The callbacks may run on other threads; the queue hands their strings to the test
		// thread. poll waits up to 20 seconds and returns null if nothing came, which fails the
		// equality.
		final BlockingQueue<String> done = new ArrayBlockingQueue<String>(4);
		BaseApplication.app.init(context, new InitResultDealListener() {
			public boolean isNeedCancelRequest() { return false; }
			public void doInitSuccess(int retcode, HashMap hashMap) { done.add("init ok " + retcode); }
			public void doInitFailed(HashMap params) { done.add("init failed " + params); }
			public void doInitTimeOut(HashMap params) { done.add("init timeout"); }
		}, null);
		// Init must report retcode 0 before the token login is sent.
		assertEquals("init ok 0", done.poll(20, TimeUnit.SECONDS));

		BaseApplication.app.quickLogin(context, null, "host-token", new LoginResultDealListener() {
			public void doLoginBefore() { }
			public void doLoginSuccess(HashMap hashMap) { done.add("login ok"); }
			public void doLoginFailed(HashMap params) { done.add("login failed " + params); }
			public void doLoginTimeOut(HashMap params) { done.add("login timeout"); }
		});
		assertEquals("login ok", done.poll(20, TimeUnit.SECONDS));

		assertEquals(stub.getBaseUrl() + "/v2", BaseApplication.API);
		assertEquals(GatewayStub.USER_ID, BaseApplication.app.userInfo.getUserId());
		assertEquals(GatewayStub.MERCHANT, BaseApplication.merchantNameString);
		assertFalse(GlobalVar.userToken.isEmpty());
		// HttpEngine keeps the Set-Cookie header in BaseApplication.app.cookie, so the stored
		// cookie must carry the token that login returned.
		assertTrue(BaseApplication.app.cookie.contains("sessionid=" + GlobalVar.userToken));
		// The stub must have received the host's own token on token_login.
		assertEquals("host-token", stub.lastRequest("/v2/manage/token_login").get("token"));
	}

	@Test
	public void orderPaymentIsAcceptedAndTheOrderThenQueriesAsPaid() throws Exception {
		stub.addOrder("O100", "100", "Goods", "Shop");
		// card() with an order number sets tradeInfo.orderId, so this goes out as an order payment
		// with out_trade_no O100.
		card("100", "O100");

		HashMap result = new OrderPayment(context, "").execute();

		assertEquals(Boolean.FALSE, result.get("error"));
		assertEquals("0000", result.get("respCode"));
		// execute() copies the reply's syssn into BaseApplication.tradeInfo.
		assertEquals(result.get("syssn"), BaseApplication.tradeInfo.getSyssn());
		assertEquals("O100", stub.lastRequest("/v2/trade/orderpay").get("out_trade_no"));
		Reply reply = queryOrder("O100");
		// A newly added order queries as status "1" (see the query test); after payment it must
		// read "3".
		assertEquals("3", CacheData.getInstance().getData(reply.bundle.getString("json_cache_key")).get(0).get("status"));
	}

	@Test
	public void aDeclineComesBackAsErrorWithItsCodeAndMessage() throws Exception {
		// With txamt 1055 the stub declines, answering respCode 1055 and resperr "PIN incorrect".
		card("1055", null);

		HashMap result = new NewPayment(context, "").execute();

		// A decline is an error but not a timeout, so a caller shows the code and text rather than
		// starting a reversal.
		assertEquals(Boolean.FALSE, result.get("timeout"));
		assertEquals(Boolean.TRUE, result.get("error"));
		assertEquals("1055", result.get("respCode"));
		assertEquals("PIN incorrect", result.get("resperr"));
	}

	@Test
	public void aLoginWithNoCardInfoIsStillALogin() throws Exception {
		stub.alter("/v2/manage/token_login", "cardinfo", new ArrayList<Object>());

		assertEquals(Boolean.FALSE, new Login(context, null, "host-token", null).execute().get("error"));
	}

	@Test
	public void anApprovalWithoutResperrOrAuthidIsStillASuccess() throws Exception {
		// Both fields are set to null in the payment2 reply; NewPayment must still read the
		// approval and store syssn.
		stub.alter("/v2/trade/payment2", "resperr", null, "authid", null);
		card("100", null);
		HashMap result = new NewPayment(context, "").execute();
		assertEquals(Boolean.FALSE, result.get("error"));
		assertEquals(result.get("syssn"), BaseApplication.tradeInfo.getSyssn());

		stub.alter("/v2/trade/tocard", "resperr", null);
		// card() before each trade gives it a fresh TradeInfo, since the previous execute wrote
		// its syssn into the shared one.
		card("100", null);
		assertEquals(Boolean.FALSE, new ToCard(context).execute().get("error"));
		stub.alter("/v2/trade/tocard", "authid", null);
		card("100", null);
		// ToCard is run again after its reply's authid is also altered to null.
		assertEquals(Boolean.FALSE, new ToCard(context).execute().get("error"));
	}

	@Test
	public void theTransactionTimeIsOnTheTwentyFourHourClock() {
		TimeZone saved = TimeZone.getDefault();
		// Whole hours since the epoch, taken mod 24, give the current UTC hour.
		int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
		// The offset makes local time 15 o'clock, since utcHour + (39 - utcHour) % 24 is 15 mod
		// 24. For example, utcHour 10 gives GMT+5 and utcHour 20 gives GMT+19, both landing on 15,
		// while a 12-hour clock would print 03.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (39 - utcHour) % 24));
		try {
			assertEquals("15", BaseApplication.dataEngine.getTxTime().substring(0, 2));
		} finally {
			// The default time zone is global to the JVM, so it is restored even when the
			// assertion fails.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void noAnswerWithinTheTimeOutComesBackAsTimeout() throws Exception {
		// The stub holds payment2's reply for 4 seconds while onlineTimeOut is 1, so execute must
		// give up first and report a timeout.
		stub.delay("/v2/trade/payment2", 4000);
		BaseApplication.onlineTimeOut = 1;
		card("100", null);

		HashMap result = new NewPayment(context, "").execute();

		assertEquals(Boolean.TRUE, result.get("timeout"));
	}

	@Test
	public void theOrderQueryFillsTheCacheOrderQueryHandlerReads() throws Exception {
		stub.addOrder("O200", "250", "Tea", "Shop");

		Reply reply = queryOrder("O200");

		assertEquals(1, reply.what);
		assertEquals("0000", reply.bundle.getString("respCode"));
		// The list is read through the key the listener put in the bundle, and each field comes
		// back as a String.
		ArrayList<HashMap<String, Object>> orders = CacheData.getInstance()
				.getData(reply.bundle.getString("json_cache_key"));
		assertNotNull(orders);
		Map<String, Object> order = orders.get(0);
		assertEquals("1", order.get("status"));
		assertEquals("250", order.get("txamt"));
		assertEquals("O200", order.get("orderno"));
		assertEquals("Shop", order.get("mchntnm"));
		assertEquals("Tea", order.get("goods_name"));
	}

	/** A swiped magnetic card for txamt; orderNo set makes it an order payment. */
	private void card(String txamt, String orderNo) {
		TradeInfo info = new TradeInfo();
		info.setTrackdata("6222020000000001234=2912");
		info.setCardpin("0123456789ABCDEF");
		info.setMac("00000000");
		info.setClisn("123456");
		info.setTxamt(txamt);
		info.setTxdtm(Utils.getTime());
		info.setOrderId(orderNo);
		info.setCreateUserid(GatewayStub.USER_ID);
		// ConfigParams.orderno is set as well, to null for a plain payment.
		ConfigParams.orderno = orderNo;
		BaseApplication.tradeInfo = info;
	}

	private static final class Reply {
		int what;
		Bundle bundle;
	}

	/** Sends the order query as UnkonwResultActivity does and waits for the handler's message. */
	private Reply queryOrder(String orderNo) throws Exception {
		final Reply reply = new Reply();
		// The handler is on the main looper, which Robolectric only runs when idle() is called
		// below.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply.what = msg.what;
				reply.bundle = msg.getData();
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", GatewayStub.USER_ID);
		params.put("businm", "orderquery");
		params.put("busicd", "181002");
		params.put("create_userid", GatewayStub.USER_ID);
		params.put("out_trade_no", orderNo);
		params.put("qf_token", GlobalVar.userToken);
		OrderDetailNetImpl listener = new OrderDetailNetImpl(handler);
		VolleyController.getInstance().addToRequestQueue(new NormalStringRequest(Request.Method.GET, params,
				ConstConfig.TRADE_ORDER_QUERY, listener, listener));
		long end = System.currentTimeMillis() + 20000;
		// The handler sets bundle after what, so null means no message yet. The loop gives up
		// after 20 seconds, and the assertion then fails.
		while (reply.bundle == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertNotNull("no reply to the order query", reply.bundle);
		return reply;
	}
}
