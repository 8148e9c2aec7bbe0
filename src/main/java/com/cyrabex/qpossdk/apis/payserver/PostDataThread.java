package com.cyrabex.qpossdk.apis.payserver;

/**
 * 请求线程.
 */
final class PostDataThread extends Thread {
	/** 重试次数. */
	int tries = 0;

	/**
	 * 请求对象.
	 */
	final BaseTrade request;

	/**
	 * 构造函数.
	 * 
	 * @param req
	 *            请求
	 * @param tries
	 *            重试次数
	 */
	public PostDataThread(final BaseTrade req, final int tries) {
		request = req;
		this.tries = tries;
	}

	/**
	 * Every exception is swallowed here, so a failed send just leaves response unchanged.
	 */
	public final void run() {
		String reply = null;
		try {
			reply = request.engine.send(request.postData, tries, request.EncryType);

			// A null reply never overwrites an earlier response.
			if (reply != null) {
				request.response = reply;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// finished is set on every path, including failures, so whoever waits on this flag always
		// stops waiting.
		this.request.finished = true;
	}
}
