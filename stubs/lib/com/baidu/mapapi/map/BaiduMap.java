package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's BaiduMap, which no registry serves: just the members BeeBox calls.
 * It keeps the map status and the markers; with no map drawn there are no gestures, so its listeners are never called.
 */
public class BaiduMap {
	private MapStatus mStatus = new MapStatus(12f, null);

	BaiduMap() {
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public Marker addOverlay(MarkerOptions options) {
		return new Marker(options.mPosition);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mStatus = new MapStatus(mStatus.zoom, update.mTarget);
	}
}
