package com.cyrabex.qpossdk.request;

/**
 * 货币类型.
 * 
 */
public final class CurrencyCodes {
	/** 货币代码, 156 为人民币. */
	public static String currencyCode = "156";
}
