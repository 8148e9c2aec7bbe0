/*
 * Public-field holder for payment order request parameters; platform defaults to "2", and
 * timestamp is the creation time in epoch milliseconds as text.
 */
package com.cyrabex.qpossdk.entity;

/**
 * 生成支付订单的相关参数
 */
public class PayOrderInfo {

	private static final String TAG = "PayOrderInfo";
	public String sysSn;
	/**
	 * 操作员编号
	 */
	public String createUserId;
	/**
	 * 支付订单ID
	 */
	public String payOrderId;
	/**
	 * 手机号
	 */
	public String mobile;
	public String token;
	public String qfToken;
	/**
	 * 平台类型
	 */
	public String platform="2";
	/**
	 * 请求时间戳
	 */
	public String timestamp=""+System.currentTimeMillis();
}
