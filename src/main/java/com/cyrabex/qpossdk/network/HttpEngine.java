package com.cyrabex.qpossdk.network;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 支付网关请求: POSTs info "data" (a JSON string) to info "url" and returns the reply body.
 * The session cookie is kept in BaseApplication.app.cookie and sent back with each request.
 */
public class HttpEngine {

	/**
	 * @param tries how many more times a failed send is repeated (0 = sent once)
	 * @param encryType not used here: nothing is encrypted on this side
	 * @return the reply body, or null when every try failed
	 */
	public String send(Map info, int tries, int encryType) throws Exception {
		String url = (String) info.get("url");
		String data = (String) info.get("data");
		for (int i = 0; i <= tries; i++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(50000);
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				if (BaseApplication.app.cookie != null) {
					conn.setRequestProperty("Cookie", BaseApplication.app.cookie);
				}
				OutputStream os = conn.getOutputStream();
				os.write(data.getBytes("UTF-8"));
				os.close();

				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) >= 0) {
					out.write(buf, 0, len);
				}
				in.close();
				String cookie = conn.getHeaderField("Set-Cookie");
				if (cookie != null) {
					BaseApplication.app.cookie = cookie;
				}
				return out.toString("UTF-8");
			} catch (Exception e) {
				Logger.w("HttpEngine send " + url + " failed: " + e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}
}
