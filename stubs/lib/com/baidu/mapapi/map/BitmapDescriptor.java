package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's BitmapDescriptor (a marker picture), which no registry serves: no map is drawn. */
public class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
