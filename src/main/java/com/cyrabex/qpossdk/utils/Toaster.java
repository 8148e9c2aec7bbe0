/*
 * Shows the text as a short (s) or long (l) toast. show needs a thread with a Looper, usually the
 * UI thread.
 */
package com.cyrabex.qpossdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class Toaster {
	public static void s(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void l(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
