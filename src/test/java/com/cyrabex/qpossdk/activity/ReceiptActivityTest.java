/*
 * Tests ReceiptActivity as reached from SuccessResultActivity's send-receipt button, with a trade
 * paid at a GatewayStub in setUp. setUp points the API, prefix and send-receipt URLs at the stub,
 * fills BaseApplication.tradeInfo with a type 1 trade of 100, and runs NewPayment on it. open
 * builds the success screen and follows its button, and type taps digit buttons into the number
 * field. Tests cover keypad entry and deletion, refusal of a malformed number and sending a good
 * one.
 */
package com.cyrabex.qpossdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cyrabex.qpossdk.apis.payserver.NewPayment;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.entity.PayOrderInfo;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.pay.CyraBexCallBack;
import com.cyrabex.qpossdk.pay.CyraBexSdk;
import com.cyrabex.qpossdk.stub.GatewayStub;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The e-receipt screen, opened by "send receipt" on the success screen of a trade paid at GatewayStub. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptActivityTest {
	private final GatewayStub stub = new GatewayStub();
	/**
	 * Kept so the last test can check that the success screen finishes too.
	 */
	private SuccessResultActivity success;

	@Before
	public void setUp() throws Exception {
		stub.start();
		BaseApplication.app = null;
		BaseApplication.getInstance(RuntimeEnvironment.getApplication());
		BaseApplication.API = stub.getBaseUrl() + "/v2";
		ConstConfig.API_PREIX = stub.getBaseUrl() + "/";
		// Set from the new prefix as well, since it is a separate static.
		ConstConfig.SEND_RECEIPT_API_URL = ConstConfig.API_PREIX + "trade/v1/sendreceipt";
		TradeInfo info = new TradeInfo();
		info.setType(1);
		info.setTrackdata("6222020000000001234=2912");
		info.setCardpin("0123456789ABCDEF");
		info.setMac("00000000");
		info.setClisn("123456");
		info.setTxamt("100");
		info.setTxdtm(Utils.getTime());
		BaseApplication.tradeInfo = info;
		// Runs the payment against the stub for the trade above before any screen opens.
		new NewPayment(RuntimeEnvironment.getApplication(), "").execute();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void keypadEntersANumberAndEachTapOfDeleteRemovesOneDigit() throws Exception {
		final ReceiptActivity receipt = open();
		final EditText number = type(receipt, "1381234");
		assertEquals("1381234", number.getText().toString());

		View del = receipt.findViewById(receipt.id("btnDel"));
		// Each hold of about 100 ms followed by a lift removes exactly one digit: 1381234 becomes
		// 138123, then 13812.
		for (String left : new String[] {"138123", "13812"}) {
			holdDelete(del, MotionEvent.ACTION_UP);
			assertEquals(left, number.getText().toString());
		}
	}

	@Test
	public void deleteTouchTakenOverByTheParentStopsDeleting() throws Exception {
		ReceiptActivity receipt = open();
		EditText number = type(receipt, "1381234");
		// A cancel instead of an up must stop the delete just as a lift does, leaving one digit
		// removed.
		holdDelete(receipt.findViewById(receipt.id("btnDel")), MotionEvent.ACTION_CANCEL);
		assertEquals("138123", number.getText().toString());
	}

	/** Holds delete for about 100 ms, ends the touch with liftAction, then waits a second for any repeat to show. */
	private static void holdDelete(View del, int liftAction) throws InterruptedException {
		// Both events share one down time, and the lift is stamped 100 ms later to match the
		// sleep.
		long now = SystemClock.uptimeMillis();
		del.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(100);
		del.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, liftAction, 0, 0, 0));
		// 50 rounds of 20 ms idle the looper for about a second, long enough for a repeat delete
		// still running to change the text.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void aMalformedNumberIsRefusedWithItsMessage() throws Exception {
		ReceiptActivity receipt = open();
		// Eleven digits like the accepted number, but starting with 12 rather than 13.
		type(receipt, "12812345678");

		receipt.findViewById(receipt.id("btn_submit")).performClick();

		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		// The number is refused before any request reaches the stub.
		assertTrue(stub.requests("/trade/v1/sendreceipt").isEmpty());
	}

	@Test
	public void aGoodNumberIsSentAndTheScreenEndsWithTheTrade() throws Exception {
		final StringBuilder heard = new StringBuilder();
		// The pay registers the callback that hears the end of the trade when the receipt screen
		// closes.
		CyraBexSdk.getInstance().pay(RuntimeEnvironment.getApplication(), new PayOrderInfo(), new CyraBexCallBack() {
			public void onPayResultSuccess() { heard.append("success"); }
			public void onPayResultFail() { heard.append("fail"); }
			public void onPayResultCancel() { heard.append("cancel"); }
			public void onPayResultUnknow() { heard.append("unknown"); }
		});
		final ReceiptActivity receipt = open();
		type(receipt, "13812345678");

		receipt.findViewById(receipt.id("btn_submit")).performClick();

		waitFor(receipt::isFinishing);
		Map<String, String> sent = stub.lastRequest("/trade/v1/sendreceipt");
		// The request carries the trade's syssn and the typed number as contact.
		assertEquals(BaseApplication.tradeInfo.getSyssn(), sent.get("syssn"));
		assertEquals("13812345678", sent.get("contact"));
		assertEquals("签购单发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(success.isFinishing());
		assertEquals("success", heard.toString());
	}

	/** The success screen of the paid trade, then its "send receipt" button. */
	private ReceiptActivity open() {
		success = Robolectric.buildActivity(SuccessResultActivity.class, new Intent().putExtra("contactString", ""))
				.setup().get();
		// The click starts ReceiptActivity with an intent that is checked and then reused to build
		// it.
		success.findViewById(success.id("btn_send_receipt")).performClick();
		Intent next = shadowOf(success).getNextStartedActivity();
		assertEquals(ReceiptActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ReceiptActivity.class, next).setup().get();
	}

	private static EditText type(ReceiptActivity receipt, String digits) {
		for (char c : digits.toCharArray()) {
			// Digit buttons are found by the id btn plus the digit.
			receipt.findViewById(receipt.id("btn" + c)).performClick();
		}
		return (EditText) receipt.findViewById(receipt.id("et_smsValue"));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 250 rounds of 20 ms wait about 5 s.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}
}
