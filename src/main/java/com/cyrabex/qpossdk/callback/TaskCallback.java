package com.cyrabex.qpossdk.callback;

import java.util.HashMap;

/**
 * 任务回调接口
 */
public interface TaskCallback {
	/**
	 * 任务开始时回调
	 */
	void onStart();

	/**
	 * 任务成功时回调
	 */
	void onSuccess(HashMap<String, Object> respInfo);

	/**
	 * 任务失败时回调
	 */
	void onFailure(HashMap<String, Object> respInfo);
}
