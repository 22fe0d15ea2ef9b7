/*
 * Shows one vehicle event: its details from the intent extras in text views, and a Baidu map
 * marking where it happened. onCreate fills the texts, then initMapManager builds the map view,
 * controller, click listener and a location overlay bound to an empty LocationData. After that,
 * onCreate parses the event's coordinates, converts them, writes them into that same LocationData,
 * swaps in the marker icon and centers the map there. The pause, resume and destroy callbacks are
 * passed on to the MapView before the base class handles them.
 */
package com.dradeno.postgps.activity2015;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dradeno.postgps.MyApplication;
import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.custom.adapter.AutoUpdateArrayAdapter;
import com.dradeno.postgps.custom.map.MyLocTapOverlay;
import com.dradeno.postgps.util.MapUtil;

/**
 * 事件处置 地图界面
 */
public class SjmxMapActivity extends BaseActivity{
	private ListView listGoods;// 货物清单列表
	private AutoUpdateArrayAdapter adapter;// 货物清单列表适配器
	
	private String n_cldh;// 车辆机构代号
	private String c_cph;// 车牌号
	
	private MapView mMapView;		
	private MapController mMapController; 						                
	private MKMapViewListener mMapListener;						
	private MyLocationOverlay myLocationOverlay;                 //定位图层
	/**
	 * Shared with myLocationOverlay; created in initMapManager and filled with the event point in
	 * onCreate.
	 */
	private LocationData locData = null;						 	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_sjmx_map);
		
		Bundle bundle = getIntent().getExtras();
		n_cldh = bundle.getString("n_cldh");
		// c_cph must be read before initMapManager, which hands it to MyLocTapOverlay.
		c_cph = bundle.getString("c_cph");
		
		((TextView)findViewById(R.id.carCallMapActivity_txtCarNo)).setText(c_cph); // 标题
		
		/**
		 * 事件详情信息
		 */
		((TextView)findViewById(R.id.tv_sjlx)).setText(bundle.getString("c_sjlx"));// 事件类型
		((TextView)findViewById(R.id.tv_sjsj)).setText(bundle.getString("c_sjsj"));// 事件时间
		((TextView)findViewById(R.id.tv_sjmx)).setText("事件描叙："+bundle.getString("c_sjmx"));// 事件描叙
		((TextView)findViewById(R.id.tv_sjdz)).setText("车辆位置："+bundle.getString("c_sjdz"));// 事件地址
		
		// Must come before the coordinate step, which writes into locData and myLocationOverlay
		// created here.
		initMapManager();
		// Both extras are parsed as degrees and scaled by 1e6 with truncation, e.g. "30.5" becomes
		// 30500000; c_wd is used as latitude, c_jd as longitude. A non-numeric value, such as the
		// "" of an event without a place, shows a toast and leaves the map without the point.
		GeoPoint mGeoPoint;
		try {
			mGeoPoint = new GeoPoint((int)(Double.valueOf(bundle.getString("c_wd"))*1E6),(int)(Double.valueOf(bundle.getString("c_jd")) *1E6));
		} catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), "事件的经纬度数据有错误", Toast.LENGTH_LONG).show();
			return;
		}
		// The extras are GCJ coordinates; the map needs Baidu coordinates, so the point is
		// converted before use.
		mGeoPoint = CoordinateConvert.fromGcjToBaidu(mGeoPoint);
		// LocationData takes plain degrees, so the E6 values are divided back, e.g. 30500000 gives
		// 30.5.
		locData.longitude = mGeoPoint.getLongitudeE6()/1e6;
		locData.latitude = mGeoPoint.getLatitudeE6()/1e6;
		// Set again so the overlay takes the filled coordinates.
		myLocationOverlay.setData(locData);
		myLocationOverlay.setMarker(getResources().getDrawable(R.drawable.yes_collection));
		// Reverses the enableCompass from initMapManager; when parsing fails the compass stays on.
		myLocationOverlay.disableCompass();
		// Redraws so the marker appears before the map is moved to it.
		mMapView.refresh();
		MapUtil.moveCenter(mMapController, mGeoPoint, true);
	}
	
	/**
	 * 初始化地图管理器
	 */
	private void initMapManager(){
		// The manager lives on the application object and is created only on first use; later
		// screens reuse it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyApplication.MyGeneralListener());
		}
		
		mMapView = (MapView) findViewById(R.id.carCallMapActivity_mapView);
		mMapController = mMapView.getController();
		mMapView.setLongClickable(true);
		mMapController.enableClick(true);
		// Starting zoom level; the built-in controls and double-tap can change it afterwards.
		mMapController.setZoom(15);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDoubleClickZooming(true);
		mMapView.setOnTouchListener(null);
		
		/**
		 * 监听
		 */
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				if (mapPoiInfo != null) {
					String title = mapPoiInfo.strText;
					
					// A tapped point of interest becomes the new map center.
					MapUtil.moveCenter(mMapController, mapPoiInfo.geoPt, true);
				}
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
			}

			@Override
			public void onMapAnimationFinish() {
			}

			@Override
			public void onMapLoadFinish() {
			}
		};

		/**
		 * 百度地图-我的位置图层
		 */
		myLocationOverlay = new MyLocTapOverlay(mMapView, SjmxMapActivity.this, c_cph);
		// Starts with no coordinates; onCreate fills it once the event point is parsed.
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		myLocationOverlay.enableCompass();
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();
		/**
		 * 设置监听
		 */
        mMapView.regMapViewListener(MyApplication.getInstance().mBMapManager, mMapListener);  
	}

	@Override
	protected void onPause() {
		// Each lifecycle callback is forwarded to the MapView before super, as the map SDK
		// expects.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}
}
