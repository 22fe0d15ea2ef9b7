// Stand-in for the map SDK's LocationData: a position in degrees and a heading.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float direction;
}
