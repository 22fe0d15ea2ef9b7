// Stand-in for the map SDK's MKOLUpdateElement: a package on the device and how far its download has come.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	// Bytes downloaded so far, of serversize.
	public int size;
	public int serversize;
	// Percent downloaded, 0 to 100.
	public int ratio;
	// A newer package on the server: never, in the stand-in.
	public boolean update;
	// The package's centre and the zoom level to show it at.
	public GeoPoint geoPt;
	public int level;
}
