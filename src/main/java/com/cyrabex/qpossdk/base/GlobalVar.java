/*
 * Static state shared across the SDK: the QPOSService and its listener, current activities, trade
 * flags, card slot status (NO_USED, SWIPE_CARD, INSERT_CARD), IC trade timing and the user token.
 */
package com.cyrabex.qpossdk.base;

import android.app.Activity;

import com.dspread.xpos.QPOSService;

public class GlobalVar {
	public static QPOSService pos;
	public static MyPosListener listener;
	public static Activity activity = null;
	public static Activity setResultActivity = null;
	/**
	 * These codes (1, 2, 3) differ from TransactionResult's (0, 1, 2).
	 */
	public final static int RESULT_SUCCESS = 1;
	public final static int RESULT_FAIL = 2;
	public final static int RESULT_UNKNOW = 3;
	
	public static boolean isReceiveTradeResult = false;
	
	public static boolean isNeedIccNotify = false;
	public static boolean isReset = false;
	public static int cardSlotStatus = -1;
	public final static int NO_USED = -1;
	public final static int SWIPE_CARD = 1;
	public final static int INSERT_CARD = 2;
	
	public static long icTradeBeginTime = 0;
	public static long icTradeEndTime = 0;
	public static boolean isNewCycle = false;
	public static String userToken = "";
}
