/*
 * Sends a reversal with busicd 040000 to the reversal path. One constructor takes the origin
 * serial, time, amount and business code from the shared tradeInfo and adds chip fields for IC
 * payments. The other takes them as arguments, with the business code fixed at 000000. execute
 * posts the request and reports success only when the reply echoes the business code kept at
 * construction.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Reversal extends BaseTrade {
	/**
	 * The business code is kept from construction so that execute can check that the server echoed
	 * the same original business code.
	 */
	private String originBusicd;

	public Reversal(final Context context) {
		super(context);

		try {
			TradeInfo info = BaseApplication.tradeInfo;
			originBusicd = info.getOrigbusicd();

			json.put("busicd", "040000")
					.put("clisn", Utils.getClientNum(Utils.getClientSN()))
					.put("origclisn", info.getOrigclisn())
					.put("origbusicd", originBusicd)
					.put("origdtm", info.getOrigdtm())
					.put("txamt", info.getTxamt()).put("txdtm", Utils.getTime()).put("mac", "");

			if (info.isIcPayment()) {
				json.put("cardseqnum", info.getCardSeqNum());
				json.put("iccdata", info.getIccData());
				json.put("icccondcode", info.getIcccondcode());
			}

			json.put("clitm", Utils.getTime());

			postData.put("url", BaseApplication.API + "/trade/reversal");
			combineUrl();
			postData.put("data", json.toString());
			EncryType = 1;

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the request from explicit values instead of tradeInfo. origbusicd is fixed at 000000
	 * and no chip fields are added.
	 */
	public Reversal(final Context context, String txamt, String origdtm,
			String origclisn) {
		super(context);

		try {
			originBusicd = "000000";

			json.put("busicd", "040000")
					.put("clisn", Utils.getClientNum(Utils.getClientSN()))
					.put("origclisn", origclisn)
					.put("origbusicd", originBusicd).put("origdtm", origdtm)
					.put("txamt", txamt).put("txdtm", Utils.getTime()).put("mac", "");

			json.put("clitm", Utils.getTime());

			postData.put("url", BaseApplication.API + "/trade/reversal");
			combineUrl();
			postData.put("data", json.toString());
			EncryType = 1;

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public HashMap<String, Object> execute() {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put("error", true);
		ret.put("timeout", false);
	
		// Uses REVERSAL_TIMES and offlineTimeOut, unlike the pre-authorization trades, which pass
		// 0 and onlineTimeOut.
		this.retJSON = this
				.postData(BaseApplication.REVERSAL_TIMES, BaseApplication.offlineTimeOut);

		if (this.isReturnVaild(retJSON)) {

			try {

				JSONObject retObj = new JSONObject(retJSON);
				// 检验应答是否正确
				busiCode = retObj.getString("busicd");
				respCode = retObj.getString("respcd");
				ret.put("respCode", respCode);
				try {
					ret.put("resperr", retObj.getString("resperr"));
				} catch (Exception e) {
				}

				oriBusinessCode = retObj.getString("origbusicd");
				if (busiCode.equalsIgnoreCase("040000")
						&& respCode.equalsIgnoreCase("0000")
						&& oriBusinessCode.equalsIgnoreCase(originBusicd)) {

					// iccdata from the reply is passed through only when present. Any exception
					// during parsing is swallowed and leaves error true and timeout false.
					if (retObj.has("iccdata"))
						ret.put("iccdata", retObj.getString("iccdata"));

					ret.put("error", false);
				}

			} catch (Exception e) {
			}

		} else {
			ret.put("timeout", true);
		}

		return ret;
	}

}
