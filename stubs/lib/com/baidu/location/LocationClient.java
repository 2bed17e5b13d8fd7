package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient, which no registry serves: just the members BeeBox calls.
 * The device's position is the host's part: a test sets it with setTestLocation; start() then hands that fix to the
 * listeners on the main looper. Without a fix the listeners get a failed one (type 62, no coordinates, no address),
 * as from the real SDK.
 */
public class LocationClient {
	private static BDLocation sFix;

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	/** Test hook: the device's current position fix (a network fix with this address). */
	public static void setTestLocation(double latitude, double longitude, String addrStr) {
		sFix = new BDLocation(BDLocation.TypeNetWorkLocation, latitude, longitude, addrStr);
	}

	/** Test hook: the device has no position fix. */
	public static void clearTestLocation() {
		sFix = null;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		mStarted = true;
		mHandler.post(new Runnable() {
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation fix = sFix != null ? sFix : new BDLocation(62, Double.MIN_VALUE, Double.MIN_VALUE, null);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}
}
