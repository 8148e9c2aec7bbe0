/*
 * Cancels a completed pre-authorisation (business code 203000) through trade/pauthcp_cancel.
 * Construction reads the shared BaseApplication.tradeInfo for card, PIN, amount, serials, times,
 * MAC, auth ID and signature, stamps the client time, and stores the URL and JSON body in
 * requestInfo. execute sends the body and checks the echoed code. On success it copies the
 * returned merchant, terminal, card and serial details back into tradeInfo and into the request's
 * own fields.
 */
package com.cyrabex.qpossdk.request;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预授权完成撤销.
 * 
 */
public final class PreAuthCompleteCancelRequest extends BaseRequest {

	/**
	 *
	 * @param context
	 *            Context描述
	 * @param syssn
	 *            作为 contact 上送
	 */
	public PreAuthCompleteCancelRequest(final Context context, final String syssn) {
		super(context);
		try {
			// Built entirely from the shared BaseApplication.tradeInfo, which must describe the completed
			// pre-authorisation being cancelled.
			final TradeInfo trade = BaseApplication.tradeInfo;
			params.put("busicd", "203000")
					.put("trackdata", trade.getTrackdata())
					.put("cardpin", trade.getCardpin())
					.put("txamt", trade.getTxamt())
					.put("syssn", trade.getSyssn())
					.put("clisn", trade.getClisn())
					.put("txdtm", trade.getTxdtm())
					.put("origclisn", trade.getOrigclisn())
					.put("origbusicd", trade.getOrigbusicd())
					.put("origdtm", trade.getOrigdtm())
					.put("mac", trade.getMac())
					.put("authid", trade.getAuthid())
					.put("signature", trade.getSignature())
					.put("contact", syssn);
			// clitm is taken when the object is built, not when execute sends it.
			params.put("clitm", Utils.getTime());
			requestInfo.put("url", BaseApplication.API + "/trade/pauthcp_cancel");
			// Params must be final before this serialisation; prepareParams runs first so its
			// changes reach the data string.
			prepareParams();
			requestInfo.put("data", params.toString());
			this.connType = 1;
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public HashMap<String, Object> execute() {
		// error starts true and timeout false, and only the full success path below clears error.
		final HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("error", true);
		result.put("timeout", false);
		String res = "";
		// Uses BaseApplication.onlineTimeOut, unlike the manage requests, which pass a fixed 50.
		response = sendRequest(0, BaseApplication.onlineTimeOut);
		if (!hasResponse(response)) {
			result.put("timeout", true);
			return result;
		}
		// A reply that is not JSON, or that lacks busicd or respcd, throws into the catch below
		// and leaves error true.
		try {
			final JSONObject resobj = new JSONObject(response);
			busiCode = resobj.getString("busicd");
			respCode = resobj.getString("respcd");
			result.put("respCode", respCode);

			try {
				res = resobj.getString("resperr");
				result.put("resperr", res);
			} catch (Exception e) {
			}
			// Success needs the echoed busicd 203000 and respcd 0000, compared ignoring case.
			if (busiCode.equalsIgnoreCase("203000")
					&& respCode.equalsIgnoreCase("0000")) {
				// Each field here is required. If one is missing, getString throws: the fields
				// read so far stay assigned, tradeInfo is not updated, and error stays true.
				amount = resobj.getString("txamt");
				merchantName = resobj.getString("mchntnm");
				channelUserName = resobj.getString("chnlusernm");
				tradeUserId = resobj.getString("userid");
				terminalId = resobj.getString("terminalid");
				issuerBank = resobj.getString("issuerbank");
				sysSerial = resobj.getString("syssn");
				cardExpire = resobj.getString("cardexpire");
				clientSerial = resobj.getString("clisn");
				tradeBusiCode = resobj.getString("busicd");
				tradeTime = resobj.getString("txdtm");
				channelSerial = resobj.getString("chnlsn");
				result.put("syssn", sysSerial);
				result.put("card", resobj.getString("trackdata"));
				res = resobj.getString("respcd") + resobj.getString("respmsg");
				result.put("errorMsg", res); // 提示信息

				final TradeInfo trade = BaseApplication.tradeInfo;
				trade.setTxamt(amount);
				trade.setMchntnm(merchantName);
				trade.setChnlusernm(channelUserName);
				trade.setSyssn(sysSerial);
				trade.setUserid(tradeUserId);
				trade.setTermid(terminalId);
				trade.setIssuebank(issuerBank);
				trade.setCardexpire(cardExpire);
				trade.setOrigclisn(clientSerial);
				trade.setOrigbusicd(tradeBusiCode);
				trade.setOrigdtm(tradeTime);
				trade.setTrackdata(resobj.getString("trackdata"));
				trade.setChnlsn(channelSerial);
				// tradeInfo now holds this cancel's serials as the original ones, ready for a
				// follow-up request.
				BaseApplication.tradeInfo = trade;
				// authid is optional; a missing one leaves "auth" out of the result.
				authId = resobj.optString("authid", null);
				if (authId != null) {
					result.put("auth", authId);
				}
				result.put("error", false);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
