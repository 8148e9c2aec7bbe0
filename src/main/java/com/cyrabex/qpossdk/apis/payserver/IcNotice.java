package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 通知IC卡签名状态 (busicd "210000"): sends the card's issuer-script result (tradeInfo iccdata) for
 * the trade just done.
 */
public class IcNotice extends BaseTrade {

	public IcNotice(final Context context, String contact) {
		super(context);

		try {
			TradeInfo info = BaseApplication.tradeInfo;
			json.put("busicd", BaseApplication.ICNOTICE_BUSICD)
					.put("syssn", info.getSyssn())
					.put("clisn", info.getClisn())
					.put("txamt", info.getTxamt())
					.put("txdtm", info.getTxdtm())
					.put("cardseqnum", info.getCardSeqNum())
					.put("iccdata", info.getIccData())
					.put("icccondcode", info.getIcccondcode())
					.put("contact", contact);

			json.put("clitm", Utils.getTime());

			postData.put("url", BaseApplication.API + "/trade/icnotice");
			combineUrl();
			postData.put("data", json.toString());
			EncryType = 1;

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is read from the reply: the result holds only whether it came back in time.
	 */
	@Override
	public HashMap<String, Object> execute() {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put("timeout", !isReturnVaild(postData(0, BaseApplication.offlineTimeOut)));
		return ret;
	}
}
