/*
 * Performs one BaseRequest's network exchange on its own thread, calling the request's connection
 * with its requestInfo, timeout and connType. Every exception is printed and dropped, so the
 * thread always ends by setting finished; a waiting caller must check responseText to tell success
 * from failure.
 */
package com.cyrabex.qpossdk.request;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeoutException;

/**
 * 请求线程.
 */
final class RequestThread extends Thread {
	/** 超时时间. */
	int timeout = 0;

	/**
	 * 请求对象.
	 */
	final BaseRequest request;

	/**
	 * 构造函数.
	 * 
	 * @param req
	 *            请求
	 * @param time
	 *            超时时间
	 */
	public RequestThread(final BaseRequest req, final int time) {
		request = req;
		this.timeout = time;
	}

	public final void run() {
		String str = null;
		try {
			str = request.connection.send(request.requestInfo, timeout, request.connType);

			// A null reply leaves responseText unchanged.
			if (str != null) {
				request.responseText = str;
			}
		} catch (final KeyManagementException e) {
			e.printStackTrace();
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (final UnknownHostException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		this.request.finished = true;
	}
}
