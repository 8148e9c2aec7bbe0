package com.cyrabex.qpossdk.pay;

/**
 * 支付结果回调
 */

public interface CyraBexCallBack {

	/**
	 * 支付成功回调
	 */
	void onPayResultSuccess();

	/**
	 * 支付失败回调
	 */

	void onPayResultFail();

	/**
	 * 支付取消回调
	 */
	void onPayResultCancel();

	/**
	 * 支付结果未知回调
	 */
	void onPayResultUnknow();

}
