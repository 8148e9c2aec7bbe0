/*
 * Builds, once per class load, one parameter set and one thread-safe connection manager with http
 * on port 80 and https on 443; every client from createHttpClient shares that pool.
 */
package com.cyrabex.qpossdk.network;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Logger;

import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 
 * HttpClient 工厂类，所有HttpClient共用一个ThreadSafeClientConnManager，支持多线程
 * 
 */
public final class HttpClientFactory {

	private static HttpParams httpParams;

	private static ClientConnectionManager connectionManager;

	static {

		httpParams = new BasicHttpParams();
		// 30 connections in total and 10 per route, with up to 5 s waiting for a pooled
		// connection, then 10 s to connect and 50 s of read inactivity.
		ConnManagerParams.setMaxTotalConnections(httpParams, 30);
		ConnManagerParams.setTimeout(httpParams, 5000);
		ConnPerRouteBean bean = new ConnPerRouteBean(10);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, bean);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 50000);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		Logger.w("API: " + BaseApplication.API);
		// Strict host checking on the library default factory, which only the fallback https
		// scheme below uses.
		SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with nulls gives an empty keystore; server trust is decided by the system
			// trust manager inside TlsSocketFactory.
			trustStore.load(null, null);

			SSLSocketFactory sf = new TlsSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			schemeRegistry.register(new Scheme("https", sf, 443));
		} catch (Exception e) {
			e.printStackTrace();
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		}
		
		connectionManager = new ThreadSafeClientConnManager(httpParams,
				schemeRegistry);
	}

	public static HttpClient createHttpClient() {
		// Each call returns a new client over the shared manager, so shutting down one client's
		// connection manager closes the pool for all.
		return new DefaultHttpClient(connectionManager, httpParams);
	}

}
