// Stand-in for the map SDK's MyLocationOverlay: keeps one location and its marker; dispatchTap is for subclasses.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {
	private LocationData data;
	private Drawable marker;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	// No compass is drawn.
	public void enableCompass() {
	}

	public void disableCompass() {
	}

	// Called when the location mark is tapped; true when the tap was handled.
	protected boolean dispatchTap() {
		return false;
	}
}
