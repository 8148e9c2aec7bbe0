/*
 * Turns a Volley reply or error into a Bundle and posts at most one Message to the given Handler,
 * racing a timeout watchdog started by dealTimeout. The delivered flag, read and set under this
 * instance's lock by sendToHandler and the watchdog, lets only the first of reply, error or
 * timeout through; later ones are dropped. A parsed reply goes out as what 1, and errors, parse
 * failures and timeouts as what 5. Subclasses override parseJsonDate to read the reply's "data"
 * field.
 */
package com.cyrabex.qpossdk.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyrabex.qpossdk.base.Timeouts;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.Logger;

import org.json.JSONObject;

public class NormalStringResponseListener implements Response.ErrorListener, Response.Listener<String> {
	protected Handler mActivityHandler = null;
	protected Bundle bundle;

	/**
	 * Never reset once true, so each listener instance serves a single request.
	 */
	volatile boolean delivered = false;
	String requestTag;
	private String url;





	/**
	 * With a null handler, onResponse and onErrorResponse return without delivering anything.
	 */
	public NormalStringResponseListener(Handler activityHandler) {
		mActivityHandler = activityHandler;
	}

	public void setRequestTag(String requestTag) {

		this.requestTag = requestTag;
	}

	public void setUrl(String url) {

		this.url = url;

	}

	@Override
	public void onErrorResponse(VolleyError error) {

		if (mActivityHandler == null) {
			return;
		}

		if (error != null) {
			Logger.d("*********************************");
			Logger.d("***请求的url==>" + url);
			Logger.d("*********************************");
			Logger.d("***网络请求返回：error==>" + error.getMessage());
			Logger.d("*********************************");
		}

		Bundle bundle = new Bundle();
		// Any value other than 1 makes sendToHandler post what 5.
		bundle.putInt("json_return", 5);
		sendToHandler(bundle);
	}

	@Override
	public void onResponse(String response) {

		if (mActivityHandler == null) {
			return;
		}

		Logger.d("*********************************");
		Logger.d("***请求的url==>" + url);
		Logger.d("*********************************");
		Logger.d("***网络请求返回的jsonStr==>" + response);
		Logger.d("*********************************");
		Bundle bundle = jsonParse(response);

		sendToHandler(bundle);

	}

	protected Bundle jsonParse(String jsonStr) {

		return parseResponse(jsonStr);
	}

	private Bundle parseResponse(String jsonStr) {

		// Assigned to the field before parseJsonDate runs, so an overriding parseJsonDate can put
		// extra values into the bundle that is delivered.
		bundle = new Bundle();
		JSONObject json = null;

		if (jsonStr != null && jsonStr.length() > 0) {
			try {
				String respCode, respErr;
				json = new JSONObject(jsonStr);

				// The JSON key "respcd" is stored as "respCode"; getString throws if either key is
				// missing, which ends in json_return -1.
				respCode = json.getString("respcd");
				respErr = json.getString("resperr");
				bundle.putString("respCode", respCode);
				bundle.putString("resperr", respErr);
				if (
!respCode.equals("0000")) {

					// Both branches reach the put below, so every reply that has both keys is sent
					// as what 1, and NormalHandler tells success from error by respCode.
					bundle.putInt("json_return", 1);

				} else {

					if (json.has("data")) {

						// Only a "0000" reply has its data parsed; an exception from parseJsonDate
						// also lands in the catch.
						parseJsonDate(json.getString("data"));

					}
				}

				bundle.putInt("json_return", 1);
			} catch (Exception e) {
				e.printStackTrace();
				bundle.putInt("json_return", -1);
			}

		} else {

			bundle.putInt("json_return", -1);
			Logger.i("jsonStr is null or jsonStr.length is 0");
		}

		Logger.i("返回的bundler" + bundle.toString());
		return bundle;
	}

	private synchronized void sendToHandler(Bundle bundle) {

		if (!delivered) {
			delivered = true;

			Message message = mActivityHandler.obtainMessage();

			// getInt gives 0 when the key is missing, which selects what 5.
			if (bundle.getInt("json_return") == 1) {

				message.what = 1;

			} else {

				message.what = 5;
			}

			message.setData(bundle);
			mActivityHandler.sendMessage(message);

		}

	}

	/**
	 * Sleeps on an AsyncTaskExecutors thread, then sends a timeout unless a reply was already
	 * delivered.
	 */
	public void dealTimeout(String requestTag, final int timeout) {

		this.requestTag = requestTag;

		if (requestTag == null || requestTag.equals("")) {

			requestTag = "" + System.currentTimeMillis();
		}
		AsyncTaskExecutors.executeTask(new Runnable() {

			@Override
			public void run() {


				try {

					// A negative value means no custom timeout, so the wait is Timeouts.timeoutSeconds
					// seconds.
					if (timeout < 0) {
						// A timeout of 15 sleeps 15000 ms; a negative one sleeps
						// Timeouts.timeoutSeconds * 1000.
						Thread.sleep(Timeouts.timeoutSeconds * 1000);

					} else {

						Thread.sleep(timeout * 1000);
					}
					boolean alreadyDelivered = false;
					// Check and set happen under the lock that sendToHandler uses, so only one of
					// the timeout and the reply can post.
					synchronized (NormalStringResponseListener.this) {
						if(delivered){
							alreadyDelivered = true;
						}
						delivered = true;
					}
					if(alreadyDelivered){
						return;
					}
					Message message = mActivityHandler.obtainMessage();
					Bundle b = new Bundle();

					b.putInt("json_return", Constants.TIME_OUT);
					message.what = 5;
					message.setData(b);
					mActivityHandler.sendMessage(message);

					// Cancels the queued request by its tag, so Volley drops any late reply for
					// it.
					VolleyController.getInstance().cancelPendingRequests(NormalStringResponseListener.this.requestTag);
					Logger.d("*********************************");
					Logger.d("***timeOut===>" + NormalStringResponseListener.this.requestTag);
					Logger.d("*********************************");

				} catch (Exception e) {
					// An interrupted sleep ends up here, and then no timeout message is sent.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Default hook only logs; it receives the "data" value as a string.
	 */
	protected void parseJsonDate(String data) {

		Logger.e("*********************parseJsonDate*****  180 ");
	}
}
