/*
 * Mutable static state shared across the app: network state, application context, current
 * activity, verification code, several flags and the latest location.
 */
package com.brivatia.beebox.utils;

import android.app.Activity;
import android.content.Context;

/** 全局状态 */
public class ConstVar {
	public static boolean isNetworkConnected;
	public static Context appContext;
	public static Activity currentActivity;
	/** 服务器返回的短信验证码 */
	public static String Vcode;
	public static boolean hasNewVersion;
	public static boolean buyComplete;
	public static boolean isRefresh;
	/** 最近一次定位 */
	public static double latitude;
	public static double lontitude;
	public static String locationAddr;
}
