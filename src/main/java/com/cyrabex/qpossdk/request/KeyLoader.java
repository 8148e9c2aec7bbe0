/*
 * The constructor builds the balance request body from the shared trade info. execute sends it,
 * and load only forwards to execute. The result map always holds timeout and error. respCode and
 * resperr appear only when the reply parses as JSON with a respcd field.
 */
package com.cyrabex.qpossdk.request;

import android.content.Context;

import com.cyrabex.qpossdk.apis.payserver.BaseTrade;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额查询 (busicd "300000") for the swiped card in BaseApplication.tradeInfo. load() returns
 * timeout, error, respCode and resperr, which ReaderActivity reads.
 */
public final class KeyLoader extends BaseTrade {

	public KeyLoader(final Context context) {
		super(context);
		try {
			TradeInfo info = BaseApplication.tradeInfo;
			json.put("busicd", BaseApplication.BALANCE_BUSICD)
					.put("trackdata", info.getTrackdata())
					.put("cardpin", info.getCardpin())
					.put("mac", info.getMac())
					.put("clisn", info.getClisn())
					.put("txdtm", info.getTxdtm());
			json.put("clitm", Utils.getTime());
			postData.put("url", BaseApplication.API + "/trade/balance");
			postData.put("data", json.toString());
			this.EncryType = 1;
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	public HashMap<String, Object> load() {
		return execute();
	}

	@Override
	public HashMap<String, Object> execute() {
		final HashMap<String, Object> result = new HashMap<String, Object>();
		// onlineTimeOut is one of the values InitTask overwrites from the server after init.
		retJSON = postData(BaseApplication.BALANCE_TIMES, BaseApplication.onlineTimeOut);
		result.put("timeout", !isReturnVaild(retJSON));
		// error starts true and is cleared only when a reply parses and its respcd is exactly
		// "0000". Any other code, such as "1001", or a missing respcd (getString throws) leaves it
		// true.
		result.put("error", true);
		try {
			final JSONObject resobj = new JSONObject(retJSON);
			respCode = resobj.getString("respcd");
			result.put("respCode", respCode);
			result.put("resperr", resobj.optString("resperr"));
			result.put("error", !"0000".equals(respCode));
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
