/*
 * Global static POS session state: service, listener, current and previous activity, busy, cancel
 * and selection flags, error code, timestamps and device address. The fields have no locking, and
 * nothing here resets them.
 */
package com.cyrabex.qpossdk.base;

import android.app.Activity;

import com.dspread.xpos.QPOSService;

public final class PosState {
	
	public static QPOSService posService = null;
	
	public static MyPosListener messageHandler;
	
	public static Activity currentActivity = null;
	public static Activity previousActivity = null;
	
	public static boolean isInitialized = false;
	
	public static boolean isBusy = false;
	
	public static boolean isCancelled = false;
	public static int errorCode = -1;
	
	public static long startTime = 0L;
	
	public static long lastActivityTime = 0L;
	
	public static boolean isSelectingDevice = false;
	public static String deviceAddress = "";
	
}
