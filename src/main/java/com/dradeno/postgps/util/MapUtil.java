package com.dradeno.postgps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dradeno.postgps.custom.map.SimpleItemizedOverlay;
import com.dradeno.postgps.custom.map.SimpleOverlayItemBean;

import java.util.List;

public class MapUtil 
{
	/**
	 * 在地图上标记
	 * @param context
	 * @param mMapView 地图
	 * @param l 需要标记的点
	 * @param icon 标记点样式
	 */
	public static SimpleItemizedOverlay markSimpleOverlayItem(Context context, MapView mMapView, List<SimpleOverlayItemBean> l,Drawable icon) {
		// 图层
		SimpleItemizedOverlay locOverlay = new SimpleItemizedOverlay(icon, mMapView,context);
		locOverlay.load(l);
        // 添加图层
		mMapView.getOverlays().add(locOverlay);
		// 刷新地图
		mMapView.refresh();
		// Each call adds another overlay. Keep the returned one to remove it later.
		return locOverlay;
	}
	
	/**
	 * 在地图上标记
	 * @param context
	 * @param mMapView 地图
	 * @param b 需要标记的点
	 * @param icon 标记点样式
	 */
	public static SimpleItemizedOverlay markSimpleOverlayItem(Context context, MapView mMapView, SimpleOverlayItemBean b, Drawable icon) {
		// 图层
		SimpleItemizedOverlay locOverlay = new SimpleItemizedOverlay(icon, mMapView, context);
		locOverlay.load(b);
        // 添加图层
		mMapView.getOverlays().add(locOverlay);
		// 刷新地图
		mMapView.refresh();
		return locOverlay;
	}
	
	/**
	 * 移动中心点
	 * @param mMapController 地图控制器
	 * @param p 需要移动到的点
	 * @param animate true:animateTo,false:setCenter
	 */
	public static void moveCenter(MapController mMapController, GeoPoint p, boolean animate) {
		if (animate) {
			// 缓慢移动
			mMapController.animateTo(p);
		} else {
			// 移动
			mMapController.setCenter(p);
		}
	}
	
	/**
	 * Renders a view that need not be attached to a window into a bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view){
		// UNSPECIFIED lets the view take its own wanted size. Without measure and layout, a
		// detached view has zero size and draws nothing.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		// This is the view's own drawing cache, not a copy. It may be null if the view measures to
		// zero size.
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}
	
}
