/*
 * Lazily created singleton around one Volley RequestQueue. init must run with a Context before
 * addRequest; until then requests are tagged but never queued. Each request is tagged so
 * cancelRequests can cancel it by that tag.
 */
package com.cyrabex.qpossdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyrabex.qpossdk.utils.Logger;

public final class RequestManager {

	private RequestQueue requestQueue;
	
	private static RequestManager instance;

	private RequestManager() {

	}

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public final synchronized void init(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
	}

	public final <T> void addRequest(Request<T> request) {
		if (request instanceof NormalStringRequest) {
			// Only NormalStringRequest carries its own tag; other requests get the default tag.
			addRequestWithTag(request, ((NormalStringRequest) request).getRequestTag());
		} else {
			addRequestWithTag(request, "");
		}
	}

	private <T> void addRequestWithTag(Request<T> request, String tag) {
		// An empty or null tag becomes VolleyPatterns, so cancelling that tag cancels every
		// untagged request.
		request.setTag(TextUtils.isEmpty(tag) ? "VolleyPatterns" : tag);

		if (requestQueue != null) {
			Logger.d("Volley : 将请求加入到队列中,tag = " + request.getTag().toString());
			requestQueue.add(request);
		}
	}

	public final void cancelRequests(Object tag) {
		if (requestQueue != null) {
			Logger.d("Volley : 从请求队列中取消请求 ,tag = " + tag.toString());
			requestQueue.cancelAll(tag);
		}
	}

}
