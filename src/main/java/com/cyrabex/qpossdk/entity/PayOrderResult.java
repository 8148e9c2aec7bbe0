/*
 * Outcome of a payment order attempt; it defaults to FAIL with an empty error code and message.
 */
package com.cyrabex.qpossdk.entity;

/**
 * 创建支付订单结果对象
 */
public class PayOrderResult {
	public PayResult payResult = PayResult.FAIL;
	public String errorCode = "";
	public String errorInfo = "";

	/**
	 * 支付结果标示
	 */
	public enum PayResult {
		SUCCESS, CANCEL, FAIL, UNKNOW;
	}
}
