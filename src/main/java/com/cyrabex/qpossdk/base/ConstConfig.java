package com.cyrabex.qpossdk.base;

/**
 * 常用变量配置类
 * 
 */
public class ConstConfig {
	public static int onlineTimeOut = 50;
	public static int offlineTimeOut =20;
	public static final String API_PREIX = "https://0.openapi2.payment.example/"; // 接口地址
	/**
	 * Paths have no leading slash because API_PREIX already ends with one.
	 */
	public static final String SEND_RECEIPT_API_URL = API_PREIX
			+ "trade/v1/sendreceipt"; // 发送签购单
	public static final String TRADE_ORDER_QUERY = API_PREIX
			+ "trade/v1/order/query"; // 订单结果查询

	public static final int AUDIO = 1;
	public static final int BLUETOOTH = 2;
}
