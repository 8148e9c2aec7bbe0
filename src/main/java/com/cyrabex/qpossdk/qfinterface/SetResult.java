/*
 * Reports a successful order outcome to the pay server's set_result endpoint. The first call
 * creates the shared Volley queue from the context it is given, and later calls reuse that queue.
 * Each call builds a form from the order id, transaction serial number and the global user token,
 * then queues a POST whose reply goes to the empty OrderResultCallback.
 */
package com.cyrabex.qpossdk.qfinterface;

import android.content.Context;

import com.android.volley.Request;
import com.cyrabex.qpossdk.apis.payserver.SetOrderResultNetImpl;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.network.NormalHandler;
import com.cyrabex.qpossdk.network.NormalStringRequest;
import com.cyrabex.qpossdk.network.VolleyController;
import com.cyrabex.qpossdk.utils.Logger;

import java.util.HashMap;

public class SetResult {

	/**
	 * Static, so one queue serves every caller; it is set up only once, using the first context
	 * seen.
	 */
	protected static VolleyController volleyController = null;
	 public static boolean setResultSuccess(Context context,String orderid,String syssn) {

		 if (volleyController == null) {

			 volleyController=VolleyController.getInstance();
			 volleyController.initRequestQueue(context);
		 }

		 Logger.w("success! set result ! orderid == >"+orderid);
		
		 HashMap hashMap = new HashMap();
		 hashMap.put("order_id",orderid);
		 hashMap.put("result","1");
		 hashMap.put("qf_token", GlobalVar.userToken);
		 hashMap.put("syssn", syssn);
		 hashMap.put("caller", "app");
		 hashMap.put("sign", "null");

		 SetOrderResultNetImpl orderResultImpl = new SetOrderResultNetImpl(new OrderResultCallback());
		 NormalStringRequest jsonPostRequest = new NormalStringRequest(Request.Method.POST,hashMap, ConstConfig.API_PREIX + "order/v1/set_result", orderResultImpl, orderResultImpl);
		 volleyController.addToRequestQueue(jsonPostRequest);
		 // Returns true as soon as the request is queued, before any server reply, so this value
		 // never reflects what the server answered.
		 return true;
	  }

	/**
	 * Receives the set_result reply; nothing is done with it.
	 */
	static class OrderResultCallback extends NormalHandler {
	}
}
