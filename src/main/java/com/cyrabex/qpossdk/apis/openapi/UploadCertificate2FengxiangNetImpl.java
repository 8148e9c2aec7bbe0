/*
 * Builds the request that stores a certificate record and reads the reply. setRequestParameter
 * copies seven fields from the caller's bundle next to the address and method. jsonParse returns a
 * bundle whose json_return is 1 together with objectId, or -1 on any JSON failure.
 */
package com.cyrabex.qpossdk.apis.openapi;

import android.os.Bundle;

import com.cyrabex.qpossdk.base.AppConstants;
import com.cyrabex.qpossdk.network.AbstractNet;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存凭证记录: posts the certificate record to AppConstants.certificateUrl; the server answers
 * with the new record's objectId.
 */
public class UploadCertificate2FengxiangNetImpl extends AbstractNet {

	private static final String[] FIELDS = { "comments", "syssn", "userid", "upload_time",
			"has_checked", "upload_from", "certificatePic" };

	@Override
	protected Map<String, Object> setRequestParameter(Bundle b) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("response", 1);
		params.put("request_url", AppConstants.certificateUrl);
		params.put("http_method", "FXPOST");
		for (String field : FIELDS) {
			// A field missing from the bundle is put as null, and every field is sent under the
			// name it has in the bundle.
			params.put(field, b.getString(field));
		}
		return params;
	}

	@Override
	protected Bundle jsonParse(String response) {
		Bundle bundle = new Bundle();
		try {
			bundle.putString("objectId", new JSONObject(response).getString("objectId"));
			bundle.putInt("json_return", 1);
		} catch (JSONException e) {
			bundle.putInt("json_return", -1);
		}
		return bundle;
	}
}
