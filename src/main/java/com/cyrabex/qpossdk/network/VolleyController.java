/*
 * Keeps one process-wide Volley RequestQueue behind a lazily created singleton. initRequestQueue
 * must be called with a Context first; until then getRequestQueue returns null and adds and
 * cancels do nothing. Each request is tagged on entry: a NormalStringRequest with its URL-and-time
 * tag, others with the given tag or TAG. cancelPendingRequests uses that tag, as the response
 * listener's timeout does.
 */
package com.cyrabex.qpossdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyrabex.qpossdk.utils.Logger;

public class VolleyController {
	public static final String TAG = "VolleyPatterns";

	private RequestQueue requestQueue;

	/**
	 * Created on the first getInstance call, under the class lock.
	 */
	private static VolleyController instance;

	private VolleyController() {
	}

	public static synchronized VolleyController getInstance() {

		if (instance == null) {

			instance = new VolleyController();
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue != null) {
			return requestQueue;
		} else {

			return null;
		}
	}

	/**
	 * Only the first call creates the queue; later calls and their contexts are ignored.
	 */
	public synchronized void initRequestQueue(Context context) {

		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
	}

	public void addToRequestQueue(Request request) {

		if (request instanceof NormalStringRequest) {

			NormalStringRequest r = (NormalStringRequest) request;
			addToRequestQueue(request, r.getRequestTag());

		} else {
			addToRequestQueue(request, "");
		}

	}

	public void addToRequestQueue(Request request, String tag) {

		// A null or empty tag becomes TAG, so such requests share one tag and
		// cancelPendingRequests(TAG) cancels them together.
		request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

		if (requestQueue != null) {
			Logger.d("Volley : 将请求加入到队列中,tag = " + request.getTag().toString());
			requestQueue.add(request);

		}

	}

	public void cancelPendingRequests(Object tag) {
		if (requestQueue != null) {
			// The tag must be non-null, because toString is called on it.
			Logger.d("Volley : 从请求队列中取消请求 ,tag = " + tag.toString());
			requestQueue.cancelAll(tag);
		}
	}

	public void cancelAllRequest() {
		if (requestQueue != null) {
			// Cancel every request in the queue, whatever its tag
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}

}
