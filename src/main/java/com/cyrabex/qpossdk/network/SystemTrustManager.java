/*
 * X509 trust manager that passes client checks, server checks and accepted issuers straight to the
 * platform's default X509 trust manager. TlsSocketFactory builds one for its TLS context.
 */
package com.cyrabex.qpossdk.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class SystemTrustManager implements X509TrustManager {
	
	final SSLSocketFactory socketFactory;

	/**
	 * 系统默认的证书校验
	 */
	private final X509TrustManager defaultTrustManager;
	
	SystemTrustManager(SSLSocketFactory socketFactory) throws GeneralSecurityException {
		this.socketFactory = socketFactory;

		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null keystore makes the factory use the system's trusted certificates; the cast picks
		// the KeyStore overload of init.
		factory.init((KeyStore) null);
		X509TrustManager found = null;
		// The first X509 manager the factory returns is used.
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				found = (X509TrustManager) tm;
				break;
			}
		}
		if (found == null) {
			// Thrown out of the TlsSocketFactory constructor, this makes HttpClientFactory
			// register its fallback https factory.
			throw new KeyStoreException("No X509TrustManager available");
		}
		this.defaultTrustManager = found;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return defaultTrustManager.getAcceptedIssuers();
	}

}
