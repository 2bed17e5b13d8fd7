package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stand-in for the Baidu location SDK's BDLocation, which no registry serves: a position fix, just the members BeeBox calls. */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final int mLocType;
	private final double mLatitude;
	private final double mLongitude;
	private final String mAddrStr;
	private final String mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
	}

	public String getTime() {
		return mTime;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * Radius, speed and satellite count are fixed at zero in this stub, unlike the SDK, which
	 * reports them from the fix.
	 */
	public float getRadius() {
		return 0f;
	}

	public float getSpeed() {
		return 0f;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
