/*
 * Forwards to android.util.Log only while BuildConfig.LogToggle is true. The one-argument forms
 * use the tag "qpossdk".
 */
package com.cyrabex.qpossdk.utils;

import android.util.Log;

import com.cyrabex.qpossdk.config.BuildConfig;

/**
 * 日志输出，BuildConfig.LogToggle 关闭时不输出
 */
public class Logger {
	private static final String TAG = "qpossdk";

	public static void d(String msg) { d(TAG, msg); }

	public static void i(String msg) { i(TAG, msg); }

	public static void w(String msg) { w(TAG, msg); }

	public static void e(String msg) { e(TAG, msg); }

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		if (BuildConfig.LogToggle) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.LogToggle) Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.LogToggle) Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.LogToggle) Log.e(tag, String.valueOf(msg));
	}
}
