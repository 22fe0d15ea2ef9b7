/*
 * Shows one event for one vehicle: its plate, type, time, description and position as text, and a
 * map centered on where it happened. onCreate takes every value from the Intent extras. Then
 * initMapManager prepares the shared BMapManager, the MapView and a location overlay, and only
 * after that does onCreate write the event's position into that overlay. The coordinates arrive as
 * GCJ strings and are converted to Baidu coordinates before drawing. The MapView's pause, resume
 * and destroy follow the activity's own lifecycle.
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

public class YcsjMapActivity extends BaseActivity 
{
	/**
	 * 调度号码
	 */
	private String n_cldh;
	/**
	 * 车牌号
	 */
	private String c_cph;
	
	/**
	 * 地图
	 */
	private MapView mMapView;
    
    /**
     * 地图控制器
     */
    private MapController mMapController;
    
    /**
     * 地图监听器
     */
    private MKMapViewListener mMapListener;
    
    /**
     * 我的位置遮盖图层，显示在地图最上方
     */
    private MyLocationOverlay myLocationOverlay;
    
    /**
     * 定位数据
     */
    private LocationData locData;
	
    private AutoUpdateArrayAdapter adapter;
    private ListView listGoods;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_ycsj_map);
		
		Bundle b = getIntent().getExtras();
		
		n_cldh = b.getString("n_cldh");
		c_cph = b.getString("c_cph");
		
		((TextView)findViewById(R.id.carCallMapActivity_txtCarNo)).setText(c_cph);
		((TextView)findViewById(R.id.tv_sjlx)).setText("" + b.getString("c_lx"));
		((TextView)findViewById(R.id.tv_sjsj)).setText("" + b.getString("c_fssj"));
		((TextView)findViewById(R.id.tv_sjmx)).setText("异常描叙：" + b.getString("c_bjmx"));
		((TextView)findViewById(R.id.tv_sjdz)).setText("车辆位置：" + b.getString("c_dqwz"));
		// Must run before the try block, which uses locData, myLocationOverlay and mMapController,
		// all created by this call.
		initMapManager();
		
		try {
			// GeoPoint takes latitude then longitude in millionths of a degree, so c_wd goes
			// first. The cast truncates, so "31.2345678" becomes 31234567. A missing value makes
			// Double.valueOf throw, and a non-numeric one throws NumberFormatException. Either
			// case lands in the catch, which shows a toast and leaves the map unmoved.
			GeoPoint _carLoc = new GeoPoint((int) (Double.valueOf(b.getString("c_wd")) * 1000000), 
											(int) (Double.valueOf(b.getString("c_jd")) * 1000000));
			GeoPoint carLoc = CoordinateConvert.fromGcjToBaidu(_carLoc);
			
	        // LocationData holds degrees, so the converted E6 values are divided back by one
	        // million.
	        locData.longitude = carLoc.getLongitudeE6() / 1000000.0;
	        locData.latitude = carLoc.getLatitudeE6() / 1000000.0;
	        myLocationOverlay.setData(locData);
	        
	    	myLocationOverlay.setMarker(getResources().getDrawable(
					R.drawable.yes_collection));
	    	// Overrides the enableCompass call made in initMapManager, so the event marker is
	    	// drawn without a compass.
	    	myLocationOverlay.disableCompass();

			mMapView.refresh();
			MapUtil.moveCenter(mMapController, carLoc, true);
		}
		catch (Exception e) {
			Toast.makeText(getApplicationContext(), "异常事件的经纬度数据有错误", Toast.LENGTH_LONG).show();
		}
	}

	private void initMapManager() {
		// The manager lives on the application object and is created only when absent; later
		// visits reuse it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyApplication.MyGeneralListener());
		}

		mMapView = (MapView) findViewById(R.id.carCallMapActivity_mapView);
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController = mMapView.getController();
		mMapView.setLongClickable(true);
		// 设置地图是否响应点击事件
		mMapController.enableClick(true);
		// 设置地图缩放级别
		mMapController.setZoom(15);
		// 显示内置缩放控件
		mMapView.setBuiltInZoomControls(true);
		// 启用双击缩放
		mMapView.setDoubleClickZooming(true);
		
		mMapView.setOnTouchListener(null);
		
	    // 创建MapView的事件监听
    	mMapListener = new MKMapViewListener() {
			
			@Override
			public void onMapMoveFinish() {
	
			}
			
			@Override
			public void onMapAnimationFinish() {
				
			}
			
			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				if(mapPoiInfo!=null){
					// 地图中的热点，兴趣点被点击时，回调该函数
					String strText = mapPoiInfo.strText;
					MapUtil.moveCenter(mMapController, mapPoiInfo.geoPt, true);
				}
			}
	
			@Override
			public void onGetCurrentMap(Bitmap arg0) {
				
			}
	
			@Override
			public void onMapLoadFinish() {
				
			}
	
		};
        
    	// The overlay starts with an empty LocationData; onCreate fills that object afterwards and
    	// calls setData again.
    	myLocationOverlay = new MyLocTapOverlay(mMapView, this, c_cph);
        // 定位数据初始化
        locData = new LocationData();
        // 设置定位数据
        myLocationOverlay.setData(locData);
        myLocationOverlay.enableCompass();
        // 添加定位图层
        mMapView.getOverlays().add(myLocationOverlay);
        mMapView.refresh();

        mMapView.regMapViewListener(MyApplication.getInstance().mBMapManager,
        		mMapListener);
	}

	@Override
	protected void onPause() {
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
