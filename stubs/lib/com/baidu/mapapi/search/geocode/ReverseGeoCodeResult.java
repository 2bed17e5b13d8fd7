package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu map SDK's ReverseGeoCodeResult, which no registry serves. */
public class ReverseGeoCodeResult extends SearchResult {
	private final String mAddress;

	ReverseGeoCodeResult(String address) {
		mAddress = address;
	}

	public String getAddress() {
		return mAddress;
	}
}
