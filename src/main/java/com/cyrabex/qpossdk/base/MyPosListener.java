/*
 * Bridges card-reader callbacks from QPOSService to the app: each callback either answers the
 * reader at once through GlobalVar.pos, or records card data into the shared
 * BaseApplication.tradeInfo and posts a numbered message to the app's Handler. Magnetic-stripe
 * reads arrive in onDoTradeResult. Chip reads go through onRequestOnlineProcess, which parses the
 * reader's packed data with anlysData and then blocks until another thread flags the host result
 * in GlobalVar. Later callbacks for batch data, reversal data and transaction results read that
 * same shared result to decide what to post or send. Signature data is unpacked, written as a
 * one-bit BMP on external storage and stored Base64-encoded on the trade.
 */
package com.cyrabex.qpossdk.base;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.dspread.xpos.QPOSService;
import com.dspread.xpos.QPOSService.Display;
import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.EmvOption;
import com.dspread.xpos.QPOSService.QPOSServiceListener;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.dspread.xpos.QPOSService.TransactionType;
import com.dspread.xpos.QPOSService.UpdateInformationResult;
import com.cyrabex.qpossdk.apis.payserver.BaseTrade;
import com.cyrabex.qpossdk.apis.payserver.IcNotice;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor sets only the context, so setHandler must supply a non-null Handler before any
 * callback that posts a message, and initListener should supply the trade values before a trade
 * starts.
 */
public class MyPosListener implements QPOSServiceListener {
	public Handler handler;
	public Context context;
	private int tradeMode;
	/**
	 * Client serial number and trade time for the current trade, copied into tradeInfo by both
	 * card paths; they start empty, while txamt stays null until initListener runs.
	 */
	private String clisn="",txdtm="";
	private String txamt;
	/**
	 * Key-update reply map handed in by setServerHashMap; onRequestUpdateWorkKeyResult waits for
	 * it to become non-null before reading key_version and tck.
	 */
	private HashMap serverHashMap;
	/**
	 * Latest card and terminal values: posId and psamId come from onQposIdResult or a stripe read,
	 * and each card read overwrites the rest.
	 */
	private String trackData,psamId,posId,pinBlock,macBlock;
	private String iccData,iccCondCode;
	/**
	 * Card sequence number parsed in onRequestOnlineProcess; a failed parse leaves the value from
	 * the previous chip read, or 0 if there was none.
	 */
	private int cardSeqNum;

	public MyPosListener(Context context){
		this.context=context;
	}

	/**
	 * Stores the values that later callbacks copy into tradeInfo; tradeMode selects which orig
	 * fields they fill, while some other branches use BaseApplication.tradeInfo.getType() instead.
	 */
	public void initListener(String clisn, String txamt, String txdtm, int tradeMode) {
		this.clisn = clisn;
		this.txamt = txamt;
		this.txdtm = txdtm;
		this.tradeMode = tradeMode;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setContext(Context c) {
		this.context = c;
	}

	public void setServerHashMap(HashMap hm) {
		this.serverHashMap = hm;
	}

	/**
	 * 请求输入金额
	 */
	@Override
	public void onRequestSetAmount() {
		Logger.i("ReaderActivity", "onRequestSetAmount");
		// GOODS is the default; the type on the shared tradeInfo picks INQUIRY, PAYMENT or
		// TRANSFER, and any other type keeps GOODS.
		TransactionType tranType = TransactionType.GOODS;
		if (BaseApplication.tradeInfo.getType() == BaseApplication.CHECK_BALANCE_TYPE) {
			tranType = TransactionType.INQUIRY;
			// Clearing the field also affects later callbacks of this trade, which copy txamt into
			// tradeInfo; where tradeMode is the balance type, they then overwrite the amount with
			// "0".
			txamt="";
		}else if (BaseApplication.tradeInfo.getType() == BaseApplication.PAYMENT_TYPE) {
			tranType = TransactionType.PAYMENT;
		} else if (BaseApplication.tradeInfo.getType() == BaseApplication.TRS_ACCOUNTS || BaseApplication.tradeInfo.getType() == BaseApplication.CREDIT_REPAY) {
			tranType = TransactionType.TRANSFER;
		}
		Logger.w("onRequestSetAmount:" + txamt);
		// Hands the amount, empty for a balance inquiry, to the reader so it can continue the
		// trade.
		GlobalVar.pos.setAmount(txamt, "cashbackAmount", BaseTrade.txcurrcdString, tranType);
	}

	//等待刷卡
	@Override
	public void onRequestWaitingUser() {
		Logger.i("ReaderActivity", "onRequestWaitingUser");
		Logger.w("onRequestWaitingUser");
	}


	@Override
	public void onDoTradeResult(DoTradeResult result, Hashtable<String, String> hashtable) {
		Logger.i("ReaderActivity", "onDoTradeResult:"+result);
		// Only the ICC, NOT_ICC and MCR results post messages or change state; NONE, BAD_SWIPE and
		// NO_RESPONSE are only logged.
		if (result == DoTradeResult.NONE) {
			Logger.w("DoTradeResult.NONE");

		} else if (result == DoTradeResult.ICC) {
			if(tradeMode == BaseApplication.PAYMENT_TYPE){
				// Only payment trades record chip insertion in GlobalVar; every chip result then
				// posts 55 and starts EMV processing on the reader.
				GlobalVar.cardSlotStatus=GlobalVar.INSERT_CARD;
				Logger.w("IC_TRADE");
			}
			handler.sendEmptyMessage(55);
			Logger.w("DoTradeResult.ICC");
			GlobalVar.pos.doEmvApp(EmvOption.START);

		} else if (result == DoTradeResult.NOT_ICC) {
			Logger.w("DoTradeResult.NOT_ICC");

			handler.sendEmptyMessage(46);

		} else if (result == DoTradeResult.BAD_SWIPE) {
			Logger.w("DoTradeResult.BAD_SWIPE");

		} else if (result == DoTradeResult.MCR) {
			if(tradeMode == BaseApplication.PAYMENT_TYPE){
				GlobalVar.cardSlotStatus=GlobalVar.SWIPE_CARD;
			}
			// Stripe data arrives already split into named entries; a missing key gives null,
			// which is stored as is.
			trackData = hashtable.get("trackblock");
			psamId = hashtable.get("psamId");
			posId = hashtable.get("posId");
			pinBlock = hashtable.get("pinblock");
			macBlock = hashtable.get("macblock");
			BaseApplication.tradeInfo.setCardnum(hashtable.get("maskedPAN"));
			BaseApplication.tradeInfo.setPsamid(psamId);
			Logger.w("trackData:***");
			Logger.w("psamID:"+psamId);
			Logger.w("terminalID:"+posId);
			Logger.w("pinBlock:***");
			Logger.w("macString:"+macBlock);
			// Payment-like modes also save txdtm, txamt and clisn as a JSON string through
			// dataEngine; a JSONException is only printed and the trade goes on.
			if(tradeMode == BaseApplication.PAYMENT_TYPE || tradeMode == BaseApplication.CLIENT_PAYMENT_FOR_RECHARGE_TYPE){
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("txdtm", txdtm);
					jsonObject.put("txamt", txamt);
					jsonObject.put("clisn", clisn);
					Logger.w("jsonObject:"+jsonObject.toString());
					BaseApplication.dataEngine.setTradeInfo(jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			TradeInfo tradeInfo = BaseApplication.tradeInfo;
			// The previous trade's clisn, busicd and txdtm are read before the setters below
			// overwrite clisn and txdtm, so the cancel cases can still point at the original
			// trade.
			String origClisn = tradeInfo.getClisn();
			String origBusicd = tradeInfo.getBusicd();
			String origTxdtm = tradeInfo.getTxdtm();
			tradeInfo.setTrackdata(trackData);
			tradeInfo.setCardpin(pinBlock);
			tradeInfo.setMac(macBlock);
			tradeInfo.setClisn(clisn);
			tradeInfo.setTxamt(txamt);
			tradeInfo.setTxdtm(txdtm);
			// The same mode switch appears in onRequestOnlineProcess, where the repeal case also
			// sets IC fields on repealTradeInfo. REPEAL_TYPE writes to repealTradeInfo, not to
			// tradeInfo.
			switch (tradeMode) {
				case BaseApplication.PAYMENT_TYPE:
				case BaseApplication.CLIENT_PAYMENT_FOR_RECHARGE_TYPE:
					tradeInfo.setOrigbusicd("000000");
					tradeInfo.setOrigclisn(clisn);
					tradeInfo.setOrigdtm(txdtm);
					break;
				case BaseApplication.CHECK_BALANCE_TYPE:
					tradeInfo.setTxamt("0");
					break;
				case BaseApplication.REPEAL_TYPE:
					BaseApplication.repealTradeInfo.setOrigbusicd("201000");
					BaseApplication.repealTradeInfo.setOrigclisn(clisn);
					BaseApplication.repealTradeInfo.setOrigdtm(txdtm);
					break;
				case BaseApplication.PRE_AUTHORIZATION_CANCEL_TYPE:
				case BaseApplication.PRE_AUTHORIZATION_COMPLETE_CANCEL_TYPE:
					Logger.w("busicd:" + origBusicd);
					tradeInfo.setOrigbusicd(origBusicd);
					Logger.w("clisn:" + origClisn);
					tradeInfo.setOrigclisn(origClisn);
					Logger.w("txdtm:" + origTxdtm);
					tradeInfo.setOrigdtm(origTxdtm);
					break;
				default:
					break;
			}
			// tradeInfo already refers to the object held by BaseApplication, so this assignment
			// leaves the reference unchanged.
			BaseApplication.tradeInfo = tradeInfo;
			// Two fixed terminal IDs get message 64 and every other posId gets 41; posId must be
			// non-null here because equals is called on it.
			if(posId.equals("00000003000300100127")||posId.equals("00000003000300100123")){
				handler.sendEmptyMessage(64);
			}else{
				handler.sendEmptyMessage(41);
			}

		} else if (result == DoTradeResult.NO_RESPONSE) {
			Logger.w("DoTradeResult.NO_RESPONSE");
		}
	}

	/**
	 * 多应用选择，默认选择第一个应用
	 * @param arg0
	 */
	@Override
	public void onRequestSelectEmvApp(ArrayList<String> arg0) {
		Logger.i("ReaderActivity", "onRequestSelectEmvApp多应用选择");
		// Always picks index 0, however many applications the card offers.
		GlobalVar.pos.selectEmvApp(0);
	}

	@Override
	public void onRequestTransactionLog(String arg0) {
	}

	/**
	 * 金额确认
	 */
	@Override
	public void onRequestFinalConfirm() {
		Logger.i("ReaderActivity", "onRequestFinalConfirm");
		// Confirms the amount unconditionally; the user is not asked here.
		GlobalVar.pos.finalConfirm(true);
		Logger.w("onRequestFinalConfirm");
	}

	/**
	 * 告知刷卡器服务器已连接
	 */
	@Override
	public void onRequestIsServerConnected() {
		Logger.w("onRequestIsServerConnected");
		Logger.i("ReaderActivity", "onRequestIsServerConnected");
		boolean is_server_online = true;
		// Always reports the server as reachable; connectivity is not checked.
		GlobalVar.pos.isServerConnected(is_server_online);
	}

	/**
	 * 请求联网处理，等待交易结果后调用sendOnlineProcessResult返回给刷卡器
	 * @param tlvStrFromQpos
	 */
	@Override
	public void onRequestOnlineProcess(String tlvStrFromQpos) {
		Logger.i("ReaderActivity", "onRequestOnlineProcess");
		Logger.w("向服务器请求数据 onRequestOnlineProcess");
		Logger.w("terminalID : " + posId);
		HashMap<String, String> hashMap;
		try {
			// A malformed or truncated packet makes readField throw IllegalArgumentException; the
			// reader then gets a null result, and no trade message is posted.
			hashMap = anlysData(tlvStrFromQpos);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			GlobalVar.pos.sendOnlineProcessResult(null);
			return;
		}
		trackData = hashMap.get("trackblock");
		pinBlock = hashMap.get("pinblock");
		macBlock = hashMap.get("macblock");
		String cardSquNo = hashMap.get("cardSquNo");
		Logger.i("IC_TEST", "trackData:***");
		Logger.w("cardSquNo:" + cardSquNo);
		// parseInt reads the hex text as decimal: 01 gives 1, while 0A throws and is only printed.
		try {
			cardSeqNum = Integer.parseInt(cardSquNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		iccData = hashMap.get("iccdata");
		// The condition code is fixed at 0 for every chip trade and is also copied onto
		// repealTradeInfo for repeals.
		iccCondCode = "0";
		BaseApplication.tradeInfo.setIcccondcode(iccCondCode);

		TradeInfo tradeInfo = BaseApplication.tradeInfo;
		String origClisn = tradeInfo.getClisn();
		String origBusicd = tradeInfo.getBusicd();
		String origTxdtm = tradeInfo.getTxdtm();
		tradeInfo.setTrackdata(trackData);
		tradeInfo.setCardpin(pinBlock);
		tradeInfo.setMac(macBlock);
		tradeInfo.setClisn(clisn);
		tradeInfo.setTxamt(txamt);
		tradeInfo.setTxdtm(txdtm);
		tradeInfo.setCardSeqNum(Utils.frontZeroFill(cardSeqNum, 3));
		tradeInfo.setIcccondcode(iccCondCode);
		tradeInfo.setIccData(iccData);
		tradeInfo.setIcPayment(true);
		switch (tradeMode) {
			case BaseApplication.PAYMENT_TYPE:
			case BaseApplication.CLIENT_PAYMENT_FOR_RECHARGE_TYPE:
				tradeInfo.setOrigbusicd("000000");
				tradeInfo.setOrigclisn(clisn);
				tradeInfo.setOrigdtm(txdtm);
				break;
			case BaseApplication.CHECK_BALANCE_TYPE:
				tradeInfo.setTxamt("0");
				break;
			case BaseApplication.REPEAL_TYPE:
				BaseApplication.repealTradeInfo.setOrigbusicd("201000");
				BaseApplication.repealTradeInfo.setOrigclisn(clisn);
				BaseApplication.repealTradeInfo.setOrigdtm(txdtm);
				BaseApplication.repealTradeInfo.setCardSeqNum(Utils.frontZeroFill(cardSeqNum, 3));
				BaseApplication.repealTradeInfo.setIcccondcode(iccCondCode);
				BaseApplication.repealTradeInfo.setIccData(iccData);
				BaseApplication.repealTradeInfo.setIcPayment(true);
				break;
			case BaseApplication.PRE_AUTHORIZATION_CANCEL_TYPE:
			case BaseApplication.PRE_AUTHORIZATION_COMPLETE_CANCEL_TYPE:
				Logger.w("busicd:" + origBusicd);
				tradeInfo.setOrigbusicd(origBusicd);
				Logger.w("clisn:" + origClisn);
				tradeInfo.setOrigclisn(origClisn);
				Logger.w("txdtm:" + origTxdtm);
				tradeInfo.setOrigdtm(origTxdtm);
				break;
			default:
				break;
		}
		BaseApplication.tradeInfo = tradeInfo;
		if (tradeMode == BaseApplication.PAYMENT_TYPE) {
			Logger.w("RECEIVE_IC_DATA");
		}
		// Unlike the stripe path, this save happens after tradeInfo is filled; it holds the same
		// three fields.
		if(tradeMode == BaseApplication.PAYMENT_TYPE || tradeMode == BaseApplication.CLIENT_PAYMENT_FOR_RECHARGE_TYPE){
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("txdtm", txdtm);
				jsonObject.put("txamt", txamt);
				jsonObject.put("clisn", clisn);
				Logger.w("jsonObject:"+jsonObject.toString());
				BaseApplication.dataEngine.setTradeInfo(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Message 40 starts the online request. This callback thread then blocks until another
		// thread sets GlobalVar.isReceiveTradeResult. Both flags are cleared before message 40 is
		// sent, so a previous trade's flags cannot end this wait and a quick result is not lost.
		GlobalVar.isReceiveTradeResult = false;
		GlobalVar.isReset = false;
		handler.sendEmptyMessage(40);

		Logger.i("IC_TEST", "listener: sleeping............");

		// Polls every 500 ms with no time limit. A reset ends the wait with an early return, and
		// in that case sendOnlineProcessResult is never called for this trade.
		while (!GlobalVar.isReceiveTradeResult) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// An interrupt is only printed and polling continues, so interrupting this thread
				// does not end the wait.
				e.printStackTrace();
			}
			if (GlobalVar.isReset) {
				return;
			}
		}

		Logger.i("IC_TEST", "listener: sleep end............");

		// 8A02为授权响应码标签：3030即"00"(批准)，3035即"05"(拒绝)
		switch (BaseApplication.tradeInfo.getType()) {
			case BaseApplication.PAYMENT_TYPE:
			case BaseApplication.REPEAL_TYPE:
			case BaseApplication.PRE_AUTHORIZATION_TYPE:
			case BaseApplication.PRE_AUTHORIZATION_CANCEL_TYPE:
			case BaseApplication.PRE_AUTHORIZATION_COMPLETE_CANCEL_TYPE:
			case BaseApplication.CLIENT_PAYMENT_FOR_RECHARGE_TYPE:
				Logger.w("writeDataToICCardForICNotic");
				// For these types, host result 0 sends the approval tag, 1 sends the decline tag
				// and 2 sends a null result; any other code sends nothing.
				if (BaseApplication.transactionResult.getResult() == 0) {
					// When isNeedIccNotify is set, the ICC data stored on tradeInfo is appended
					// after the tag, as in 8A023030 followed by that data, and the whole string is
					// trimmed.
					if(GlobalVar.isNeedIccNotify){
						Logger.w("sendOnlineProcessResult \uFF1A 8A023030"+BaseApplication.tradeInfo.getIccData().trim());
						GlobalVar.pos.sendOnlineProcessResult(("8A023030"+BaseApplication.tradeInfo.getIccData()).trim());
					}else{
						Logger.w("sendOnlineProcessResult \uFF1A 8A023030");
						GlobalVar.pos.sendOnlineProcessResult("8A023030");
					}
				} else if (BaseApplication.transactionResult.getResult() == 1) {
					if(GlobalVar.isNeedIccNotify){
						Logger.w("sendOnlineProcessResult \uFF1A 8A023035"+BaseApplication.tradeInfo.getIccData().trim());
						GlobalVar.pos.sendOnlineProcessResult(("8A023035"+BaseApplication.tradeInfo.getIccData()).trim());
					}else{
						Logger.w("sendOnlineProcessResult \uFF1A 8A023035");
						GlobalVar.pos.sendOnlineProcessResult("8A023035");
					}
				} else if (BaseApplication.transactionResult.getResult() == 2) {
					Logger.w("IC_TEST", "TransactionResult.RESULT_UNKNOW");
					GlobalVar.pos.sendOnlineProcessResult(null);
				}
				break;
			case BaseApplication.CHECK_BALANCE_TYPE:
				// Balance inquiries always send the approval tag, whatever the host result.
				GlobalVar.pos.sendOnlineProcessResult("8A023030");
				break;
			case BaseApplication.TRS_ACCOUNTS:
			case BaseApplication.CREDIT_REPAY:
			case BaseApplication.RECHARGE_TYPE:
				if (BaseApplication.transactionResult.getResult() == 0) {
					GlobalVar.pos.sendOnlineProcessResult("8A023030");
				} else if (BaseApplication.transactionResult.getResult() == 1) {
					GlobalVar.pos.sendOnlineProcessResult("8A023035");
				} else {
					GlobalVar.pos.sendOnlineProcessResult("8A023030");
				}
				break;
		}
	}

	/**
	 * IC卡批量数据
	 * @param tlvStrFromQpos
	 */
	@Override
	public void onRequestBatchData(String tlvStrFromQpos) {

		Logger.i("onRequestBatchData");

		String tlv = tlvStrFromQpos;
		// The switch uses the type stored on tradeInfo, not tradeMode; other types only clear the
		// notify flag.
		int tradeType = BaseApplication.tradeInfo.getType();
		Logger.w("tradeType : " + tradeType);
		switch (tradeType) {
			case BaseApplication.PAYMENT_TYPE:
			case BaseApplication.REPEAL_TYPE:
			case BaseApplication.PRE_AUTHORIZATION_TYPE:
			case BaseApplication.PRE_AUTHORIZATION_CANCEL_TYPE:
			case BaseApplication.PRE_AUTHORIZATION_COMPLETE_CANCEL_TYPE:
			case BaseApplication.CLIENT_PAYMENT_FOR_RECHARGE_TYPE:
				Logger.w("dealWriteICSuccess");
				if (BaseApplication.transactionResult.getResult() == 0) {
					handler.sendEmptyMessage(3);
					// A notice is sent only when the host result is 0, isNeedIccNotify is set and
					// the reader reports an issuer script result; the reader's TLV replaces the
					// ICC data on tradeInfo before IcNotice runs.
					if(GlobalVar.isNeedIccNotify && GlobalVar.pos.isIssScriptRes()){
						BaseApplication.tradeInfo.setIccData(tlv);
						IcNotice icNotice = new IcNotice(context, "");
						icNotice.execute();
					}
				}
				break;
				
		}
		// Cleared on every call, so a flag set for one trade cannot trigger a notice, or appended
		// ICC data, in a later trade unless it is set again.
		GlobalVar.isNeedIccNotify = false;
	}

	/**
	 * IC卡交易冲正数据返回，启动冲正线程
	 * @param tlvStrFromQpos
	 */
	@Override
	public void onReturnReversalData(String tlvStrFromQpos) {
		Logger.i("onReturnReversalData");
		String tlv = tlvStrFromQpos;
		int tradeType = BaseApplication.tradeInfo.getType();
		switch (tradeType) {
			case BaseApplication.PAYMENT_TYPE:
			case BaseApplication.REPEAL_TYPE:
			case BaseApplication.PRE_AUTHORIZATION_TYPE:
			case BaseApplication.PRE_AUTHORIZATION_CANCEL_TYPE:
			case BaseApplication.PRE_AUTHORIZATION_COMPLETE_CANCEL_TYPE:
			case BaseApplication.CLIENT_PAYMENT_FOR_RECHARGE_TYPE:
				// Only a host result of 0 starts a reversal; other results fall through to
				// clearing the flag.
				if(BaseApplication.transactionResult.getResult() == 0){
					handler.sendEmptyMessage(5);

					PaymentRetryTask reversalThread = new PaymentRetryTask(this,
							context, BaseApplication.REVERSAL_TIMES,tradeType);
					reversalThread.execute();
					// Same issuer-script notice rule as in onRequestBatchData; the notice starts
					// after the reversal task has been started.
					if(GlobalVar.isNeedIccNotify && GlobalVar.pos.isIssScriptRes()){
						BaseApplication.tradeInfo.setIccData(tlv);
						IcNotice icNotice = new IcNotice(context, "");
						icNotice.execute();
					}
				}
				break;
		}
		GlobalVar.isNeedIccNotify = false;
	}

	/**
	 * 返回终端号和psam号
	 * @param posIdTable
	 */
	@Override
	public void onQposIdResult(Hashtable<String, String> posIdTable) {
		Logger.i("ReaderActivity", "onQposIdResult");
		Logger.w("onQposIdResult");
		// Message 31 is posted before the IDs are checked or saved.
		handler.sendEmptyMessage(31);
		// Missing entries become empty strings, so posId and psamId are never null after this
		// call.
		posId = posIdTable.get("posId")==null? "" : posIdTable.get("posId");
		psamId = posIdTable.get("psamId")==null? "" : posIdTable.get("psamId");
		// Only an 8-character psamId is passed to bcd2String as its character bytes; other
		// lengths, including empty, are kept as received.
		if(!TextUtils.isEmpty(psamId)&&psamId.length()==8){
			psamId = Utils.bcd2String(psamId.getBytes());
		}
		Logger.w("=====================psamid:" + psamId);
		Logger.w("onQposIdResult==========termid: " + posId);
		boolean isTidLegal = Utils.isTidLegal(posId);
		Logger.w("onQposIdResult==========isTidIllegal: " + isTidLegal);
		// When isTidLegal returns false, message 59 is sent and nothing is stored. Otherwise TID
		// and PID are saved before message 49.
		if(!isTidLegal){
			handler.sendEmptyMessage(59);

		}else{
			BaseApplication.dataEngine.setTID(posId);
			BaseApplication.dataEngine.setPID(psamId);
			handler.sendEmptyMessage(49);
		}
	}

	/**
	 * 获得签名数据
	 * @param signatureData
	 */
	@Override
	public void onRequestSignatureResult(byte[] signatureData) {
		Logger.w("onRequestSignatureResult");
		int nWidth=0;
		int nHeight=0;
		byte[] newSig=null;
		String phone="";
		try {
			// Layout read here: byte 0 is the width, byte 1 the height, bytes 2 and 3 the
			// compressed length gLen, then gLen compressed bytes, one phone-length byte and the
			// phone bytes. For example, gLen 300 puts the phone length at offset 304 and the phone
			// at 305.
			nWidth=Utils.byteArrayToInt(readField(signatureData, 0, 1));
			nHeight=Utils.byteArrayToInt(readField(signatureData, 1, 1));
			Logger.w( "width: "+nWidth+",high: "+nHeight);
			int gLen=Utils.byteArrayToInt(readField(signatureData, 2, 2));

			byte[] gzip=readField(signatureData, 4, gLen);

			int phoneOffset=4+gLen;
			byte[] bitmapBuffer=new byte[2048];
			// The bitmap is decompressed into a fixed 2048-byte buffer, and only the reported
			// length bitmapLen is kept.
			int bitmapLen = Utils.decompress(gzip, bitmapBuffer, gLen);
			// readField throws if the reported length is negative or above 2048, which ends
			// parsing the same way as a short packet.
			byte[] sig=readField(bitmapBuffer, 0, bitmapLen);

			// Read as a signed byte, so a length of 0x80 or more is negative and makes the next
			// readField throw, which leaves newSig null.
			byte bLen=readField(signatureData, phoneOffset++, 1)[0];

			byte[] phoneBytes=readField(signatureData, phoneOffset, bLen);
			phone=new String(phoneBytes);
			newSig=sig;

			Logger.w("phoneLen: "+bLen+",phone: "+phone);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			phone="";
		}

		byte[] bmpData;
		// Every signature uses the same path, so each call overwrites the previous image.
		File bmpFile = newSig==null ? null : createExternalFile("/a13/", "a.bmp");
		if(bmpFile==null){
			bmpData =new byte[0];
		}else{
			writeBitmapFile(newSig, bmpFile,nWidth,nHeight);
			bmpData = readFileBytes(bmpFile);
		}

		String sig64 = Base64.encodeToString(bmpData, Base64.NO_WRAP);
		BaseApplication.tradeInfo.setSignature(sig64);

		// Message 51 carries the phone text, which is empty when parsing failed; the image itself
		// travels only through tradeInfo.
		Message msg = Message.obtain();
		msg.what = 51;
		msg.obj = phone;

		handler.sendMessage(msg);
	}


	/**
	 * 接口异常的返回
	 * @param error
	 */
	@Override
	public void onError(QPOSService.Error error) {
		Logger.w("onError");
		Logger.i("ReaderActivity", "onError:" + error);

		// Only TIMEOUT, UNKNOWN, DEVICE_BUSY, MAC_ERROR and CMD_TIMEOUT post messages; every other
		// error is only logged.
		if (error == QPOSService.Error.CMD_NOT_AVAILABLE) {
			Logger.w("command_not_available");
		} else if (error == QPOSService.Error.TIMEOUT) {
			Logger.w("device_no_response");
			// A timeout before the host result arrives posts 33. After a result has arrived, only
			// a result of 0 posts 3, and any other result posts nothing.
			if(!GlobalVar.isReceiveTradeResult){
				Logger.w("MSG_READER_TIMEOUT");
				handler.sendEmptyMessage(33);

			}else if(BaseApplication.transactionResult != null && BaseApplication.transactionResult.getResult() == 0 ){ //网络请求成功
				handler.sendEmptyMessage(3);
			}
		} else if (error == QPOSService.Error.DEVICE_RESET) {
			Logger.w("device_reset");
		} else if (error == QPOSService.Error.UNKNOWN) {
			Logger.w("unknown_error");
			handler.sendEmptyMessage(25);
		} else if (error == QPOSService.Error.DEVICE_BUSY) {
			Logger.w("device_busy");
			handler.sendEmptyMessage(25);
		} else if (error == QPOSService.Error.INPUT_OUT_OF_RANGE) {
			Logger.w("out_of_range");
		} else if (error == QPOSService.Error.INPUT_INVALID_FORMAT) {
			Logger.w("invalid_format");
		} else if (error == QPOSService.Error.INPUT_ZERO_VALUES) {
			Logger.w("zero_values");
		} else if (error == QPOSService.Error.INPUT_INVALID) {
			Logger.w("input_invalid");
		} else if (error == QPOSService.Error.CASHBACK_NOT_SUPPORTED) {
			Logger.w("cashback_not_supported");
		} else if (error == QPOSService.Error.CRC_ERROR) {
			Logger.w("crc_error");
		} else if (error == QPOSService.Error.COMM_ERROR) {
			Logger.w("comm_error");
		} else if (error == QPOSService.Error.MAC_ERROR) {
			Logger.w("mac_error");
			handler.sendEmptyMessage(53);

		} else if (error == QPOSService.Error.CMD_TIMEOUT) {
			Logger.w("cmd_timeout");
			handler.sendEmptyMessage(33);
		}
	}


	/**
	 * 获取卡号结果
	 * @param cardNo
	 */
	@Override
	public void onGetCardNoResult(String cardNo) {
		Logger.i("ReaderActivity", "onGetCardNoResult");
		Logger.w("cardNo:***");

		// The card number goes to the handler as msg.obj and is not stored in this listener.
		Message msg = handler.obtainMessage();
		msg.what = 34;
		msg.obj = cardNo;
		handler.sendMessage(msg);
	}

	@Override
	public void onQposInfoResult(Hashtable<String, String> arg0) {

	}

	/**
	 * 刷卡器请求显示提示信息
	 * @param display
	 */
	@Override
	public void onRequestDisplay(Display display) {
		Logger.i("ReaderActivity", "onRequestDisplay");
		// Only PLEASE_WAIT and MAG_TO_ICC_TRADE post messages, 39 and 56; the other displays are
		// only logged.
		if (display == QPOSService.Display.CLEAR_DISPLAY_MSG) {
			Logger.w("Display.CLEAR_DISPLAY_MSG");
		} else if (display == QPOSService.Display.PLEASE_WAIT) {
			Logger.w("Display.PLEASE_WAIT");
			handler.sendEmptyMessage(39);
		} else if (display == QPOSService.Display.REMOVE_CARD) {
			Logger.w("Display.REMOVE_CARD");
		} else if (display == QPOSService.Display.TRY_ANOTHER_INTERFACE) {
			Logger.w("Display.TRY_ANOTHER_INTERFACE");
		} else if (display == QPOSService.Display.PROCESSING) {
			Logger.w("Display.PROCESSING");
		} else if (display == QPOSService.Display.INPUT_PIN_ING) {
			Logger.w("Display.INPUT_PIN_ING");
		} else if (display == QPOSService.Display.MAG_TO_ICC_TRADE) {
			handler.sendEmptyMessage(56);
			Logger.w("Display.MAG_TO_ICC_TRADE");
		}
	}

	/**
	 * 未检测到刷卡器
	 */
	@Override
	public void onRequestNoQposDetected() {
		Logger.i("ReaderActivity", "onRequestNoQposDetected");
		handler.sendEmptyMessage(54);

	}

	/**
	 * 刷卡器已连接
	 */
	@Override
	public void onRequestQposConnected() {
		Logger.i("ReaderActivity", "onRequestQposConnected");
		// Reader mode 1 also gets message 31. Then the flag set by onRequestUpdateWorkKeyResult
		// picks 50 when keys were updated and 53 otherwise.
		if(BaseApplication.dataEngine.getReaderMode() == 1) {
			handler.sendEmptyMessage(31);
		}

		if(BaseApplication.isUpdateKeySuccess){
			handler.sendEmptyMessage(50);

		}else{
			handler.sendEmptyMessage(53);

		}

	}

	/**
	 * 刷卡器已断开
	 */
	@Override
	public void onRequestQposDisconnected() {
		Logger.i("ReaderActivity", "onRequestQposDisconnected");
	}

	/**
	 * 刷卡器请求终端时间
	 */
	@Override
	public void onRequestTime() {

		Logger.w("onRequestTime");

		long currentTime = System.currentTimeMillis();
		// timeStamp is scaled by 1000L to milliseconds before it is subtracted; for example, 30
		// gives a time 30000 ms earlier. The pattern yields 14 digits in the device's default time
		// zone.
		long localTime = currentTime - BaseApplication.app.timeStamp*1000L;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String terminalTime = dateFormat.format(localTime);
		Logger.w("terminalTime:"+terminalTime);
		GlobalVar.pos.sendTime(terminalTime);

	}

	//交易结果返回
	@Override
	public void onRequestTransactionResult(TransactionResult transactionResult) {
		Logger.i("ReaderActivity", "onRequestTransactionResult");
		if (transactionResult == QPOSService.TransactionResult.APPROVED) {
			Logger.w("TransactionResult.APPROVED");
		} else if (transactionResult == QPOSService.TransactionResult.TERMINATED) {

			// TERMINATED posts 3 when the host result arrived and was 0, posts 22 when no host
			// result arrived, and posts nothing when a result arrived with any other code.
			if(GlobalVar.isReceiveTradeResult && BaseApplication.transactionResult.getResult()==0){ //网络请求成功
				handler.sendEmptyMessage(3);
			}else if(!GlobalVar.isReceiveTradeResult){
				handler.sendEmptyMessage(22);
			}
			Logger.w("TransactionResult.TERMINATED");

		} else if (transactionResult == QPOSService.TransactionResult.DECLINED) {
			Logger.w("TransactionResult.DECLINED");
		} else if (transactionResult == QPOSService.TransactionResult.CANCEL) {
			Logger.w("TransactionResult.CANCEL");
			handler.sendEmptyMessage(22);
		} else if (transactionResult == QPOSService.TransactionResult.CAPK_FAIL) {
			Logger.w("TransactionResult.CAPK_FAIL");
		} else if (transactionResult == QPOSService.TransactionResult.NOT_ICC) {
			// Posts the same message 46 as the NOT_ICC trade result in onDoTradeResult.
			Logger.w("TransactionResult.NOT_ICC");
			handler.sendEmptyMessage(46);
		} else if (transactionResult == QPOSService.TransactionResult.SELECT_APP_FAIL) {
			Logger.w("TransactionResult.SELECT_APP_FAIL");
			// SELECT_APP_FAIL, DEVICE_ERROR and CARD_BLOCKED_OR_NO_EMV_APPS all post message 63.
			handler.sendEmptyMessage(63);
		} else if (transactionResult == QPOSService.TransactionResult.DEVICE_ERROR) {
			Logger.w("TransactionResult.DEVICE_ERROR");
			handler.sendEmptyMessage(63);
		} else if (transactionResult == QPOSService.TransactionResult.CARD_NOT_SUPPORTED) {
			Logger.w("TransactionResult.CARD_NOT_SUPPORTED");
		} else if (transactionResult == QPOSService.TransactionResult.MISSING_MANDATORY_DATA) {
			Logger.w("TransactionResult.MISSING_MANDATORY_DATA");
		} else if (transactionResult == QPOSService.TransactionResult.CARD_BLOCKED_OR_NO_EMV_APPS) {
			handler.sendEmptyMessage(63);
			Logger.w("TransactionResult.CARD_BLOCKED_OR_NO_EMV_APPS");
		} else if (transactionResult == QPOSService.TransactionResult.INVALID_ICC_DATA) {
			Logger.w("TransactionResult.INVALID_ICC_DATA");
		}
	}
	/**
	 * 工作密钥更新结果
	 * @param updateInformationResult
	 */
	@Override
	public void onRequestUpdateWorkKeyResult(UpdateInformationResult updateInformationResult) {
		if (updateInformationResult == QPOSService.UpdateInformationResult.UPDATE_SUCCESS) {
			Logger.w("UPDATE_SUCCESS");

			// Blocks the reader callback thread in 200 ms steps until setServerHashMap supplies a
			// map from another thread; there is no timeout, and interrupts are only printed.
			while(serverHashMap == null){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			String keyVersion = (String)serverHashMap.get("key_version");
			String tck = (String)serverHashMap.get("tck");
			/*
			 * 获取正确的TCK校验结果
			 */
			BaseApplication.app.getRightTCK(posId,tck);

			// posId is the value left by the last onQposIdResult or stripe read, so the TCK check
			// and the stored key version both use that terminal ID.
			Logger.w("onRequestUpdateWorkKeyResult==========termid: " + posId);
			BaseApplication.dataEngine.setTCK(tck);
			BaseApplication.dataEngine.setUpdateKeyVersion(posId,keyVersion);
			// Any activity held in GlobalVar.activity is finished and the reference dropped, so a
			// later success does not finish it again.
			if(GlobalVar.activity != null){
				GlobalVar.activity.finish();
				GlobalVar.activity = null;
			}
			handler.sendEmptyMessage(26);
			// The flag is set after message 26 is posted; onRequestQposConnected reads it to
			// choose between 50 and 53.
			BaseApplication.isUpdateKeySuccess = true;
		}else if (updateInformationResult == QPOSService.UpdateInformationResult.UPDATE_FAIL) {
			// Every outcome other than success posts the same message 30.
			Logger.w("UPDATE_FAIL");
			handler.sendEmptyMessage(30);

		}else if (updateInformationResult == QPOSService.UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR) {
			Logger.w("UPDATE_PACKET_VEFIRY_ERROR");
			handler.sendEmptyMessage(30);

		}else if (updateInformationResult == QPOSService.UpdateInformationResult.UPDATE_PACKET_LEN_ERROR) {
			Logger.w("UPDATE_PACKET_LEN_ERROR");
			handler.sendEmptyMessage(30);

		}else {
			Logger.w("UPDATE_OTHER");
			handler.sendEmptyMessage(30);
		}
	}


	@Override
	public void onRequestCalculateMac(String arg0) {

	}

	@Override
	public void onReturnApduResult(boolean arg0, String arg1, int arg2) {

	}

	/**
	 * 返回用户输入的PIN密码结果;
	 * @param pinResult
	 */
	@Override
	public void onReturnGetPinResult(Hashtable<String, String> pinResult) {
		Logger.w( "onReturnGetPinResult");
		// Only pinKsn is logged and the pin block is masked in the log text; the whole table goes
		// to the handler as message 62.
		String pinKsn=pinResult.get("pinKsn");
		String result = "get pin result\n" + "pinKsn " + pinKsn + "\n";
		String t=result+"pinBlock***\n";
		Logger.i(t);

		Message msg = Message.obtain();
		msg.what = 62;
		msg.obj = pinResult;
		handler.sendMessage(msg);
	}

	@Override
	public void onReturnPowerOffIccResult(boolean arg0) {

	}

	@Override
	public void onReturnPowerOnIccResult(boolean arg0, String arg1,
										 String arg2, int arg3) {

	}

	@Override
	public void onReturnSetSleepTimeResult(boolean arg0) {

	}

	/**
	 * 解析刷卡器返回的十六进制数据，按偏移依次取出各字段
	 * @param hexData
	 * @return
	 */
	public HashMap anlysData(String hexData) {

		// offSet is the cursor as the packet is read left to right. Every field read goes through
		// readField, so any length that runs past the end throws IllegalArgumentException instead
		// of copying out of range.
		int offSet=0;
		int strLen;
		int len;
		Logger.w("anlysData");
		byte dat[]=Utils.hexStringToByte(hexData);

		// The first two bytes give the ICC data length; for example, if byteArrayToInt yields 16,
		// the ICC data is bytes 2 to 17.
		byte iccByte[]=readField(dat, offSet, 2);

		int iccLen=Utils.byteArrayToInt(iccByte);
		offSet=2;

		byte iccdata[]=readField(dat, offSet, iccLen);
		String iccString=Utils.byteArray2Hex(iccdata);

		// Skips the ICC data plus two more bytes that are never read; with iccLen 16 the cursor
		// moves to 20.
		offSet+=iccLen+2;

		// The track's length byte is counted into the field: the cursor steps back over it and
		// strLen adds 1, so a length of 5 copies 6 bytes, length byte first, into trackblock.
		byte bTrack[]=readField(dat, offSet++, 1);
		len=Utils.byteArrayToInt(bTrack);
		offSet=offSet-1;
		strLen=len+1;

		byte track[]=readField(dat, offSet, strLen);
		String trackStr=Utils.byteArray2Hex(track);

		offSet=offSet+strLen;

		// Fixed-width fields follow: 12 bytes of pin block, 8 of psam, 10 of terminal ID and 8 of
		// MAC, 38 bytes in all, each kept as hex text.
		byte mPin[]=readField(dat, offSet, 12);
		String pinStr=Utils.byteArray2Hex(mPin);
		offSet+=12;

		byte psamArr[]=readField(dat, offSet, 8);

		String psamStr=Utils.byteArray2Hex(psamArr);
		offSet+=8;

		byte posArr[]=readField(dat, offSet, 10);
		String posStr=Utils.byteArray2Hex(posArr);
		offSet+=10;

		byte macArr[]=readField(dat, offSet, 8);
		String macStr=Utils.byteArray2Hex(macArr);
		offSet+=8;

		// From here each field is a one-byte length followed by that many bytes, decoded as text
		// in the platform default charset: formatID, maskedPAN, expiryDate, serviceCode and
		// cardholderName.
		byte bItem[]=readField(dat, offSet, 1);
		offSet++;

		len=Utils.byteArrayToInt(bItem);

		byte array[]=readField(dat, offSet, len);
		Logger.w( "test8");
		String formatID=new String(array);
		offSet += len;
		/*
		 * 获取maskedPAN
		 */
		bItem = readField(dat, offSet++, 1);

		len = Utils.byteArrayToInt(bItem);
		Logger.w( "test9");
		array = readField(dat, offSet, len);
		String maskedPAN=new String(array);
		offSet += len;

		bItem = readField(dat, offSet++, 1);

		len = Utils.byteArrayToInt(bItem);
		array = readField(dat, offSet, len);
		String expiryDate=new String(array);
		offSet += len;

		Logger.w("test10");
		bItem = readField(dat, offSet++, 1);
		len = Utils.byteArrayToInt(bItem);
		array = readField(dat, offSet, len);
		String serviceCode=new String(array);
		offSet += len;

		Logger.w("test11");
		bItem = readField(dat, offSet++, 1);
		len = Utils.byteArrayToInt(bItem);
		Logger.w("test12");
		array = readField(dat, offSet, len);
		String cardholderName=new String(array);
		offSet += len;

		// Eight bytes after the cardholder name are skipped unread, before the sequence-number
		// length byte.
		offSet += 8;
		bItem = readField(dat, offSet++, 1);
		// A signed byte, so a length of 0x80 or more is negative and makes readField throw. The
		// sequence number is returned as hex text; for example, a single byte 01 becomes the text
		// 01.
		byte cardSquNoLen = bItem[0];

		Logger.w("cardSquNoLen:" + cardSquNoLen);

		byte[] cardSquNoBytes = readField(dat, offSet, cardSquNoLen);
		String cardSquNo = Utils.byteArray2Hex(cardSquNoBytes);

		// onRequestOnlineProcess reads trackblock, pinblock, macblock, cardSquNo and iccdata from
		// this map; it does not use the other keys.
		HashMap<String, String> fieldMap= new HashMap<String, String>();

		fieldMap.put("formatID", formatID);
		fieldMap.put("maskedPAN", maskedPAN);
		fieldMap.put("expiryDate", expiryDate);
		fieldMap.put("cardholderName", cardholderName);
		fieldMap.put("serviceCode", serviceCode);
		fieldMap.put("trackblock", trackStr);
		fieldMap.put("psamId", psamStr);
		fieldMap.put("posId", posStr);
		fieldMap.put("pinblock", pinStr);
		fieldMap.put("macblock", macStr);
		fieldMap.put("iccdata", iccString);
		fieldMap.put("cardSquNo", cardSquNo);

		return fieldMap;
	}

	/**
	 * Copies length bytes starting at offset, and a null src also throws. The test offset >
	 * src.length - length cannot overflow, unlike offset + length. For example, with a 10-byte
	 * array, offset 8 and length 3 fails because 8 > 7, offset 8 and length 2 passes, and length 0
	 * returns an empty array.
	 */
	private static byte[] readField(byte[] src, int offset, int length) {
		if (src == null || offset < 0 || length < 0 || offset > src.length - length) {
			throw new IllegalArgumentException("field out of range: offset=" + offset + ", length=" + length);
		}
		byte[] field = new byte[length];
		System.arraycopy(src, offset, field, 0, length);
		return field;
	}



	/**
	 * bmp文件写入
	 * @param buffer
	 * @param file
	 * @param width
	 * @param height
	 */
	private static void writeBitmapFile(byte[] buffer, File file, int width, int height)
	{
		try {
			FileOutputStream os = new FileOutputStream(file);
			// A 14-byte file header, a 40-byte info header and an 8-byte two-colour palette put
			// the pixel data at offset 62; a 2048-byte buffer gives a file size of 2110.
			long bfSize = 14 + 40 + 8 + buffer.length;
			long bfReserved1 = 0;
			long bfReserved2 = 0;
			long bfOffBits = 14 + 40 + 8;

			//save file
			os.write(new String("BM").getBytes());
			// Multi-byte fields are written low byte first, as BMP requires; os.write(int) keeps
			// only the low 8 bits of each shifted value.
			os.write((int)bfSize);
			os.write((int)(bfSize >> 8));
			os.write((int)(bfSize >> 16));
			os.write((int)(bfSize >> 24));
			os.write((int)bfReserved1);
			os.write((int)(bfReserved1 >> 8));
			os.write((int)bfReserved2);
			os.write((int)(bfReserved2 >> 8));
			os.write((int)bfOffBits);
			os.write((int)(bfOffBits >> 8));
			os.write((int)(bfOffBits >> 16));
			os.write((int)(bfOffBits >> 24));

			long biSize = 40;
			long biWidth = width;
			// 高度取负值，表示图像自上而下存储
			long biHeight = -height;
			int biPlanes = 1;
			// One bit per pixel with no compression, so each pixel indexes one of the two palette
			// entries.
			int biBitcount = 1;
			long biCompression = 0;
			long biSizeImage = buffer.length;
			long biXpelsPerMeter = 0;
			long biYpelsPerMeter = 0;
			long biClrUsed = 0;
			long biClrImportant = 0;

			os.write((int)biSize);
			os.write((int)(biSize >> 8));
			os.write((int)(biSize >> 16));
			os.write((int)(biSize >> 24));
			// Only the low byte of the width is written, followed by three zero bytes;
			// onRequestSignatureResult reads the width from one byte.
			os.write((int)biWidth);
			os.write(0);
			os.write(0);
			os.write(0);
			// The negative height is written in two's complement; for example, height 60 becomes
			// the bytes C4 FF FF FF.
			os.write((int)biHeight);
			os.write((int)(biHeight >> 8));
			os.write((int)(biHeight >> 16));
			os.write((int)(biHeight >> 24));
			os.write((int)biPlanes);
			os.write((int)(biPlanes >> 8));
			os.write((int)biBitcount);
			os.write((int)(biBitcount >> 8));
			os.write((int)biCompression);
			os.write((int)(biCompression >> 8));
			os.write((int)(biCompression >> 16));
			os.write((int)(biCompression >> 24));
			os.write((int)biSizeImage);
			os.write((int)(biSizeImage >> 8));
			os.write((int)(biSizeImage >> 16));
			os.write((int)(biSizeImage >> 24));

			os.write((int)biXpelsPerMeter);
			os.write((int)(biXpelsPerMeter >> 8));
			os.write((int)(biXpelsPerMeter >> 16));
			os.write((int)(biXpelsPerMeter >> 24));
			os.write((int)biYpelsPerMeter);
			os.write((int)(biYpelsPerMeter >> 8));
			os.write((int)(biYpelsPerMeter >> 16));
			os.write((int)(biYpelsPerMeter >> 24));
			os.write((int)biClrUsed);
			os.write((int)(biClrUsed >> 8));
			os.write((int)(biClrUsed >> 16));
			os.write((int)(biClrUsed >> 24));
			os.write((int)biClrImportant);
			os.write((int)(biClrImportant >> 8));
			os.write((int)(biClrImportant >> 16));
			os.write((int)(biClrImportant >> 24));

			// 调色板：白、黑
			os.write(0xFF);
			// Each palette entry is blue, green, red and a reserved zero, so entry 0 is FF FF FF
			// 00 and entry 1 is all zeros.
			os.write(0xFF);
			os.write(0xFF);
			os.write(0x00);
			os.write(0x0);
			os.write(0x0);
			os.write(0x0);
			os.write(0x0);
			os.write(buffer, 0, buffer.length);

			os.flush();
			// IO errors are only printed, so the caller still reads back whatever reached the
			// file.
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static File createExternalFile(String path, String name) {
		// path and name are joined by plain concatenation, so path needs its trailing separator,
		// as in /a13/ followed by a.bmp.
		File file = new File(Environment.getExternalStorageDirectory(), path + name);
		// Creation is tried only when the parent directory is missing. Otherwise the File is
		// returned unchecked, and the FileOutputStream in writeBitmapFile creates or truncates it.
		// Null is returned only if createNewFile throws.
		if (!file.getParentFile().exists() && !file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		return file;
	}
	private static byte[] readFileBytes(File file)
	{
		// Starts empty, so a missing file yields a zero-length array; a single read call is
		// expected to fill the array sized from file.length().
		byte[] tmp = {};
		try {
			FileInputStream is = new FileInputStream(file);
			tmp = new byte[(int) file.length()];
			is.read(tmp);
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tmp;
	}

	@Override
	public void onRequestSetPin() {
		Logger.w("onRequestSetPin: ");
		// Only posts message 61; nothing is sent back to the reader from here.
		handler.sendEmptyMessage(61);

	}


	@Override
	public void onReturnCustomConfigResult(boolean arg0, String arg1) {

	}

	@Override
	public void onReturnSetMasterKeyResult(boolean arg0) {

	}

	@Override
	public void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> arg0) {

	}

	@Override
	public void onBluetoothBondFailed() {
		Logger.d("========onBluetoothBondFailed========");
		// A bond failure posts 57, while a bond timeout posts 25, the same message as the UNKNOWN
		// and DEVICE_BUSY errors.
		handler.sendEmptyMessage(57);
	}

	@Override
	public void onBluetoothBondTimeout() {
		Logger.i("========onBluetoothBondTimeout========");
		handler.sendEmptyMessage(25);
	}

	@Override
	public void onBluetoothBonded() {
		Logger.i("========onBluetoothBonded========");
	}

	@Override
	public void onBluetoothBonding() {
		Logger.w("========onBluetoothBonding========");
	}

	@Override
	public void onLcdShowCustomDisplay(boolean arg0) {
		Logger.w("========onLcdShowCustomDisplay========");
	}

	@Override
	public void onReturniccCashBack(Hashtable<String, String> arg0) {
		Logger.w("========onReturniccCashBack========");
	}

	@Override
	public void onUpdatePosFirmwareResult(boolean arg0) {

	}

	@Override
	public void onUpdatePosFirmwareResult(UpdateInformationResult arg0) {

	}

	@Override
	public void onReturnDownloadRsaPublicKey(HashMap<String, String> arg0) {

	}

	@Override
	public void onGetPosComm(int arg0, String arg1, String arg2) {

	}

	@Override
	public void onUpdateMasterKeyResult(boolean arg0, Hashtable<String, String> arg1) {

	}

	@Override
	public void onPinKey_TDES_Result(String result) {
		Logger.w("onPinKey_TDES_Result: "+result);
	}

	@Override
	public void onEmvICCExceptionData(String arg0) {
	}

	@Override
	public void onSetParamsResult(boolean arg0, Hashtable<String, Object> arg1) {

	}

	@Override
	public void onGetInputAmountResult(boolean arg0, String arg1) {
	}

	@Override
	public void onReturnNFCApduResult(boolean arg0, String arg1, int arg2) {

	}

	@Override
	public void onReturnPowerOnNFCResult(boolean arg0, String arg1,
										 String arg2, int arg3) {

	}

	@Override
	public void onReturnPowerOffNFCResult(boolean arg0) {

	}

	@Override
	public void onCbcMacResult(String arg0) {

	}

	@Override
	public void onReadBusinessCardResult(boolean arg0, String arg1) {

	}

	@Override
	public void onWriteBusinessCardResult(boolean arg0) {

	}

	@Override
	public void onConfirmAmountResult(boolean arg0) {

	}
}
