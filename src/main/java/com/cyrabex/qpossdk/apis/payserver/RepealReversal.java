/*
 * Sends a reversal with busicd 041000 for an earlier cancel. The origin fields come from
 * BaseApplication.repealTradeInfo, while the amount comes from tradeInfo. execute posts with
 * REPEAL_REVERSAL_TIMES and offlineTimeOut. It reports success only when busicd, respcd and the
 * echoed origbusicd all match.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RepealReversal extends BaseTrade {

	public RepealReversal(Context context) {
		super(context);

		try {
			TradeInfo info = BaseApplication.repealTradeInfo;

			// clisn is a freshly generated client serial rather than one stored in either trade
			// info, and the mac is sent empty.
			json.put("busicd", "041000")
					.put("clisn", Utils.getClientNum(Utils.getClientSN()))
					.put("origclisn", info.getOrigclisn())
					.put("origbusicd", info.getOrigbusicd())
					.put("origdtm", info.getOrigdtm())
					.put("txamt", BaseApplication.tradeInfo.getTxamt())
					.put("txdtm", Utils.getTime()).put("mac", "");
			json.put("clitm", Utils.getTime());

			// The chip fields are added only when repealTradeInfo marks an IC payment.
			if (info.isIcPayment()) {
				json.put("cardseqnum", info.getCardSeqNum());
				json.put("iccdata", info.getIccData());
				json.put("icccondcode", info.getIcccondcode());
			}

			postData.put("url", BaseApplication.API + "/trade/cancel_reversal");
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

		this.retJSON = this.postData(
				BaseApplication.REPEAL_REVERSAL_TIMES,
				BaseApplication.offlineTimeOut);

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
				// The echoed origbusicd is compared with repealTradeInfo as read now, not at
				// construction, so changing it between the two calls changes what counts as a
				// match. Any exception is swallowed silently and leaves error true.
				if (busiCode.equalsIgnoreCase("041000")
						&& respCode.equalsIgnoreCase("0000")
						&& oriBusinessCode.equalsIgnoreCase(BaseApplication.repealTradeInfo.getOrigbusicd())) {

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
