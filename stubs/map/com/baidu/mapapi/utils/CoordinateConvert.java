// Stand-in for the map SDK's coordinate converter: the published GCJ-02 to BD-09 formula.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static GeoPoint fromGcjToBaidu(GeoPoint p) {
		double x = p.getLongitudeE6() / 1E6;
		double y = p.getLatitudeE6() / 1E6;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		double lon = z * Math.cos(theta) + 0.0065;
		double lat = z * Math.sin(theta) + 0.006;
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
