package com.cyrabex.qpossdk.network;

import android.os.Bundle;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

/**
 * RequestThread 的网络请求. Every call returns int "response": 1 with the reply in "response_data",
 * 3 timeout, 4 HTTP error with the status in "http_error", 8 server not reached.
 */
final class HttpHelper {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	// 表单提交
	Bundle post(String url, Map params) {
		return send("POST", url, form(params));
	}

	Bundle get(String url, Map params) {
		String query = form(params);
		return send("GET", query.length() == 0 ? url : url + "?" + query, null);
	}

	// JSON 提交到风享服务 (FengXiangHttpEngine), which only tells a reply from none
	Bundle fxPost(String url, Map params) {
		Bundle bundle = new Bundle();
		byte[] rev = FengXiangHttpEngine.post(url, new JSONObject(params).toString().getBytes(UTF8));
		if (rev == null) {
			bundle.putInt("response", 8);
		} else {
			bundle.putInt("response", 1);
			bundle.putString("response_data", new String(rev, UTF8));
		}
		return bundle;
	}

	private static String form(Map params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
		}
		return sb.toString();
	}

	private static Bundle send(String method, String url, String body) {
		Bundle bundle = new Bundle();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(50000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes(UTF8));
				os.close();
			}
			int status = conn.getResponseCode();
			if (status / 100 != 2) {
				bundle.putInt("response", 4);
				bundle.putInt("http_error", status);
				return bundle;
			}
			bundle.putInt("response", 1);
			bundle.putString("response_data", new String(HttpEngine.read(conn.getInputStream()), UTF8));
		} catch (SocketTimeoutException e) {
			bundle.putInt("response", 3);
		} catch (Exception e) {
			bundle.putInt("response", 8);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bundle;
	}
}
