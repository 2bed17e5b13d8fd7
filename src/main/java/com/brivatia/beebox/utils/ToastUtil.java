/*
 * Shows short toasts with the application context from ConstVar; nothing appears until
 * BeeBoxApplication has set that context.
 */
package com.brivatia.beebox.utils;

import android.widget.Toast;

public class ToastUtil {

	public static void toast(String msg) {
		if (ConstVar.appContext != null)
			Toast.makeText(ConstVar.appContext, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(int resId) {
		if (ConstVar.appContext != null)
			Toast.makeText(ConstVar.appContext, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastNetError() {
		toast("网络连接失败，请检查网络！");
	}

	public static void toastDataError() {
		toast("数据异常！");
	}
}
