/*
 * Waits the given milliseconds, or timeoutSeconds times 1000 for -1 (20 gives 20000 ms), then, if
 * no response was delivered, cancels pending requests under the request's tag and reports a
 * timeout error.
 */
package com.cyrabex.qpossdk.network;

import com.android.volley.VolleyError;
import com.cyrabex.qpossdk.base.Timeouts;

final class TimeoutRunnable implements Runnable {

	final int timeoutMillis;

	final NormalStringResponseListener request;

	TimeoutRunnable(NormalStringResponseListener request, int timeMillis) {
		this.request = request;
		this.timeoutMillis = timeMillis;
	}

	@Override
	public final void run() {
		try {
			// -1 表示使用默认超时时间
			if (timeoutMillis == -1)
				Thread.sleep(Timeouts.timeoutSeconds * 1000);
			else
				Thread.sleep(timeoutMillis);

			if (request.delivered)
				return;

			// Requests with no tag are never timed out here.
			if (null != request.requestTag && !request.requestTag.equals("")) {
				VolleyController.getInstance().cancelPendingRequests(request.requestTag);
				request.onErrorResponse(new VolleyError("请求超时！"));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
