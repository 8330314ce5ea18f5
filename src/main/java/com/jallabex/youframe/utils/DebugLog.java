package com.jallabex.youframe.utils;

import android.util.Log;

/**
 * Logging helpers shared by the app; every message goes out under one tag.
 */
public class DebugLog {
	public static final String TAG = "SocialPrinter";

	public static void elog(String msg) {
		Log.e(TAG, msg);
	}

	public static void ilog(String msg) {
		Log.i(TAG, msg);
	}
}
