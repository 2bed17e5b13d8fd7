/*
 * Keeps the global ConstVar.isNetworkConnected flag current on each connectivity broadcast, then
 * logs the new value.
 */
package com.brivatia.beebox.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.DebugLog;

public class NetworkStateChangeReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMan.getActiveNetworkInfo();

		// When there is no active network, the flag is set to false.
		ConstVar.isNetworkConnected = networkInfo == null ? false : networkInfo
				.isConnected();

		DebugLog.i("NetWork changed: " + ConstVar.isNetworkConnected);
	}

}
