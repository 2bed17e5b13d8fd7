package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's MapPoi (a point of interest tapped on the map), which no registry serves. */
public class MapPoi {
}
