package com.dradeno.postgps.custom.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

import java.util.List;

/**
 * 标记图层: each bean an item, in the overlay's marker; a tap shows the item's title.
 */
public class SimpleItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private Context mContext;

	public SimpleItemizedOverlay(Drawable marker, MapView mapView, Context context) {
		super(marker, mapView);
		mContext = context;
	}

	public void load(List<SimpleOverlayItemBean> l) {
		for (SimpleOverlayItemBean b : l) {
			load(b);
		}
	}

	public void load(SimpleOverlayItemBean b) {
		addItem(b);
	}

	@Override
	protected boolean onTap(int index) {
		Toast.makeText(mContext, getItem(index).getTitle(), Toast.LENGTH_SHORT).show();
		return true;
	}
}
