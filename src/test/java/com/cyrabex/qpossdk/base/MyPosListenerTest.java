/*
 * Drives MyPosListener through QPOSService, set up the way the reader screen does it. setUp builds
 * a fresh application and trade and gives the listener a serial number, amount, time and type. It
 * installs a handler that records each message code. connectAndTrade connects, waits for message
 * 50, sets the DES key and starts the trade. The tests then read the trade fields the listener
 * filled in, decrypting the track block with that same key. The static GlobalVar and
 * BaseApplication fields are shared between the listener and the tests, which set
 * isReceiveTradeResult and the transaction result to play the gateway's answer.
 */
package com.cyrabex.qpossdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrabex.qpossdk.entity.TradeInfo;
import com.dspread.xpos.QPOSService;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * MyPosListener on the card-reader stand-in, registered and driven as ReaderActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPosListenerTest {
	/**
	 * The hex DES key given to the reader, and the key that track2 decrypts the track block with.
	 */
	private static final String DES_KEY = "0123456789ABCDEF";
	/**
	 * The what of each message the handler receives, in arrival order.
	 */
	private final List<Integer> messages = new CopyOnWriteArrayList<Integer>();
	private final List<String> answers = new CopyOnWriteArrayList<String>();
	/** Run as message 40 is posted, as a gateway answering at once would. */
	private volatile Runnable on40;

	@Before
	public void setUp() throws Exception {
		BaseApplication.app = null;
		BaseApplication.getInstance(RuntimeEnvironment.getApplication());
		BaseApplication.tradeInfo = new TradeInfo();
		BaseApplication.tradeInfo.setType(1);
		BaseApplication.transactionResult = new TransactionResult();
		GlobalVar.pos = QPOSService.getInstance(QPOSService.CommunicationMode.BLUETOOTH);
		GlobalVar.isNeedIccNotify = false;
		GlobalVar.listener = new MyPosListener(RuntimeEnvironment.getApplication());
		// The serial number, amount and type given here are the ones the swiped-card test later
		// finds in the trade.
		GlobalVar.listener.initListener("000123", "1250", "20250102030405", 1);
		GlobalVar.listener.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}

			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				if (msg.what == 40 && on40 != null) {
					on40.run();
				}
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
		});
		GlobalVar.pos.initListener(GlobalVar.listener);
	}

	@After
	public void tearDown() {
		// isReceiveTradeResult is static and some tests set it, so it is cleared to keep it from
		// leaking into the next test.
		GlobalVar.isReceiveTradeResult = false;
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Connects and, on message 50, starts the trade as ReaderActivity.afterPOSConnected does. */
	private void connectAndTrade() throws InterruptedException {
		GlobalVar.pos.connectBT("00:15:83:00:00:01");
		waitUntil(() -> messages.contains(50));
		// The key is set after the connection and before the trade, so the track data read during
		// the trade is encrypted with it.
		GlobalVar.pos.setDesKey(DES_KEY);
		GlobalVar.pos.doTrade_QF(10, "123", "trade");
	}

	/** The track block is a length byte and track 2 under the des key: pan D expiry service code. */
	private static String track2(String trackBlock) throws Exception {
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(DES_KEY), "DES"));
		byte[] block = hex(trackBlock);
		// The first byte must equal the number of bytes after it.
		assertEquals(block.length - 1, block[0]);
		StringBuilder sb = new StringBuilder();
		// Decrypts everything after the length byte with DES in ECB mode and without padding, so
		// the block length must be a multiple of 8.
		for (byte b : des.doFinal(block, 1, block.length - 1)) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	private static byte[] hex(String s) {
		// Two characters make one byte. With an odd length the last character is dropped. A value
		// such as EF (239) wraps to -17 when cast.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	@Test
	public void swipedCardFillsTheTradeAndSends41() throws Exception {
		QPOSService.presentCard(false, "6228481234567893", "2612", "123456");
		connectAndTrade();
		waitUntil(() -> messages.contains(41));

		TradeInfo trade = BaseApplication.tradeInfo;
		// Swiped track 2 is expected to start with the card number, D, the expiry 2612 and 101.
		assertTrue(track2(trade.getTrackdata()).startsWith("6228481234567893D2612101"));
		// Both the PIN block and the MAC are expected to be 16 hex characters.
		assertEquals(16, trade.getCardpin().length());
		assertEquals(16, trade.getMac().length());
		// The stored card number keeps its first 6 and last 4 digits, with the 6 in between
		// masked.
		assertEquals("622848******7893", trade.getCardnum());
		assertEquals("000123", trade.getClisn());
		assertEquals("000123", trade.getOrigclisn());
		assertEquals("1250", trade.getTxamt());
		assertFalse(trade.isIcPayment());
	}

	@Test
	public void chipCardsOnlineDataIsParsedAndTheReaderIsAnsweredOnceTheResultIsSet() throws Exception {
		// A leftover true flag must be cleared by the listener before it waits for this trade's
		// result.
		GlobalVar.isReceiveTradeResult = true; // left from an earlier trade
		QPOSService.presentCard(true, "6228481234567893", "2612", "1234");
		connectAndTrade();
		waitUntil(() -> messages.contains(40) && !GlobalVar.isReceiveTradeResult);

		TradeInfo trade = BaseApplication.tradeInfo;
		assertTrue(trade.isIcPayment());
		// Chip track 2 is expected to end the same prefix in 201, and its PIN block to be 24
		// characters.
		assertTrue(track2(trade.getTrackdata()).startsWith("6228481234567893D2612201"));
		assertEquals(24, trade.getCardpin().length());
		assertEquals(16, trade.getMac().length());
		assertEquals("001", trade.getCardSeqNum());
		assertTrue(trade.getIccData().startsWith("9F2608"));
		assertTrue(trade.getIccData().contains("9F0206000000001250"));
		assertTrue(messages.contains(55));
		// Message 3 is the answer to the reader, and it must not come before a result is set.
		assertFalse(messages.contains(3));

		// the payment's answer, as TradeProcessActivity sets it
		BaseApplication.transactionResult.setResult(TransactionResult.RESULT_SUCCESS);
		GlobalVar.isReceiveTradeResult = true;
		waitUntil(() -> messages.contains(3));
	}

	@Test
	public void aResultSetAsMessage40IsPostedStillAnswersTheReader() throws Exception {
		// The result is set while message 40 is still being queued, before the handler runs. The
		// listener must still answer the reader and send message 3.
		on40 = () -> {
			BaseApplication.transactionResult.setResult(TransactionResult.RESULT_SUCCESS);
			GlobalVar.isReceiveTradeResult = true;
		};
		QPOSService.presentCard(true, "6228481234567893", "2612", "1234");
		connectAndTrade();
		waitUntil(() -> messages.contains(3));
	}

	@Test
	public void aDeclinedRechargeIsAnsweredOnceWithTheDecline() throws Exception {
		BaseApplication.tradeInfo.setType(13);
		// The subclass records every online result sent back to the reader, so the test can check
		// there was exactly one.
		GlobalVar.pos = new QPOSService() {
			@Override
			public void sendOnlineProcessResult(String response) {
				answers.add(response);
				super.sendOnlineProcessResult(response);
			}
		};
		GlobalVar.pos.initListener(GlobalVar.listener);
		QPOSService.presentCard(true, "6228481234567893", "2612", "1234");
		connectAndTrade();
		waitUntil(() -> messages.contains(40));
		BaseApplication.transactionResult.setResult(TransactionResult.RESULT_FAILED);
		GlobalVar.isReceiveTradeResult = true;
		// Clearing the list means the wait for 50 below sees only the new connection's message.
		messages.clear();
		GlobalVar.pos.connectBT("00:15:83:00:00:01"); // answered once the listener has replied
		waitUntil(() -> messages.contains(50));
		// A declined recharge (type 13) is answered exactly once, with this response.
		assertEquals(Collections.singletonList("8A023035"), answers);
	}

	@Test
	public void theCardNumberIsNotLogged() throws Exception {
		QPOSService.presentCard(false, "6228481234567893", "2612", "123456");
		GlobalVar.pos.connectBT("00:15:83:00:00:01");
		waitUntil(() -> messages.contains(50));
		// getCardNo makes the reader report the card number as message 34. No log entry may
		// contain the full number.
		GlobalVar.pos.getCardNo();
		waitUntil(() -> messages.contains(34));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("6228481234567893"));
		}
	}
}
