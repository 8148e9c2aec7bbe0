/*
 * Apache socket factory whose sockets come from its own TLS SSLContext backed by
 * SystemTrustManager, so trust rests on the system certificates rather than the keystore given to
 * super. Any failure is rethrown unchanged.
 */
package com.cyrabex.qpossdk.network;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {

	SSLContext sslContext;

	public TlsSocketFactory(KeyStore keyStore) throws GeneralSecurityException {
		super(keyStore);

		try {
			sslContext = SSLContext.getInstance("TLS");
			SystemTrustManager tm = new SystemTrustManager(this);
			// No key managers means no client certificate; a null random source uses the default.
			sslContext.init(null, new TrustManager[] { tm }, null);

		} catch (Throwable t) {
			rethrow(t);
		}

	}
	
	/**
	 * The unchecked cast to an inferred T lets checked exceptions escape methods that do not
	 * declare them; the return null lines after its calls are never reached.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
	

	/**
	 * Sockets, including ones layered over an existing connection, come from the TLS context built
	 * above; a layered one has its host name checked as super does.
	 */
	@Override
	public final Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) {
		try {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		} catch (Throwable t) {
			rethrow(t);
		}
		return null;
	}

	@Override
	public final Socket createSocket() {
		try {
			return sslContext.getSocketFactory().createSocket();
		} catch (Throwable t) {
			rethrow(t);
		}
		return null;
	}

}
