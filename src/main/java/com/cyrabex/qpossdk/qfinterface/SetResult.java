package com.cyrabex.qpossdk.qfinterface;

import android.content.Context;

import com.cyrabex.qpossdk.apis.payserver.SetOrderResultNetImpl;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.network.VolleyController;
import com.cyrabex.qpossdk.utils.Logger;

import java.util.HashMap;

public class SetResult {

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
		 JsonPostRequest jsonPostRequest = new JsonPostRequest(1,hashMap, "https://api.pay.example/order/v1/set_result", orderResultImpl, orderResultImpl);
		 volleyController.addToRequestQueue(jsonPostRequest);
		 return true;
	  }
}
