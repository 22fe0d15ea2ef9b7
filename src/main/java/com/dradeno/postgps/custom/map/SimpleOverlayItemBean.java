package com.dradeno.postgps.custom.map;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 地图标记点: one point to mark, with a title and a snippet.
 */
public class SimpleOverlayItemBean extends OverlayItem {

	public SimpleOverlayItemBean(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
}
