/*
 * Returns the payment outcome to the activity held in GlobalVar.setResultActivity. The status is
 * 0000 with result code 0 on success, or 1111 with result code 1 otherwise. The order bundle,
 * status and current millisecond timestamp are sent as intent extras, together with an MD5
 * signature over them.
 */
package com.cyrabex.qpossdk.qfinterface;

import android.content.Context;
import android.content.Intent;

import com.cyrabex.qpossdk.base.ConfigParams;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

public class SetResultForCallback {

	public static void SetResult(Context context, boolean issuccess) {
   	 	Logger.w("=======> SetResultForCallback");
		String timestamp = System.currentTimeMillis() + "";
		String status = "1111";//失败
		int resultcode = 1;
		if (issuccess) {
			status = "0000";//成功
			resultcode = 0;
		}
		String orderBundle_token = "qpos";
		// The signature input concatenates, in this order, the order bundle, the status, the
		// timestamp and the fixed token.
		String signMsg = "req_data=" + ConfigParams.orderBundle + "status_code"
				+ status + "timestamp=" + timestamp + orderBundle_token;
		String sign = Utils.toMd5(signMsg);
		Intent intent = new Intent();
		intent.putExtra("req_data", ConfigParams.orderBundle);
		intent.putExtra("timestamp", timestamp);
		intent.putExtra("status_code", status);
		intent.putExtra("sign", sign);
		GlobalVar.setResultActivity.setResult(resultcode, intent);
		// Cleared after use, so another activity must be stored before the next call.
		GlobalVar.setResultActivity = null;
		Logger.w("call bace set result: timestamp=" + timestamp + "status"
				+ status);
		
	}

	
}
