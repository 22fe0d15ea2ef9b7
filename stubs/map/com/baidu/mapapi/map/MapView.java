// Stand-in for the map SDK's MapView: keeps its controller, overlays, centre and zoom; draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private static final String KEY_LAT = "mapview_center_lat";
	private static final String KEY_LON = "mapview_center_lon";
	private static final String KEY_ZOOM = "mapview_zoom";

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	GeoPoint center;
	float zoom;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A plain grey area where the map would be, unless the layout gives a background.
		if (getBackground() == null) {
			setBackgroundColor(0xFFE0E0E0);
		}
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	// The stand-in raises no map events, so the listener is not kept.
	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
	}

	public void refresh() {
		invalidate();
	}

	// No zoom buttons and no gestures: the stand-in draws no map to zoom.
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDoubleClickZooming(boolean on) {
	}

	// Nothing runs behind the view, so there is nothing to pause, resume or release.
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle state) {
		if (center != null) {
			state.putInt(KEY_LAT, center.getLatitudeE6());
			state.putInt(KEY_LON, center.getLongitudeE6());
		}
		state.putFloat(KEY_ZOOM, zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state.containsKey(KEY_LAT)) {
			center = new GeoPoint(state.getInt(KEY_LAT), state.getInt(KEY_LON));
		}
		zoom = state.getFloat(KEY_ZOOM, zoom);
	}
}
