/*
 * Sends a pre-authorization request built from the shared BaseApplication.tradeInfo and turns the
 * server's reply into a result map. The constructor fills the inherited json body and postData,
 * and it must run before execute, which posts the request and reads the reply. When the reply has
 * busicd 032000 and respcd 0000, execute writes the returned trade details back into tradeInfo, so
 * a later cancel built from tradeInfo carries this trade's syssn, serial and time as its origin
 * fields.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PAuth extends BaseTrade {

	public PAuth(final Context context, final String contact) {
		super(context);

		try {
			TradeInfo info = BaseApplication.tradeInfo;

			// Card data, PIN block, MAC and amount are read from tradeInfo at construction, so
			// values set on tradeInfo after this point are not sent.
			json.put("busicd", "032000").put("trackdata", info.getTrackdata())
					.put("cardpin", info.getCardpin())
					.put("mac", info.getMac()).put("clisn", info.getClisn())
					.put("txamt", info.getTxamt())
					.put("txdtm", info.getTxdtm())
					.put("signature", info.getSignature())
					.put("contact", contact);

			json.put("clitm", Utils.getTime());

			postData.put("url", BaseApplication.API + "/trade/pauth");
			combineUrl();
			postData.put("data", json.toString());
			EncryType = 1;

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public HashMap<String, Object> execute() {
		// The map starts as a failure with no timeout. Only the success branch clears error, and
		// only an invalid return sets timeout, so a parse failure or a missing field gives error
		// true with timeout false.
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put("error", true);
		ret.put("timeout", false);

		this.retJSON = this
				.postData(0, BaseApplication.onlineTimeOut);

		if (this.isReturnVaild(retJSON)) {
			try {
				JSONObject retObj = new JSONObject(retJSON);
				busiCode = retObj.getString("busicd");
				respCode = retObj.getString("respcd");

				// resperr is optional; a missing one reads as "".
				ret.put("respCode", respCode);
				ret.put("resperr", retObj.optString("resperr"));
				if (busiCode.equalsIgnoreCase("032000")
						&& respCode.equalsIgnoreCase("0000")) {

					// lnglat must be an array whose first two elements are strings, so ["a","b"]
					// gives "a,b". A missing array or a non-string element throws, ends in the
					// catch and leaves error true.
					String location = (String) retObj.getJSONArray("lnglat").get(0)
							+ "," + (String) retObj.getJSONArray("lnglat").get(1);
					Logger.d(location);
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
					ret.put("location", location);
					// respcd and respmsg are joined with no separator, so "0000" and "OK" give
					// "0000OK".
					ret.put("errorMsg",
							retObj.getString("respcd")
									+ retObj.getString("respmsg"));

					// Every required field has already been read by this point, so a missing field
					// throws before any setter runs and tradeInfo stays unchanged.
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
					info.setCardTp(cardTp);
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
