/*
 * Merchant activation. The constructor packs account, password, terminal and PSAM ids, encrypted
 * data and the terminal's key version into a busicd 170200 request for /manage/active. execute()
 * posts it and maps the reply into a result map. On approval it also stores the returned user id
 * and app id in shared BaseApplication state, so later requests built from userInfo carry the new
 * user id.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户登录.
 *
 */
public final class Active extends BaseTrade {

	String tck;


	/**
	 * 构造函数.
	 *
	 * @param context
	 *            Context描述
	 * @param useraccount
	 *            用户名
	 * @param password
	 *            密码
	 * @param psamId
	 *            psamId
	 * @param terminalId
	 *            终端ID
	 * @param encData
	 *            加密数据
	 */
	public Active(final Context context, final String useraccount,
			final String password, final String psamId,
			final String terminalId, final String encData) {
		super(context);
		try {
			// The user id sent is whatever userInfo holds now; an approved reply replaces it.
			json.put("busicd", "170200").put("userid", BaseApplication.app.userInfo.getUserId())
					.put("useraccount", useraccount)
					.put("password", password).put("terminalid", terminalId)
					.put("psamid", psamId).put("encdata", encData).put("enctid", "123").put("encpid", "123");

			// key_version is looked up per terminal, so a different terminalId may send a different
			// version.
			json.put("key_version", BaseApplication.dataEngine

					.getUpdateKeyVersion(terminalId));
            json.put("clitm", Utils.getTime());
			postData.put("url", BaseApplication.API + "/manage/active");
			postData.put("data", json.toString());
			this.EncryType = 1;
		} catch (final JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public HashMap<String, Object> execute() {
		final HashMap<String, Object> result = new HashMap<String, Object>();
		// The result starts as an error with no timeout, and only an approved reply clears error.
		result.put("error", true);
		result.put("timeout",false);
		retJSON = postData(1, 50);
		// An unusable reply is reported as a timeout with error still true, and nothing is parsed.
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

			// userCode is put before the approval check, so a declined reply that has these fields
			// still carries it. If any of usercd, userid, usertype, appid or tck is missing,
			// getString throws and the result stays an error.
			userCode = resobj.getString("usercd");
			result.put("userCode", userCode);
			userID = resobj.getString("userid");
            userTypeString = resobj.getString("usertype");
			appIDString = resobj.getString("appid");
			tck = resobj.getString("tck");

			// Both codes compare case-insensitively: busicd "170200" with respcd "0000" passes,
			// while respcd "1055" leaves error true.
			if (busiCode.equalsIgnoreCase("170200")
					&& respCode.equalsIgnoreCase("0000")) {
				BaseApplication.app.userInfo.setUserId(userID);
				BaseApplication.dataEngine.setAppID(appIDString);

                    result.put("tck", tck);
                if (resobj.has("need_update")) {
                    result.put("need_update",resobj.getString("need_update"));
                }
                result.put("error", false);
            }
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
