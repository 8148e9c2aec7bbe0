/*
 * Builds Volley string requests that all share one session cookie, and gives the request's URL and
 * tag to its NormalStringResponseListener. For GET the params are URL-encoded into a query string
 * that getUrl returns; for other methods getParams sends them as form fields. Construction passes
 * the final URL and a tag made of the URL and creation time to the listener, whose dealTimeout
 * starts its watchdog at once. Every request sends the cookie kept in BaseApplication.app.cookie,
 * and a 200 reply carrying Set-Cookie replaces it for later requests.
 */
package com.cyrabex.qpossdk.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NormalStringRequest extends StringRequest {

	private String url;
	private Map params;
	private Response.Listener listener;
	private Response.ErrorListener errorListener;

	/**
	 * Creation time in milliseconds, used only to make the tag differ between requests to the same
	 * URL.
	 */
	private long createdAt = System.currentTimeMillis();
	/**
	 * -1 means no custom timeout was given; it is passed unchanged to the listener's dealTimeout.
	 */
	private int timeout = -1;
	private static final int offlineTimeOut = ConstConfig.offlineTimeOut;

	public NormalStringRequest(int method, Map params, String url,
			Response.Listener listener, Response.ErrorListener erListener) {
		this(method, params, url, listener, erListener, offlineTimeOut);
	}

	public NormalStringRequest(int method, Map params, String url,
			Response.Listener listener, Response.ErrorListener erListener, int timeout) {

		super(method, url, listener, erListener);

		// Only a non-default timeout is kept; passing offlineTimeOut leaves -1, which dealTimeout
		// maps to Timeouts.timeoutSeconds.
		if(timeout != offlineTimeOut){
			this.timeout = timeout;
		}

		this.params = params;
		this.listener = listener;
		this.errorListener = erListener;
		if (method == Request.Method.GET) {
			try {
				this.url = getSendGetMethodURL(url, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.url = url;
		}
		// The watchdog starts here, during construction, not when the request is queued, so time
		// spent before addToRequestQueue counts toward the timeout.
		if (listener != null && listener instanceof NormalStringResponseListener) {
			((NormalStringResponseListener) listener).setUrl(this.url);
			((NormalStringResponseListener) listener).dealTimeout(getRequestTag(), this.timeout);
		}

		// Arguments are initial timeout in ms, one retry and a backoff of 1.0, so an
		// offlineTimeOut of 30 gives two attempts of 30000 ms each.
		setRetryPolicy(new DefaultRetryPolicy(offlineTimeOut * 1000, 1, 1.0f));

		setShouldCache(false);
	}

	public String getRequestTag() {
		return url + "_" + createdAt;
	}

	public void setIsCache(boolean isCache) {

		setShouldCache(isCache);
	}

	@Override
	public Map getHeaders() {

		// Yields "QPOS/<app version> Android/<OS version> HttpClient/4.2.2".
		String user_agent = new StringBuilder("QPOS").append("/").append(BaseApplication.dataEngine.getAppVersion())
				.toString();
		user_agent += (" Android/" + BaseApplication.dataEngine.getOSVerison());
		user_agent += " " + "HttpClient/4.2.2";

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", BaseApplication.app.cookie);
		headers.put("User-Agent", user_agent);
		return headers;
	}

	@Override
	protected Map getParams() {
		// Volley uses this as the form body for methods that send one; every value is stringified
		// with toString, so values must be non-null, and a null or empty map gives an empty body.
		Map msgParams = new HashMap();
		if (params != null && params.size() > 0) {

			Iterator iter = params.entrySet().iterator();

			while (iter.hasNext()) {

				Map.Entry en = (Map.Entry) iter.next();

				msgParams.put(en.getKey(), en.getValue().toString());
				Logger.d("post请求参数 ==>" + (String) en.getKey() + " = "
						+ en.getValue().toString());

			}
		}

		return msgParams;
	}

	/**
	 * Overrides Volley's getUrl, so a GET is sent to the URL that carries the query string, not
	 * the bare one given to super.
	 */
	public String getUrl() {
		return this.url;
	}

	protected String getSendGetMethodURL(String get_uri,
										 Map request) throws UnsupportedEncodingException {

		StringBuilder sb = new StringBuilder();
		sb.append(get_uri);
		if (request != null && !request.isEmpty()) {
			sb.append('?');

			Iterator iter = request.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();

				sb.append((String) entry.getKey()).append('=')
						.append(
								URLEncoder.encode(
										String.valueOf(entry.getValue()), "UTF-8"))
						.append('&');
			}
			// Drops the '&' left after the last pair.
			sb.deleteCharAt(sb.length() - 1);
		}
		Logger.d("httpGet请求url==>" + sb.toString());
		return sb.toString();
	}

	@Override
	protected void deliverResponse(String response) {
		super.deliverResponse(response);
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {

		// Only status 200 counts as success; any other code becomes a Response.error.
		if (response.statusCode == 200) {
			// Only the single Set-Cookie value held in the headers map is stored.
			if (response.headers.containsKey("Set-Cookie")) {
				BaseApplication.app.cookie = (String) response.headers
						.get("Set-Cookie");
			}

			if (this.listener != null) {
				return super.parseNetworkResponse(response);

			} else {

				return super.parseNetworkResponse(response);
			}

		} else {

			if (errorListener != null) {

				// The error carries the NetworkResponse only when an error listener exists.
				return Response.error(new VolleyError(response));
			}

			return Response.error(new VolleyError());
		}

	}

}
