package com.cyrabex.qpossdk.apis.openapi;

import android.os.Handler;

import com.cyrabex.qpossdk.network.NormalStringResponseListener;
import com.cyrabex.qpossdk.utils.CacheData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询: on "0000" the reply's "data" list goes into CacheData under the key the bundle carries
 * as "json_cache_key"; each order is a map of String values (status, txamt, orderno, ...). An
 * empty list is not cached, so the key then reads back null (no order).
 */
public class OrderDetailNetImpl extends NormalStringResponseListener {

	public OrderDetailNetImpl(Handler handler) {
		super(handler);
	}

	@Override
	protected void parseJsonDate(String data) {
		ArrayList<HashMap<String, Object>> orders = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				HashMap<String, Object> order = new HashMap<String, Object>();
				Iterator keys = obj.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					order.put(key, obj.getString(key));
				}
				orders.add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String key = "order_query_" + System.nanoTime();
		if (!orders.isEmpty()) {
			CacheData.getInstance().setData(key, orders);
		}
		bundle.putString("json_cache_key", key);
	}
}
