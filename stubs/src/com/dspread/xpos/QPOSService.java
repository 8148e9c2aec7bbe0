/*
 * Stand-in for the QPOS card reader's SDK (the device): com.dspread.xpos.QPOSService with its nested types
 * and its listener, QPOSService.QPOSServiceListener. It is not the vendor's SDK. It was written from the
 * callers in this tree (base/MyPosListener, ReaderActivity, ReaderMessageHandler, PosInitRunnable,
 * ReaderInitTask, ...), for tests and the example. It has the members the code calls or implements, plus
 * one test hook, presentCard, which puts a card in front of the reader.
 *
 * The reader answers on its own worker thread, one call at a time in the order the calls arrive, as the
 * device's SDK does. It plays the presented card:
 *  swipe: doTrade_QF > onRequestTime/sendTime > onRequestWaitingUser > [onRequestSetPin/sendPin]
 *         > onDoTradeResult(MCR, {trackblock, pinblock, macblock, maskedPAN, posId, psamId})
 *  chip:  doTrade_QF > onRequestTime/sendTime > onRequestWaitingUser > onDoTradeResult(ICC, {}) > doEmvApp
 *         > onRequestSelectEmvApp/selectEmvApp > onRequestSetAmount/setAmount > onRequestFinalConfirm/finalConfirm
 *         > [onRequestSetPin/sendPin] > onRequestIsServerConnected/isServerConnected > onRequestOnlineProcess(hex)
 *         > sendOnlineProcessResult("8A02" + auth response code [+ issuer data]) > onRequestBatchData and
 *         onRequestTransactionResult(APPROVED) for "3030", onRequestTransactionResult(DECLINED) otherwise
 *         (null or malformed: TERMINATED). An approval whose issuer data is not hex is refused by the card:
 *         onReturnReversalData, then DECLINED.
 * Blocks: the track (track 2 data from card number, expiry and service code) is DES-encrypted under the key
 * of setDesKey; the PIN block (ISO 9564 format 0) and the MAC (DES CBC-MAC over the trade data of
 * doTrade_QF, the track block and the PIN block) use the work key that udpateWorkKey loads (the first 8
 * bytes of the envelope), which is the setDesKey key until one is loaded. The cryptogram 9F26 is a CBC-MAC
 * over the chip data under a key taken from the card number.
 */
package com.dspread.xpos;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class QPOSService {
	public enum CommunicationMode { AUDIO, BLUETOOTH }
	public enum DoTradeResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE }
	public enum EmvOption { START }
	public enum TransactionType { GOODS, INQUIRY, PAYMENT, TRANSFER }
	public enum TransactionResult { APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL,
		DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, CARD_BLOCKED_OR_NO_EMV_APPS, INVALID_ICC_DATA }
	public enum Display { CLEAR_DISPLAY_MSG, PLEASE_WAIT, REMOVE_CARD, TRY_ANOTHER_INTERFACE, PROCESSING,
		INPUT_PIN_ING, MAG_TO_ICC_TRADE }
	public enum Error { CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE,
		INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR,
		MAC_ERROR, CMD_TIMEOUT }
	public enum UpdateInformationResult { UPDATE_SUCCESS, UPDATE_FAIL, UPDATE_PACKET_VEFIRY_ERROR,
		UPDATE_PACKET_LEN_ERROR }

	public interface QPOSServiceListener {
		void onRequestSetAmount();
		void onRequestWaitingUser();
		void onDoTradeResult(DoTradeResult result, Hashtable<String, String> decodeData);
		void onRequestSelectEmvApp(ArrayList<String> appList);
		void onRequestTransactionLog(String tlv);
		void onRequestFinalConfirm();
		void onRequestIsServerConnected();
		void onRequestOnlineProcess(String tlv);
		void onRequestBatchData(String tlv);
		void onReturnReversalData(String tlv);
		void onQposIdResult(Hashtable<String, String> posIdTable);
		void onRequestSignatureResult(byte[] signature);
		void onError(Error error);
		void onGetCardNoResult(String cardNo);
		void onQposInfoResult(Hashtable<String, String> posInfo);
		void onRequestDisplay(Display display);
		void onRequestNoQposDetected();
		void onRequestQposConnected();
		void onRequestQposDisconnected();
		void onRequestTime();
		void onRequestTransactionResult(TransactionResult result);
		void onRequestUpdateWorkKeyResult(UpdateInformationResult result);
		void onRequestCalculateMac(String mac);
		void onReturnApduResult(boolean ok, String apdu, int length);
		void onReturnGetPinResult(Hashtable<String, String> result);
		void onReturnPowerOffIccResult(boolean ok);
		void onReturnPowerOnIccResult(boolean ok, String ksn, String atr, int atrLength);
		void onReturnSetSleepTimeResult(boolean ok);
		void onRequestSetPin();
		void onReturnCustomConfigResult(boolean ok, String result);
		void onReturnSetMasterKeyResult(boolean ok);
		void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> results);
		void onBluetoothBondFailed();
		void onBluetoothBondTimeout();
		void onBluetoothBonded();
		void onBluetoothBonding();
		void onLcdShowCustomDisplay(boolean ok);
		void onReturniccCashBack(Hashtable<String, String> result);
		void onUpdatePosFirmwareResult(boolean ok);
		void onUpdatePosFirmwareResult(UpdateInformationResult result);
		void onReturnDownloadRsaPublicKey(HashMap<String, String> key);
		void onGetPosComm(int mode, String amount, String posId);
		void onUpdateMasterKeyResult(boolean ok, Hashtable<String, String> result);
		void onPinKey_TDES_Result(String result);
		void onEmvICCExceptionData(String tlv);
		void onSetParamsResult(boolean ok, Hashtable<String, Object> result);
		void onGetInputAmountResult(boolean ok, String amount);
		void onReturnNFCApduResult(boolean ok, String apdu, int length);
		void onReturnPowerOnNFCResult(boolean ok, String ksn, String atr, int atrLength);
		void onReturnPowerOffNFCResult(boolean ok);
		void onCbcMacResult(String mac);
		void onReadBusinessCardResult(boolean ok, String data);
		void onWriteBusinessCardResult(boolean ok);
		void onConfirmAmountResult(boolean ok);
	}

	/** The reader's own identity: a 20-digit terminal id and an 8-byte PSAM id (hex). */
	private static final String POS_ID = "10000000000000000001";
	private static final String PSAM_ID = "5053414D00000001";

	private enum Step { IDLE, TIME, CARD, CARD_NO, EMV, APP, AMOUNT, CONFIRM, PIN, SERVER, ONLINE }

	private static final class Card {
		final boolean chip;
		final String pan, expiry, pin;

		Card(boolean chip, String pan, String expiry, String pin) {
			this.chip = chip;
			this.pan = pan;
			this.expiry = expiry;
			this.pin = pin;
		}
	}

	private static QPOSService instance;
	private static volatile Card card;

	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "qpos-stand-in");
		t.setDaemon(true);
		return t;
	});
	private final SecureRandom random = new SecureRandom();
	private volatile QPOSServiceListener listener;
	private volatile boolean connected, scriptResult;
	private Context context;
	// Trade state; touched only on the worker thread.
	private Step step = Step.IDLE;
	private byte[] desKey = new byte[8], workKey;
	private Card playing;
	private String extra = "", time, pin, amount = "0", currency = "156";
	private TransactionType type = TransactionType.GOODS;
	private String unpredictable;
	private int atc;

	public static QPOSService getInstance(CommunicationMode mode) {
		synchronized (QPOSService.class) {
			if (instance == null) {
				instance = new QPOSService();
			}
			return instance;
		}
	}

	/**
	 * Test hook: puts a card in front of the reader (chip = inserted, otherwise swiped), replacing any
	 * earlier one, or takes it away when pan is null. pan: 12-19 digits; expiry: YYMM; pin: 4-12 digits
	 * typed on the reader's keypad, or null to have the reader ask the phone (onRequestSetPin, sendPin).
	 * The card stays presented for later trades. A reader that waits for a card plays it at once.
	 */
	public static void presentCard(boolean chip, String pan, String expiry, String pin) {
		if (pan != null && (!pan.matches("\\d{12,19}") || expiry == null || !expiry.matches("\\d{4}")
				|| (pin != null && !pin.matches("\\d{4,12}")))) {
			throw new IllegalArgumentException("card: pan 12-19 digits, expiry YYMM, pin 4-12 digits or null");
		}
		final QPOSService pos;
		synchronized (QPOSService.class) {
			card = pan == null ? null : new Card(chip, pan, expiry, pin);
			pos = instance;
		}
		if (pos != null) {
			pos.worker.execute(() -> {
				if ((pos.step == Step.CARD || pos.step == Step.CARD_NO) && card != null) {
					pos.play();
				}
			});
		}
	}

	public void setConext(Context context) {
		this.context = context;
	}

	public void initListener(QPOSServiceListener listener) {
		this.listener = listener;
	}

	public void connectBT(String mac) {
		worker.execute(() -> {
			if (mac == null || mac.isEmpty()) {
				call(QPOSServiceListener::onRequestNoQposDetected);
				return;
			}
			connected = true;
			call(QPOSServiceListener::onRequestQposConnected);
		});
	}

	public void disconnectBT() {
		worker.execute(() -> {
			boolean was = connected;
			connected = false;
			step = Step.IDLE;
			if (was) {
				call(QPOSServiceListener::onRequestQposDisconnected);
			}
		});
	}

	public boolean getBluetoothState() {
		return connected;
	}

	public void openAudio() {
		connectBT("audio");
	}

	public void closeAudio() {
		disconnectBT();
	}

	public void resetQPOS() {
		worker.execute(() -> step = Step.IDLE);
	}

	public void setDesKey(String hex) {
		worker.execute(() -> {
			byte[] key = hex(hex);
			if (key == null || key.length < 8) {
				call(l -> l.onError(Error.INPUT_INVALID_FORMAT));
			} else {
				desKey = Arrays.copyOf(key, 8);
			}
		});
	}

	public void doTrade_QF(int tradeMode, String clientSnLast3, String extraString) {
		worker.execute(() -> {
			if (present()) {
				extra = extraString == null ? "" : extraString;
				pin = null;
				to(Step.TIME, QPOSServiceListener::onRequestTime);
			}
		});
	}

	public void sendTime(String terminalTime) {
		worker.execute(() -> {
			if (expect(Step.TIME)) {
				time = terminalTime != null && terminalTime.matches("\\d{14}") ? terminalTime
						: new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				waitForCard(Step.CARD);
			}
		});
	}

	public void getCardNo() {
		worker.execute(() -> {
			if (present()) {
				waitForCard(Step.CARD_NO);
			}
		});
	}

	public void getQposId() {
		worker.execute(() -> {
			if (present()) {
				Hashtable<String, String> id = new Hashtable<>();
				id.put("posId", POS_ID);
				id.put("psamId", PSAM_ID);
				call(l -> l.onQposIdResult(id));
			}
		});
	}

	public void udpateWorkKey(String digitalEnvelope) {
		worker.execute(() -> {
			byte[] envelope = hex(digitalEnvelope);
			UpdateInformationResult result = UpdateInformationResult.UPDATE_SUCCESS;
			if (digitalEnvelope == null || digitalEnvelope.isEmpty()) {
				result = UpdateInformationResult.UPDATE_FAIL;
			} else if (envelope == null) {
				result = UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR;
			} else if (envelope.length % 8 != 0) {
				result = UpdateInformationResult.UPDATE_PACKET_LEN_ERROR;
			} else {
				workKey = Arrays.copyOf(envelope, 8);
			}
			UpdateInformationResult r = result;
			call(l -> l.onRequestUpdateWorkKeyResult(r));
		});
	}

	public void doEmvApp(EmvOption option) {
		worker.execute(() -> {
			if (expect(Step.EMV)) {
				ArrayList<String> apps = new ArrayList<>();
				apps.add("A000000333010101");
				to(Step.APP, l -> l.onRequestSelectEmvApp(apps));
			}
		});
	}

	public void selectEmvApp(int index) {
		worker.execute(() -> {
			if (!expect(Step.APP)) {
				return;
			} else if (index != 0) {
				end(TransactionResult.SELECT_APP_FAIL);
			} else {
				to(Step.AMOUNT, QPOSServiceListener::onRequestSetAmount);
			}
		});
	}

	public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType) {
		worker.execute(() -> {
			if (expect(Step.AMOUNT)) {
				String digits = amount == null ? "" : amount.replaceAll("\\D", "");
				this.amount = digits.isEmpty() ? "0" : digits;
				String cur = currencyCode == null ? "" : currencyCode.replaceAll("\\D", "");
				currency = cur.isEmpty() ? currency : cur;
				type = transactionType == null ? TransactionType.GOODS : transactionType;
				to(Step.CONFIRM, QPOSServiceListener::onRequestFinalConfirm);
			}
		});
	}

	public void finalConfirm(boolean confirmed) {
		worker.execute(() -> {
			if (!expect(Step.CONFIRM)) {
				return;
			} else if (!confirmed) {
				end(TransactionResult.CANCEL);
			} else {
				askPinThen();
			}
		});
	}

	public void sendPin(String pinEntered) {
		worker.execute(() -> {
			if (expect(Step.PIN)) {
				pin = pinEntered == null || pinEntered.isEmpty() ? null : pinEntered;
				afterPin();
			}
		});
	}

	public void isServerConnected(boolean online) {
		worker.execute(() -> {
			if (!expect(Step.SERVER)) {
				return;
			} else if (!online) {
				end(TransactionResult.TERMINATED);
			} else {
				unpredictable = String.format("%08X", random.nextInt());
				atc++;
				String data = onlineData();
				to(Step.ONLINE, l -> l.onRequestOnlineProcess(data));
			}
		});
	}

	public void sendOnlineProcessResult(String response) {
		worker.execute(() -> {
			if (!expect(Step.ONLINE)) {
				return;
			}
			String r = response == null ? "" : response.trim().toUpperCase();
			if (!r.startsWith("8A02") || r.length() < 8) {
				end(TransactionResult.TERMINATED);
				return;
			}
			String arc = r.substring(4, 8), issuerData = r.substring(8);
			if (!arc.equals("3030")) {
				end(TransactionResult.DECLINED);
			} else if (hex(issuerData) == null) {
				String reversal = iccData("00", arc);
				call(l -> l.onReturnReversalData(reversal));
				end(TransactionResult.DECLINED);
			} else {
				scriptResult = !issuerData.isEmpty();
				String batch = iccData("40", arc);
				call(l -> l.onRequestBatchData(batch));
				end(TransactionResult.APPROVED);
			}
		});
	}

	/** True when the host's last approval carried issuer data (scripts) that the card ran. */
	public boolean isIssScriptRes() {
		return scriptResult;
	}

	// ---- the card's steps ----

	private boolean present() {
		if (!connected) {
			call(QPOSServiceListener::onRequestNoQposDetected);
		}
		return connected;
	}

	private boolean expect(Step s) {
		if (step != s) {
			call(l -> l.onError(Error.CMD_NOT_AVAILABLE));
			return false;
		}
		return true;
	}

	private void to(Step s, Consumer<QPOSServiceListener> callback) {
		step = s;
		call(callback);
	}

	private void end(TransactionResult result) {
		step = Step.IDLE;
		call(l -> l.onRequestTransactionResult(result));
	}

	private void waitForCard(Step s) {
		scriptResult = false;
		to(s, QPOSServiceListener::onRequestWaitingUser);
		if (card != null) {
			play();
		}
	}

	private void play() {
		Card c = card;
		playing = c;
		if (step == Step.CARD_NO) {
			step = Step.IDLE;
			call(l -> l.onGetCardNoResult(c.pan));
		} else if (c.chip) {
			to(Step.EMV, l -> l.onDoTradeResult(DoTradeResult.ICC, new Hashtable<String, String>()));
		} else {
			askPinThen();
		}
	}

	private void askPinThen() {
		pin = playing.pin;
		if (pin == null) {
			to(Step.PIN, QPOSServiceListener::onRequestSetPin);
		} else {
			afterPin();
		}
	}

	private void afterPin() {
		if (playing.chip) {
			to(Step.SERVER, QPOSServiceListener::onRequestIsServerConnected);
			return;
		}
		step = Step.IDLE;
		byte[] track = trackBlock(), pinBlock = pinBlock();
		Hashtable<String, String> t = new Hashtable<>();
		t.put("trackblock", hex(track));
		t.put("pinblock", pinBlock == null ? "" : hex(pinBlock));
		t.put("macblock", hex(mac(track, pinBlock)));
		t.put("maskedPAN", masked());
		t.put("posId", POS_ID);
		t.put("psamId", PSAM_ID);
		call(l -> l.onDoTradeResult(DoTradeResult.MCR, t));
	}

	// ---- data the reader builds from the card ----

	/** One length byte, then track 2 (pan D expiry service-code, F-padded) DES-encrypted under the des key. */
	private byte[] trackBlock() {
		String track2 = playing.pan + "D" + playing.expiry + (playing.chip ? "201" : "101");
		while (track2.length() % 16 != 0) {
			track2 += "F";
		}
		byte[] enc = crypt(desKey, hex(track2), null);
		byte[] block = new byte[enc.length + 1];
		block[0] = (byte) enc.length;
		System.arraycopy(enc, 0, block, 1, enc.length);
		return block;
	}

	/** ISO 9564 format 0, encrypted under the work key; null when no PIN was entered. */
	private byte[] pinBlock() {
		if (pin == null) {
			return null;
		}
		String pan = playing.pan.substring(0, playing.pan.length() - 1);
		byte[] p = hex(("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
		byte[] a = hex("0000" + ("000000000000" + pan).substring(pan.length()));
		for (int i = 0; i < 8; i++) {
			p[i] ^= a[i];
		}
		return crypt(key(), p, null);
	}

	/** DES CBC-MAC (zero IV, zero padding) under the work key over the trade data, track block and PIN block. */
	private byte[] mac(byte[] track, byte[] pinBlock) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] trade = extra.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		data.write(trade, 0, trade.length);
		data.write(track, 0, track.length);
		if (pinBlock != null) {
			data.write(pinBlock, 0, pinBlock.length);
		}
		return cbcMac(key(), data.toByteArray());
	}

	/** Chip data as EMV TLV: 9F26 cryptogram, 9F27 its type (80 ARQC, 40 TC, 00 AAC), then the data it covers. */
	private String iccData(String cid, String arc) {
		String date = (time == null ? new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) : time).substring(2, 8);
		String cur = ("0000" + currency).substring(currency.length());
		String amt = ("000000000000" + amount).substring(amount.length());
		String kind = type == TransactionType.INQUIRY ? "31" : type == TransactionType.TRANSFER ? "40" : "00";
		String data = tlv("9F02", amt) + tlv("5F2A", cur)
				+ tlv("9A", date) + tlv("9C", kind) + tlv("9F37", unpredictable) + tlv("9F36", String.format("%04X", atc))
				+ (arc == null ? "" : tlv("8A", arc));
		String cardKey = ("0000000000000000" + playing.pan).substring(playing.pan.length());
		return tlv("9F26", hex(cbcMac(hex(cardKey), hex(data)))) + tlv("9F27", cid) + data;
	}

	/** The block for onRequestOnlineProcess, in the order MyPosListener.anlysData reads it (uppercase hex). */
	private String onlineData() {
		byte[] icc = hex(iccData("80", null)), track = trackBlock(), pinBlock = pinBlock();
		byte[] pinField = new byte[12];
		if (pinBlock != null) {
			System.arraycopy(pinBlock, 0, pinField, 0, 8);
			System.arraycopy(crypt(key(), new byte[8], null), 0, pinField, 8, 4);
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(icc.length >> 8);
		o.write(icc.length);
		o.write(icc, 0, icc.length);
		o.write(new byte[2], 0, 2);
		o.write(track, 0, track.length);
		o.write(pinField, 0, 12);
		o.write(hex(PSAM_ID), 0, 8);
		o.write(hex(POS_ID), 0, 10);
		o.write(mac(track, pinBlock), 0, 8);
		String masked = masked();
		for (String field : new String[] { "01", masked, playing.expiry, "201", "" }) {
			o.write(field.length());
			o.write(field.getBytes(), 0, field.length());
		}
		o.write(new byte[8], 0, 8);
		o.write(1);
		o.write(0x01);
		return hex(o.toByteArray());
	}

	private String masked() {
		String pan = playing.pan;
		return pan.substring(0, 6) + "*********".substring(0, pan.length() - 10) + pan.substring(pan.length() - 4);
	}

	private byte[] key() {
		return workKey != null ? workKey : desKey;
	}

	private static byte[] cbcMac(byte[] key, byte[] data) {
		byte[] enc = crypt(key, Arrays.copyOf(data, (data.length + 7) / 8 * 8), new byte[8]);
		return Arrays.copyOfRange(enc, enc.length - 8, enc.length);
	}

	private static byte[] crypt(byte[] key, byte[] data, byte[] iv) {
		try {
			Cipher des = Cipher.getInstance(iv == null ? "DES/ECB/NoPadding" : "DES/CBC/NoPadding");
			if (iv == null) {
				des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			} else {
				des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
			}
			return des.doFinal(data);
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String tlv(String tag, String valueHex) {
		return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
	}

	/** Hex text to bytes; null when the text is null or not an even number of hex digits. */
	private static byte[] hex(String s) {
		if (s == null || !s.matches("([0-9A-Fa-f]{2})*")) {
			return null;
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	private void call(Consumer<QPOSServiceListener> callback) {
		QPOSServiceListener l = listener;
		if (l != null) {
			try {
				callback.accept(l);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
