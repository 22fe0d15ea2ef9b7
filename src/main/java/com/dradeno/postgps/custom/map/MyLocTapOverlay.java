package com.dradeno.postgps.custom.map;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;

/**
 * 车辆位置图层: a tap on the car mark shows its plate.
 */
public class MyLocTapOverlay extends MyLocationOverlay {
	private Context mContext;
	private String c_cph;

	public MyLocTapOverlay(MapView mapView, Context context, String c_cph) {
		super(mapView);
		mContext = context;
		this.c_cph = c_cph;
	}

	@Override
	protected boolean dispatchTap() {
		Toast.makeText(mContext, c_cph, Toast.LENGTH_SHORT).show();
		return true;
	}
}
