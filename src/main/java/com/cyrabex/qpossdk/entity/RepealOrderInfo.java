/*
 * Public-field parameters for a refund order; timestamp is fixed in epoch milliseconds when the
 * object is created, not when it is sent.
 */
package com.cyrabex.qpossdk.entity;

/**
 * 退货单相关参数
 */
public class RepealOrderInfo {
	/**
	 * 原单系统流水
	 */
	public String origOrderNo;
	/**
	 * 操作员编号
	 */
	public String createUserId;

	/**
	 * 当前订单
	 */
	public String orderNo;

	public String token;
	public String qfToken;
	public String timestamp = "" + System.currentTimeMillis();
	/**
	 * 原单ID
	 */
	public String orderId;
}
