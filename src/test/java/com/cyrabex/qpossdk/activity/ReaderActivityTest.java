/*
 * Drives ReaderActivity in Robolectric with the QPOSService reader class and a GatewayStub for the
 * gateway. setUp resets static application state and starts a pay through CyraBexSdk so that
 * results records the callback outcome. It also fills BaseApplication.tradeInfo with a type 1
 * trade of 1250 on order O1. Tests present a card or call the reader's listener directly, then
 * poll the main looper for the next started screen or an error dialog. storedReader and
 * phonePinSwipe build the shared starting points.
 */
package com.cyrabex.qpossdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyrabex.qpossdk.Res;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.entity.PayOrderInfo;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.pay.CyraBexCallBack;
import com.cyrabex.qpossdk.pay.CyraBexSdk;
import com.cyrabex.qpossdk.stub.GatewayStub;
import com.dspread.xpos.QPOSService;

import java.util.HashMap;
import java.util.Hashtable;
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
 * ReaderActivity with the card-reader stand-in and GatewayStub: connect, read, PIN, key update, cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
	/**
	 * The Bluetooth address saved as the stored reader and also returned by the chooser.
	 */
	private static final String MAC = "00:11:22:33:44:55";
	private final GatewayStub stub = new GatewayStub();
	private final StringBuilder results = new StringBuilder();

	@Before
	public void setUp() throws Exception {
		stub.start();
		BaseApplication.API = stub.getBaseUrl() + "/v2";
		BaseApplication.app = null;
		BaseApplication.getInstance(RuntimeEnvironment.getApplication());
		BaseApplication.isPosInit = false;
		QPOSService.presentCard(false, null, null, null);
		// The adapter is enabled for the connection to the reader.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// This pay only registers the callback that results records; no screen it starts is built
		// here.
		CyraBexSdk.getInstance().pay(host, new PayOrderInfo(), new CyraBexCallBack() {
			public void onPayResultSuccess() { results.append("success"); }
			public void onPayResultFail() { results.append("fail"); }
			public void onPayResultCancel() { results.append("cancel"); }
			public void onPayResultUnknow() { results.append("unknow"); }
		});
		// as QfTradeCloudActivity.startTrade sets it
		BaseApplication.tradeInfo = new TradeInfo();
		BaseApplication.tradeInfo.setTxamt("1250");
		BaseApplication.tradeInfo.setType(1);
		BaseApplication.tradeInfo.setOrderId("O1");
		BaseApplication.tradeInfo.setCreateUserid("u1");
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** Runs the main looper until done holds (10 s at most). */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// 400 rounds with a 25 ms sleep give about 10 s.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String started(Activity activity) {
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		// Peeks rather than takes, so repeated polling sees the same intent and a later
		// getNextStartedActivity can still take it; returns an empty string when nothing has
		// started.
		return intent == null ? "" : intent.getComponent().getClassName();
	}

	/** Connected and asking for a card: the swipe-or-insert text is shown. */
	private static void waitForSwipeView(ReaderActivity activity) throws InterruptedException {
		final TextView description = (TextView) activity.findViewById(activity.id("tv_description"));
		// The swipe-or-insert prompt is the sign that the connection finished and a card is
		// awaited.
		waitUntil(() -> "请刷卡或插入IC卡".equals(description.getText().toString()));
	}

	private static ReaderActivity storedReader() throws InterruptedException {
		// A stored MAC makes the activity connect to it directly, unlike the empty MAC that opens
		// the chooser in the second test.
		BaseApplication.dataEngine.setBlueDeviceMac(MAC);
		ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
		waitForSwipeView(activity);
		return activity;
	}

	/** Waits for the PIN keypad, types the digits and confirms. */
	private static void typePin(ReaderActivity activity, String pin) throws InterruptedException {
		// keyboardHelper exists only once the reader asks for a PIN, so both null and
		// not-yet-showing are waited out.
		waitUntil(() -> activity.keyboardHelper != null && activity.keyboardHelper.isShowing());
		Dialog keypad = activity.keyboardHelper;
		for (char c : pin.toCharArray()) {
			// Each digit has its own button, found by the id btn_pin_ plus the digit.
			keypad.findViewById(Res.id(keypad.getContext(), "btn_pin_" + c)).performClick();
		}
		keypad.findViewById(Res.id(keypad.getContext(), "btn_pin_ok")).performClick();
	}

	@Test
	public void storedReaderIsConnectedAndASwipedCardReachesTheSignatureScreen() throws Exception {
		ReaderActivity activity = storedReader();
		// The card is presented only after the reader is waiting: a 16-digit PAN, expiry 2612 and
		// PIN 123456.
		QPOSService.presentCard(false, "6228481234567893", "2612", "123456");
		waitUntil(() -> started(activity).equals(PaintActivity.class.getName()));

		TradeInfo trade = BaseApplication.tradeInfo;
		// Masking keeps the first six and last four of the 16 digits, 622848 and 7893, with six
		// stars between.
		assertEquals("622848******7893", trade.getCardnum());
		assertEquals("5053414D00000001", trade.getPsamid());
		// The track data is 34 hex characters, and the PIN block and MAC are 16 each.
		assertTrue(trade.getTrackdata().matches("[0-9A-F]{34}"));
		assertTrue(trade.getCardpin().matches("[0-9A-F]{16}"));
		assertTrue(trade.getMac().matches("[0-9A-F]{16}"));
		assertEquals("1250", trade.getTxamt());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoStoredReaderTheChooserOpensAndItsPickIsConnected() throws Exception {
		BaseApplication.dataEngine.setBlueDeviceMac("");
		// Only create runs, so the chooser request started during creation can be answered before
		// start and resume.
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class).create();
		ReaderActivity activity = controller.get();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ChooseDeviceActivity.class.getName(), chooser.getComponent().getClassName());

		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra("result", 5).putExtra("address", MAC));
		// Start and resume run after the result, so the connection uses the address just received.
		controller.start().resume().visible();
		waitForSwipeView(activity);

		// The picked address is saved as the stored reader, and the reader reports Bluetooth
		// connected.
		assertEquals(MAC, BaseApplication.dataEngine.getBlueDeviceMac());
		assertTrue(GlobalVar.pos.getBluetoothState());
	}

	@Test
	public void macErrorRunsTheKeyUpdateThroughTheGatewayAndTheCardReadResumes() throws Exception {
		ReaderActivity activity = storedReader();
		// the reader ends its trade on the error; the card waits for the next one
		GlobalVar.pos.resetQPOS();
		GlobalVar.listener.onError(QPOSService.Error.MAC_ERROR);
		QPOSService.presentCard(false, "6228481234567893", "2612", "123456");
		waitUntil(() -> started(activity).equals(MacErrorUpdateActivity.class.getName()));
		// The update screen is built from the intent the reader activity started.
		MacErrorUpdateActivity update = Robolectric.buildActivity(MacErrorUpdateActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// Building the update screen activates the terminal and updates its keys at the stub; the
		// card read then resumes and reaches the signature screen.
		waitUntil(() -> started(activity).equals(PaintActivity.class.getName()));

		// The terminal id appears on both gateway requests and is stored afterwards, with key
		// version 1 recorded for it.
		String tid = "10000000000000000001";
		assertEquals(tid, stub.lastRequest("/v2/manage/active").get("terminalid"));
		assertEquals(tid, stub.lastRequest("/v2/manage/update_keys").get("terminalid"));
		assertEquals(tid, BaseApplication.dataEngine.getTID());
		assertEquals("1", BaseApplication.dataEngine.getUpdateKeyVersion(tid));
		assertTrue(update.isFinishing());
	}

	@Test
	public void pinAskedByTheReaderIsTypedOnThePhoneAndSentToIt() throws Exception {
		ReaderActivity activity = storedReader();
		// A null PIN makes the reader ask for one, so it is typed on the phone keypad.
		QPOSService.presentCard(false, "6228481234567893", "2612", null);
		typePin(activity, "123456");
		waitUntil(() -> started(activity).equals(PaintActivity.class.getName()));

		assertTrue(BaseApplication.tradeInfo.getCardpin().matches("[0-9A-F]{16}"));
	}

	/** A swipe as a reader with one of the phone-PIN terminal ids reports it, then the PIN typed on the phone. */
	private static ReaderActivity phonePinSwipe(String maskedPan) throws InterruptedException {
		// This terminal id is one whose PIN is typed on the phone and encrypted with a key fetched
		// from the gateway.
		BaseApplication.dataEngine.setTID("00000003000300100127");
		BaseApplication.dataEngine.setPID("5053414D00000001");
		ReaderActivity activity = storedReader();
		Hashtable<String, String> swipe = new Hashtable<String, String>();
		swipe.put("trackblock", "08A1B2C3D4E5F60718");
		swipe.put("pinblock", "");
		swipe.put("macblock", "0102030405060708");
		// Leaving maskedPAN out is what makes PIN encryption fail in the error test.
		if (maskedPan != null) {
			swipe.put("maskedPAN", maskedPan);
		}
		swipe.put("posId", "00000003000300100127");
		swipe.put("psamId", "5053414D00000001");
		// The MCR result goes to the listener directly instead of through a presented card; its
		// pinblock is empty.
		GlobalVar.listener.onDoTradeResult(QPOSService.DoTradeResult.MCR, swipe);
		typePin(activity, "123456");
		return activity;
	}

	@Test
	public void phonePinTerminalEncryptsThePinWithTheGatewaysPinKey() throws Exception {
		ReaderActivity activity = phonePinSwipe("622848******7893");
		waitUntil(() -> started(activity).equals(PaintActivity.class.getName()));

		assertEquals("00000003000300100127", stub.lastRequest("/v2/manage/get_pinkey").get("terminalid"));
		assertTrue(BaseApplication.tradeInfo.getCardpin().matches("[0-9A-F]{16}"));
	}

	@Test
	public void pinThatCannotBeEncryptedEndsInThePinErrorAndNoSignature() throws Exception {
		ReaderActivity activity = phonePinSwipe(null);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals("获取密码密钥失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The activity stays open on the error dialog.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void keyUpdateRefusedOrUnansweredShowsItsErrorText() throws Exception {
		ReaderActivity activity = storedReader();
		HashMap<String, Object> refused = new HashMap<String, Object>();
		refused.put("respCode", "1150");
		refused.put("resperr", "Key update refused");
		// serverResult is what message 28 reads: with a respCode and a resperr, the resperr text
		// is shown.
		activity.serverResult = refused;
		activity.handler.sendEmptyMessage(28);
		ShadowLooper.idleMainLooper();
		assertEquals("Key update refused", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// An empty result with no code shows the connection-timeout text instead.
		activity.serverResult = new HashMap<String, Object>();
		activity.handler.sendEmptyMessage(28);
		ShadowLooper.idleMainLooper();
		assertEquals("服务器连接超时", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void backThenCancelReportsAUserCancel() throws Exception {
		ReaderActivity activity = storedReader();
		// Back does not leave at once; it asks for confirmation first.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消本次交易吗？", ((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("cancel", results.toString());
		assertEquals("用户取消交易", CyraBexSdk.getInstance().getOrderResult().errorInfo);
		assertTrue(activity.isFinishing());
		// The reader is also marked as reset through the static GlobalVar.isReset.
		assertTrue(GlobalVar.isReset);
	}
}
