// Stand-in for the map SDK's MapController: sets its MapView's centre and zoom (no animation).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	// Taps reach no map in the stand-in.
	public void enableClick(boolean on) {
	}

	public void setZoom(float zoom) {
		mapView.zoom = zoom;
		mapView.refresh();
	}

	public void setCenter(GeoPoint p) {
		mapView.center = p;
		mapView.refresh();
	}

	public void animateTo(GeoPoint p) {
		setCenter(p);
	}
}
