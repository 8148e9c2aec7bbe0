/*
 * Parses an order-result reply string into a Bundle. The bundle holds respCode and resperr plus
 * json_return, which is 1 when parsing succeeded and -1 when the input was null, empty or
 * unparseable.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.os.Bundle;
import android.os.Handler;

import com.cyrabex.qpossdk.network.NormalStringResponseListener;
import com.cyrabex.qpossdk.utils.Logger;

import org.json.JSONObject;

public class SetOrderResultNetImpl extends NormalStringResponseListener {

	public SetOrderResultNetImpl(Handler handler) {
		super(handler);
	}

	@Override
	protected Bundle jsonParse(String jsonStr) {
		Bundle data = new Bundle();

		if(null != jsonStr && jsonStr.length() > 0){
			try {
				JSONObject retObj = new JSONObject(jsonStr);
	
				// respcd and resperr are both required. If either is missing, getString throws
				// before anything is put, so the bundle holds only json_return -1.
				String respCode = retObj.getString("respcd");
				String respErr = retObj.getString("resperr");
				
				data.putString("respCode", respCode);
				data.putString("resperr", respErr);
	
				if (null != respCode && respCode.equals("0000")) {
					if (retObj.has("data"))
						retObj.getString("data");
	
				}
	
				data.putInt("json_return", 1);
			} catch (Exception e) {
				e.printStackTrace();
				data.putInt("json_return", -1);
			}
		}else{
			data.putInt("json_return", -1);
			Logger.i("jsonStr is null or jsonStr.length is 0");
		}
		
		return data;
	}

}
