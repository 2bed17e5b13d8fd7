package com.baidu.mapapi.search.geocode;

import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK's GeoCoder, which no registry serves: just the members BeeBox calls.
 * No geocoding service here: the reverse geocode answers at once with the coordinates as the address ("lat,lng").
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (mListener != null) {
			// The listener is called before reverseGeoCode returns; the SDK's search answers
			// later, asynchronously.
			mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(String.format(Locale.US, "%.6f,%.6f",
					option.mLocation.latitude, option.mLocation.longitude)));
		}
		return true;
	}

	/** Releases the search: the listener gets no more results. */
	public void destroy() {
		mListener = null;
	}
}
