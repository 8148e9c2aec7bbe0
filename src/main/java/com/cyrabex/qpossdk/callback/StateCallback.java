package com.cyrabex.qpossdk.callback;

import java.util.HashMap;

/**
 * 状态回调接口
 */
public interface StateCallback {
	/**
	 * 发生错误时回调
	 */
	void onError(HashMap<String, Object> respInfo);

	/**
	 * 完成时回调
	 */
	void onFinish(HashMap<String, Object> respInfo);

	/**
	 * 用户取消操作时回调
	 */
	void onCancel(HashMap<String, Object> respInfo);
}
