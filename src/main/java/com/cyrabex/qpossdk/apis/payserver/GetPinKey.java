/*
 * Fetches a PIN key. The constructor builds a busicd 170900 request for /manage/get_pinkey with
 * the current user id, terminal id and PSAM id. execute() posts it and returns a result map whose
 * "pinkey" is set only on approval.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取PinKey.
 * 
 */
public final class GetPinKey extends BaseTrade {

	/**
	 * 构造函数.
	 * 
	 * @param context
	 *            Context描述
	 * @param psamId
	 *            psamId
	 * @param terminalId
	 *            终端ID
	 */
	public GetPinKey(final Context context, final String psamId, final String terminalId) {
		super(context);
		try {
			json.put("busicd", "170900")
					.put("userid", BaseApplication.app.userInfo.getUserId())
					.put("terminalid", terminalId).put("psamid", psamId);
			json.put("clitm", Utils.getTime());
			postData.put("url", BaseApplication.API + "/manage/get_pinkey");
			postData.put("data", json.toString());
			this.EncryType = 1;
		} catch (final JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public HashMap<String, Object> execute() {
		final HashMap<String, Object> result = new HashMap<String, Object>();
		// error stays true unless the reply is approved; timeout is set only when the reply fails
		// isReturnVaild, and then nothing is parsed.
		result.put("error", true);
		result.put("timeout", false);
		retJSON = postData(1, 50);

		if (!isReturnVaild(retJSON)) {
			result.put("timeout", true);
			return result;
		}

		try {
			final JSONObject resobj = new JSONObject(retJSON);
			busiCode = resobj.getString("busicd");
			respCode = resobj.getString("respcd");
			result.put("respCode", respCode);
			try {
				result.put("resperr", resobj.getString("resperr"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An approved reply such as busicd 170900 with respcd 0000 must also hold "pinkey", or
			// getString throws and error stays true. Other codes leave only respCode and resperr
			// for the caller.
			if (busiCode.equalsIgnoreCase("170900")
					&& respCode.equalsIgnoreCase("0000")) {
				result.put("pinkey", resobj.getString("pinkey"));
				result.put("error", false);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
