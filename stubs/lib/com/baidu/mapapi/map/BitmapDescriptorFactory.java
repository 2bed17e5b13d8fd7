package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's BitmapDescriptorFactory, which no registry serves. */
public class BitmapDescriptorFactory {
	/**
	 * The resource id is ignored and nothing is loaded; the SDK decodes that drawable.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
