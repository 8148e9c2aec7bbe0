/*
 * Callback contract for an initialization request: callers are told about success with one of the
 * listed return codes plus a data map, or about failure or timeout.
 */
package com.cyrabex.qpossdk.qfinterface;

import java.util.HashMap;

public interface InitResultDealListener {
	/**
	 * 初始化失败
	 */
	public static final int INIT_ERROR = 3;
	/**
	 * 建议更新app
	 */
	public static final int SUGGEST_UPDATE = 1;
	/**
	 * 强制更新app
	 */
	public static final int FORCE_UPDATE = 2;
	/**
	 * 正常
	 */
	public static final int NORMAL = 0;

	boolean isNeedCancelRequest();

	void doInitSuccess(int retcode, HashMap hashMap);

	void doInitFailed(HashMap params);

	void doInitTimeOut(HashMap params);
}
