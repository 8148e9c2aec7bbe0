/*
 * Static holders for the current order's bundle, number, pay id and amount.
 */
package com.cyrabex.qpossdk.base;

import android.os.Bundle;

public class ConfigParams {
	public static Bundle orderBundle;
	
	public static String orderno;
	
	public static String orderPayId;
	public static String orderPayAmt;
	
}
