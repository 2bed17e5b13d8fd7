package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's MarkerOptions, which no registry serves. */
public class MarkerOptions {
	LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/** No map is drawn: the icon is not kept. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
