/*
 * Static helpers for checking input: phone format, null-safe emptiness and equality through
 * TextUtils, avatar values, and whether any installed activity accepts a text/plain intent.
 */
package com.brivatia.beebox.logic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class ValidData {
	public static boolean isPhoneValid(String phone) {
		// matches must cover the whole string: 1, then 3, 5, 7 or 8, then nine digits. For example
		// 13812345678 passes and 14812345678 fails, and null throws NullPointerException.
		return phone.matches("1[3578][0-9]{9}");
	}

	/***
	 * 是否为空
	 *
	 * @return
	 */
	public static boolean isDataEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/***
	 * 不是空字符串
	 *
	 * @param str
	 * @return
	 */
	public static boolean isDataNotEmpty(String str) {
		return !TextUtils.isEmpty(str);
	}

	/***
	 * 两个字符串是否相同
	 *
	 * @param data1
	 * @param data2
	 * @return
	 */
	public static boolean isDataEqual(String data1, String data2) {
		return TextUtils.equals(data1, data2);
	}

	public static boolean isDataNotEqual(String data1, String data2) {
		return !TextUtils.equals(data1, data2);
	}

	/***
	 * 用户头像是否是空数据
	 *
	 * @param avator
	 * @return
	 */
	public static boolean isAvatorValid(String avator) {
		boolean isValid = true;
		if (TextUtils.isEmpty(avator)) {
			isValid = false;
		} else if (TextUtils.equals("null", avator)) {
			isValid = false;
		}
		return isValid;
	}

	/***
	 * 检测是否安装了分享的应用
	 *
	 * @param context
	 * @param actionSend
	 * @return
	 */
	public static boolean intentIsAvailable(Context context, String actionSend) {
		final Intent intent = new Intent(actionSend, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				0);
		// True when at least one activity matches the action, the default category and the
		// text/plain type.
		return list.size() > 0;
	}
}
