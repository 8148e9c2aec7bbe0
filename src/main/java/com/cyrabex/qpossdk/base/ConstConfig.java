package com.cyrabex.qpossdk.base;

/**
 * 常用变量配置类
 * 
 */
public class ConstConfig {
	public static int onlineTimeOut = 50;
	public static int offlineTimeOut =20;
	/**
	 * Open-API settings, read by the callers each time they send, so they can be pointed at
	 * another host at run time. Other open-API calls (set_result, QR code) build their URL on
	 * API_PREIX.
	 */
	public static String API_PREIX = "https://0.openapi2.payment.example/"; // 接口地址
	/**
	 * Paths have no leading slash because API_PREIX already ends with one. Built from API_PREIX's
	 * default when the class loads: moving API_PREIX does not move these two.
	 */
	public static String SEND_RECEIPT_API_URL = API_PREIX
			+ "trade/v1/sendreceipt"; // 发送签购单
	public static String TRADE_ORDER_QUERY = API_PREIX
			+ "trade/v1/order/query"; // 订单结果查询

	public static final int AUDIO = 1;
	public static final int BLUETOOTH = 2;
}
