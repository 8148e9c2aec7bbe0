package com.cyrabex.qpossdk.view;

/**
 * 密码键盘的输入结果
 */
public interface OnPinInputListener {
	/**
	 * 用户取消输入
	 */
	void onCancel();

	/**
	 * 用户输入完成，password为输入的数字
	 */
	void onPasswordEntered(String password);
}
