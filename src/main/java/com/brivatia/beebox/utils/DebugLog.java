/*
 * Thin wrappers over android.util.Log that tag every message "BeeBox"; String.valueOf turns a null
 * message into the text "null".
 */
package com.brivatia.beebox.utils;

import android.util.Log;

public class DebugLog {
	private static final String TAG = "BeeBox";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void wtf(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}
}
