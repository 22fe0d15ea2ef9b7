// Stand-in for the map SDK's OverlayItem: a point with a title, a snippet, and a marker.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	// Nothing is drawn, so where the marker hangs from its point does not matter.
	public void setAnchor(float x, float y) {
	}
}
