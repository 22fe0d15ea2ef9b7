// Stand-in for the map SDK's GraphicsOverlay: keeps the graphics given to it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
	}

	public void setData(Graphic graphic) {
		graphics.add(graphic);
	}

	public List<Graphic> getAllGraphics() {
		return graphics;
	}

	public void removeAll() {
		graphics.clear();
	}
}
