/*
 * Sends requests and reports the outcome as codes in a Bundle instead of throwing. post and get
 * flatten the parameter map into name-value pairs through form, then share send, which maps status
 * codes and exceptions onto the response codes. fxPost skips send and can only yield 1 or 8.
 */
package com.cyrabex.qpossdk.network;

import android.os.Bundle;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * RequestThread 的网络请求. Every call returns int "response": 1 with the reply in "response_data",
 * 3 timeout, 4 HTTP error with the status in "http_error", 8 server not reached.
 */
final class HttpHelper {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	// 表单提交
	Bundle post(String url, Map params) {
		HttpPost request = new HttpPost(url);
		try {
			// UTF-8 is always supported in Java, so this catch does not fire in practice.
			request.setEntity(new UrlEncodedFormEntity(form(params), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return send(request);
	}

	Bundle get(String url, Map params) {
		List<NameValuePair> query = form(params);
		// Parameters go into the query string only when there are some, so an empty map leaves the
		// URL without a trailing "?".
		return send(new HttpGet(query.isEmpty() ? url : url + "?" + URLEncodedUtils.format(query, "UTF-8")));
	}

	// JSON 提交到风享服务 (FengXiangHttpEngine), which only tells a reply from none
	Bundle fxPost(String url, Map params) {
		Bundle bundle = new Bundle();
		// The map is serialised as JSON. A null return becomes 8, so time-outs and HTTP errors are
		// not told apart on this path.
		byte[] rev = FengXiangHttpEngine.post(url, new JSONObject(params).toString().getBytes(UTF8));
		if (rev == null) {
			bundle.putInt("response", 8);
		} else {
			bundle.putInt("response", 1);
			bundle.putString("response_data", new String(rev, UTF8));
		}
		return bundle;
	}

	private static List<NameValuePair> form(Map params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// String.valueOf turns a null key or value into the text "null" instead of failing.
			pairs.add(new BasicNameValuePair(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
		}
		return pairs;
	}

	// 请求经 HttpClientFactory 的共用连接池发出
	private static Bundle send(HttpUriRequest request) {
		Bundle bundle = new Bundle();
		try {
			HttpResponse response = HttpClientFactory.createHttpClient().execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Integer division groups statuses by hundreds. 204 / 100 = 2 passes, while 302 or 404
			// give 3 or 4 and are reported as 4 together with the status.
			if (status / 100 != 2) {
				bundle.putInt("response", 4);
				bundle.putInt("http_error", status);
				return bundle;
			}
			bundle.putInt("response", 1);
			bundle.putString("response_data", EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (ConnectTimeoutException e) {
			// Connect and read time-outs both report 3. They are caught before Exception, which
			// turns any other failure, such as an unreachable host, into 8.
			bundle.putInt("response", 3);
		} catch (SocketTimeoutException e) {
			bundle.putInt("response", 3);
		} catch (Exception e) {
			bundle.putInt("response", 8);
		}
		return bundle;
	}
}
