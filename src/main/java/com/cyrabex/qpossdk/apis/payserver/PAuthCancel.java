/*
 * Cancels a pre-authorization. The constructor builds a busicd 202000 request from the shared
 * tradeInfo, and execute posts it and maps the reply. When the reply has busicd 202000 and respcd
 * 0000, execute writes it back into tradeInfo, which replaces the origin fields with this cancel's
 * own serial, business code and time.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PAuthCancel extends BaseTrade {

	public PAuthCancel(final Context context, final String contact) {
		super(context);
		try {
			TradeInfo info = BaseApplication.tradeInfo;
			// origclisn, origbusicd and origdtm are the values that a successful PAuth.execute
			// writes into tradeInfo. authid is also read from tradeInfo, but none of the execute
			// methods here set it there.
			json.put("busicd", "202000").put("trackdata", info.getTrackdata())
					.put("cardpin", info.getCardpin())
					.put("txamt", info.getTxamt()).put("syssn", info.getSyssn())
					.put("clisn", info.getClisn()).put("txdtm", info.getTxdtm())
					.put("origclisn", info.getOrigclisn())
					.put("origbusicd", info.getOrigbusicd())
					.put("origdtm", info.getOrigdtm()).put("mac", info.getMac())
					.put("authid", info.getAuthid())
					.put("signature", info.getSignature())
					.put("contact", contact);
			json.put("clitm", Utils.getTime());
			postData.put("url", BaseApplication.API + "/trade/pauth_cancel");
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
		// The map starts as error true and timeout false. A thrown exception leaves both values as
		// they are, and only an invalid return sets timeout.
		ret.put("error", true);
		ret.put("timeout", false);

		this.retJSON = this
				.postData(0, BaseApplication.onlineTimeOut);

		if (this.isReturnVaild(retJSON)) {
			try {
				JSONObject retObj = new JSONObject(retJSON);

				busiCode = retObj.getString("busicd");
				respCode = retObj.getString("respcd");
				ret.put("respCode", respCode);
				// PAuth puts an empty string when resperr is missing. Here a missing resperr
				// leaves the key out of the map.
				try {
					ret.put("resperr", retObj.getString("resperr"));
				} catch (Exception e) {
				}
				if (busiCode.equalsIgnoreCase("202000")
						&& respCode.equalsIgnoreCase("0000")) {

					amountString = retObj.getString("txamt");
					merchantString = retObj.getString("mchntnm");
					chnlusernmString = retObj.getString("chnlusernm");
					userIdString = retObj.getString("userid");
					termIdString = retObj.getString("terminalid");
					bankString = retObj.getString("issuerbank");
					systemSNString = retObj.getString("syssn");
					cardExpireString = retObj.getString("cardexpire");
					clientSNString = retObj.getString("clisn");
					oriBusinessCode = retObj.getString("busicd");
					oriTime = retObj.getString("txdtm");
					chnlsnString = retObj.getString("chnlsn");
					ret.put("syssn", systemSNString);
					ret.put("card", retObj.getString("trackdata"));
					// The code and message are joined with no separator, so "0000" and "OK" give
					// "0000OK".
					ret.put("errorMsg",
							retObj.getString("respcd")
									+ retObj.getString("respmsg"));

					// The setters run only after every required getString has succeeded, so a
					// missing field throws before tradeInfo changes.
					TradeInfo info = BaseApplication.tradeInfo;
					info.setTxamt(amountString);
					info.setMchntnm(merchantString);
					info.setChnlusernm(chnlusernmString);
					info.setSyssn(systemSNString);
					info.setUserid(userIdString);
					info.setTermid(termIdString);
					info.setIssuebank(bankString);
					info.setCardexpire(cardExpireString);
					info.setOrigclisn(clientSNString);
					info.setOrigbusicd(oriBusinessCode);
					info.setOrigdtm(oriTime);
					info.setTrackdata(retObj.getString("trackdata"));
					info.setChnlsn(chnlsnString);
					BaseApplication.tradeInfo = info;

					// authid is optional; a missing one leaves "auth" out of the result.
					authIDString = retObj.optString("authid", null);
					if (authIDString != null)
						ret.put("auth", authIDString);

					ret.put("error", false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ret.put("timeout", true);

		}

		return ret;
	}
}
