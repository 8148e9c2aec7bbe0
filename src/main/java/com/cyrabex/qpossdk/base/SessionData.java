/*
 * Static values of the current session; reset sets every string to empty and drops the payload,
 * while before any reset the first four strings are null.
 */
package com.cyrabex.qpossdk.base;

import android.os.Bundle;

public final class SessionData {
	
	public static String sessionId;
	
	public static String tradeNo;
	
	public static String batchNo;
	
	public static String cardNo;
	
	public static String extraInfo = "";
	
	public static String serialNo = "";
	
	public static Bundle payload;

	public static void reset() {
		sessionId = "";
		tradeNo = "";
		batchNo = "";
		cardNo = "";
		extraInfo = "";
		serialNo = "";
		payload = null;
	}

}
