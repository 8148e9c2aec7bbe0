/*
 * Process-wide mutable trade settings: COOKIE starts empty, while userInfo and encKey start null.
 */
package com.cyrabex.qpossdk.config;

import com.cyrabex.qpossdk.entity.UserInfo;

/**
 * 交易公用配置
 */
public class TradeConfig {
	public static String COOKIE = "";
	public static UserInfo userInfo;
	
	public static byte[] encKey;
}
