package com.dradeno.postgps.custom.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 地图标记点: a position with a title and a snippet.
 */
public class SimpleOverlayItemBean {
	private GeoPoint point;
	private String title;
	private String snippet;

	public SimpleOverlayItemBean(GeoPoint point, String title, String snippet) {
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

	public String getSnippet() {
		return snippet;
	}
}
