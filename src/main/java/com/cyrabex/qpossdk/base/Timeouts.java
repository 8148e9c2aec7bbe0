/*
 * Global mutable request limits; TimeoutRunnable reads timeoutSeconds each time it runs.
 */
package com.cyrabex.qpossdk.base;

/**
 * 请求超时相关设置
 */
public final class Timeouts {

	public static int maxRetries = 50;

	/**
	 * 超时时间，单位秒
	 */
	public static int timeoutSeconds = 20;

}
