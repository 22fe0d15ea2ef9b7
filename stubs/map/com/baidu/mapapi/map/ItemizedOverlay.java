// Stand-in for the map SDK's ItemizedOverlay: keeps its items; onTap is for subclasses.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// Nothing is drawn, so the default marker and the map are not kept.
	}

	public void addItem(T item) {
		items.add(item);
	}

	public boolean removeItem(T item) {
		return items.remove(item);
	}

	public void removeAll() {
		items.clear();
	}

	public T getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	// Called with the index of the tapped item; true when the tap was handled.
	protected boolean onTap(int index) {
		return false;
	}
}
