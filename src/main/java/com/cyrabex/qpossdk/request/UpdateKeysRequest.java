/*
 * Asks the manage/update_keys endpoint for new keys (business code 170800) for one terminal,
 * identified by the current user ID, terminal ID and psam ID. The body is serialised straight from
 * params, without prepareParams or a client time. On success, execute returns the digital
 * envelope, tck and key version in the result map.
 */
package com.cyrabex.qpossdk.request;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全认证(更新key).
 * 
 */
public final class UpdateKeysRequest extends BaseRequest {

	/**
	 * 初始化.
	 * 
	 * @param context
	 *            Context描述
	 * @param termMac
	 *            终端ID
	 * @param svrMac
	 *            psamId
	 */
	public UpdateKeysRequest(final Context context, final String termMac,
			final String svrMac) {
		super(context);
		try {
			// BaseApplication.app.userInfo must be set before construction; only JSONException is
			// caught here.
			params.put("busicd", "170800").put("userid", BaseApplication.app.userInfo.getUserId())
					.put("terminalid", termMac).put("psamid", svrMac);
			requestInfo.put("url", BaseApplication.API + "/manage/update_keys");
			requestInfo.put("data", params.toString());
			this.connType = 1;
		} catch (final JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public HashMap<String, Object> execute() {
		final HashMap<String, Object> result = new HashMap<String, Object>();
		String res;
		result.put("error", true);
		result.put("timeout", false);
		response = new String(sendRequest(1, 50));
		if (!hasResponse(response)) {
			result.put("timeout", true);
			return result;
		}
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

			if (busiCode.equalsIgnoreCase("170800")
					&& respCode.equalsIgnoreCase("0000")) {
				result.put("digital_envelope",
						resobj.getString("digital_envelope"));
				result.put("tck", resobj.getString("tck"));
				result.put("key_version", resobj.getString("key_version"));

				result.put("error", false);
			}
		} catch (final JSONException e) {
		}
		return result;
	}
}
