/*
 * Shows a vehicle's position on a Baidu map, along with its status, current task, route line,
 * today's track and an optional alarm marker. Start-up takes either a vehicle id from the intent,
 * which starts a thread that asks for vehicle info and task data every minute, or a route id,
 * which first looks up the vehicle on that route and otherwise draws only the route. Each network
 * call runs on its own NetThread and posts a Message carrying result, msg and data to mHandler.
 * mHandler's methods parse the JSON on the UI thread, fill the text views and redraw the overlays
 * built in initMapManager. The receive flag, set in onResume and cleared in onPause and onDestroy,
 * gates new polls and most redraws.
 */
package com.dradeno.postgps.activity2015;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dradeno.postgps.MyApplication;
import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.CarCallCarGoodsActivity;
import com.dradeno.postgps.activity.CarCallCarInfoActivity;
import com.dradeno.postgps.activity.CarCallCarTaskActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.custom.map.MyLocTapOverlay;
import com.dradeno.postgps.net.NetHandler;
import com.dradeno.postgps.net.NetThread;
import com.dradeno.postgps.util.MapUtil;
import com.dradeno.postgps.util.PublicUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description	位置监控界面
 *
 */
public class DtjkActivity extends BaseActivity {
	
	/**
	 * Alarm extras from the intent; drawAlarm shows them only when bj_n_bjlx is non-empty, and
	 * then bj_c_wd and bj_c_jd must parse as decimal degrees.
	 */
	String bj_o_bjlx;
	String bj_n_bjlx;
	String bj_c_bjms;
	String bj_c_jd;
	String bj_c_wd;
	/**邮路轨迹是否已请求**/
	private boolean plptsFlag = false;
	/**
	 * False until the first vehicle fix, so refreshLocation sets zoom 10 once and later fixes keep
	 * whatever zoom the user chose.
	 */
	private boolean isLoc = false;
	
	/**
	 * Kept in fields so each later load can remove its own start and end markers from the shared
	 * marker overlay before adding new ones, instead of stacking duplicates.
	 */
	private OverlayItem overlayItem_alarm;
	private ItemizedOverlay itemizedOverlay_marker;
	
	private OverlayItem overlayItem_gj_start;
	private OverlayItem overlayItem_gj_end;
	
	private OverlayItem overlayItem_yl_start;
	private OverlayItem overlayItem_yl_end;
	
	/**
	 * receive gates polling and drawing; reqing keeps a pass from starting while another is marked
	 * running.
	 */
	private boolean receive = false;
	private boolean reqing = false;
	/**
	 * Polls every 60 s until onDestroy interrupts it. The first pass runs at once, and each
	 * pass calls reqData only while receive is true and no pass is marked running. reqData only
	 * starts a worker thread and returns, so reqing is cleared straight away and does not wait for
	 * the replies.
	 */
	private Thread autoReqData = new Thread(){
		public void run() {
			while(true){
				try {
					if(receive && !reqing){
						reqing = true;
						reqData();
						reqing = false;
					}
					sleep(1000 * 60);
				} catch (InterruptedException e) {
					return;
				}
			}
		};
	};
	
	/**
	 * Map objects created in initMapManager; drawAlarm, refreshLocation and the handler methods
	 * all use them, so initMapManager must run first.
	 */
	private MapView mMapView = null;
	//加载地图控制器
	private MapController mMapController = null;
	//地图事件监听器
	private MKMapViewListener mMapListener = null;
		
	//位置标注
	private MyLocationOverlay myLocationOverlay = null;
	private LocationData locData = null;
	/**
	 * _carLoc holds the raw GCJ-02 point built from the server's strings; carLoc holds the same
	 * point converted to Baidu coordinates, which is what the map and reverse geocoding use.
	 */
	private GeoPoint carLoc,_carLoc = null;
	
	private Button btnHisgj;
	private TextView txtArrivalTime;
	private TextView txtPreStation;
	
	private TextView txtCarNo;
	private TextView txtRouteName;
	private TextView txtTask;
	private TextView txtLastTime;
	
	//请求数据使用
	private String n_cldh;
	private String c_cph;
	private String n_jgdh;
	private String n_yldh;
	
    /**
     * Unit id taken from the intent and sent with every car-call request; n_jgdh is only filled
     * from the reply and is not sent.
     */
    private String s_n_jgdh;
    
	private String c_ylmc;
	private String c_tgzd;	
	private String exec;	
	
	private String c_jgmc;
	private String c_jd;
	private String c_wd;
	private String d_zhwzsj;
	private String n_fx;
	
	private String n_tgzd;
	private String c_yjrq;
	private String c_yjsj;
	private String n_yljb;	
	private String n_ddqk;
	
	/**
	 * Converted track and route points. postLinePts is written on a worker thread in
	 * reqPostLinePts and read on the UI thread once its reply arrives; carHistoryPts is built
	 * inside the handler.
	 */
	GeoPoint[] carHistoryPts;
	GeoPoint[] postLinePts;
	
	/**
	 * Separate overlays, so the history track can be cleared and redrawn without touching the
	 * route line.
	 */
	GraphicsOverlay routeOverlay_youlu;
	GraphicsOverlay routeOverlay_history;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_dtjk);
		
		// The extras must be present, because every value below is read from this bundle without a
		// null check.
		Bundle b = getIntent().getExtras();
		n_cldh = b.getString("n_cldh");
		c_cph = b.getString("c_cph");
		s_n_jgdh = b.getString("n_jgdh");
		n_yldh = b.getString("n_yldh");
		c_ylmc = b.getString("c_ylmc");

		bj_c_bjms = b.getString("bj_c_bjms");
		bj_n_bjlx = b.getString("bj_n_bjlx");
		bj_o_bjlx = b.getString("bj_o_bjlx");
		bj_c_jd = b.getString("bj_c_jd");
		bj_c_wd = b.getString("bj_c_wd");
		
		txtCarNo = (TextView) findViewById(R.id.carCallMapActivity_txtCarNo);
		txtRouteName = (TextView) findViewById(R.id.carCallMapActivity_txtRouteName);
		txtTask = (TextView) findViewById(R.id.carCallMapActivity_txtTask);
		txtLastTime = (TextView) findViewById(R.id.carCallMapActivity_txtLastTime);
		btnHisgj = (Button) findViewById(R.id.carCallMapActivity_btnHisgj);
		txtPreStation = (TextView) findViewById(R.id.carCallMapActivity_txtPreStation);
		txtArrivalTime = (TextView) findViewById(R.id.carCallMapActivity_txtArrivalTime);
		
		btnHisgj.setOnClickListener(btnClickListener);
		findViewById(R.id.carCallMapActivity_btnCarInfo).setOnClickListener(btnClickListener);
		findViewById(R.id.carCallMapActivity_btnGoods).setOnClickListener(btnClickListener);
		findViewById(R.id.carCallMapActivity_btnTask).setOnClickListener(btnClickListener);
		// Map and search setup must come before drawAlarm and before any reply reaches
		// refreshLocation, since both use mMapView, itemizedOverlay_marker and mSearch.
		initMapManager();
		initBdSearch();
		// A vehicle id starts polling straight away. Without one, the route id is used to look the
		// vehicle up, and the 202 reply in call_comm then decides between polling and route-only
		// mode. Only one of these branches can start autoReqData, so the thread is started at most
		// once.
		if(n_cldh!=null && !"".equals(n_cldh)){
			receive = true;
			autoReqData.start();
		}	
		else if(n_yldh!=null && !"".equals(n_yldh)){
			new NetThread(null){
				@Override
				public void run() {
					// Posts code 15 before the blocking call; 202 then carries the reply. The
					// result key must be present, because Integer.valueOf is called on its string
					// form.
					mHandler.sendEmptyMessage(15);
					Map<String, Object> rmap = app.mNetService.getCarCallByRoadId(n_yldh);					
					Message msg = new Message();
					msg.what=202;
					Bundle data = new Bundle();
					data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
					data.putString("msg", String.valueOf(rmap.get("msg")));
					data.putString("data", String.valueOf(rmap.get("data")));
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}.start();
			
		}
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.carCallMapActivity_btnBack);
		btnBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//绘制报警标注
		drawAlarm();
	}

	/**
	 * Draws the alarm marker on the shared marker overlay. Example: bj_c_wd "39.9" and bj_c_jd
	 * "116.4" give GeoPoint(39900000, 116400000) in GCJ-02, which is converted to Baidu
	 * coordinates before it is placed.
	 */
	public void drawAlarm(){
		if(bj_n_bjlx!=null && !"".equals(bj_n_bjlx)){
			((LinearLayout)findViewById(R.id.linearLayout_bj)).setVisibility(View.VISIBLE);
			TextView txtalarmType = (TextView) findViewById(R.id.carCallMapActivity_txtalarmtype);
			txtalarmType.setText(bj_o_bjlx);
			TextView txtalarmDescript = (TextView) findViewById(R.id.carCallMapActivity_txtalarmdescript);
			txtalarmDescript.setText(bj_c_bjms);			
			
			GeoPoint p2 = new GeoPoint((int)(Double.valueOf(bj_c_wd) * 1E6),(int)(Double.valueOf(bj_c_jd) * 1E6));
			GeoPoint p = CoordinateConvert.fromGcjToBaidu(p2);
			overlayItem_alarm = new OverlayItem(p,"报警",""); 
			// Alarm types "901", "1002" and "1101" each pick a marker drawable; any other type
			// falls back to the same drawable as "1002".
			if(bj_n_bjlx.equals("901")){
				overlayItem_alarm.setMarker(getResources().getDrawable(R.drawable.bj_pl));
			}else if(bj_n_bjlx.equals("1002")){
				overlayItem_alarm.setMarker(getResources().getDrawable(R.drawable.bj_xm));
			}else if(bj_n_bjlx.equals("1101")){
				overlayItem_alarm.setMarker(getResources().getDrawable(R.drawable.bj_cs));
			}
			else{
				overlayItem_alarm.setMarker(getResources().getDrawable(R.drawable.bj_xm));
			}
			// Anchoring at 0.5, 0.5 centres the icon on the point rather than putting its bottom
			// edge there.
			overlayItem_alarm.setAnchor(0.5f, 0.5f);
			itemizedOverlay_marker.addItem(overlayItem_alarm);
			mMapView.refresh();
			mMapView.invalidate();
		}
	}	

	/**
	 * 请求数据
	 */
	public void reqData(){
		// Runs two requests in sequence on one worker thread: vehicle info, posted as code 22,
		// then car-call data, posted as code 16. Both replies go to mHandler, so the UI is only
		// touched on the handler side.
		new NetThread(null){
			@Override
			public void run() {
				mHandler.sendEmptyMessage(15);
				Map<String, Object> rmap = app.mNetService.getCarInfo(n_cldh);
				Message msg = new Message();
				msg.what=22;
				Bundle data = new Bundle();
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
				
				rmap = app.mNetService.getCarCall(n_cldh,s_n_jgdh);
				Message msg1 = new Message();
				msg1.what=16;
				Bundle data1 = new Bundle();
				data1.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data1.putString("msg", String.valueOf(rmap.get("msg")));
				data1.putString("data", String.valueOf(rmap.get("data")));
				msg1.setData(data1);
				mHandler.sendMessage(msg1);
			}
		}.start();
	}
	
	/**
	 * 请求位置
	 */
	public void reqLoc(){
		// Asks for the vehicle's last position, posting code 19 before the call and code 20 with
		// the reply.
		new NetThread(null){
			@Override
			public void run() {
				mHandler.sendEmptyMessage(19);
				Map<String, Object> rmap = app.mNetService.getCarLastLoc(n_cldh);
				Message msg = new Message();
				msg.what=20;
				Bundle data = new Bundle();
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 请求邮路电子化轨迹
	 */
	public void reqPostLinePts(){
		// Fetches the route's points for n_yldh and parses them on the worker thread. Each entry
		// is "longitude|latitude"; for example "116.4|39.9" becomes GeoPoint(39900000, 116400000)
		// before the Baidu conversion. An empty array leaves postLinePts as it was, which is null
		// if nothing was loaded earlier, and back_CLIENT_GET_POSTROADPTS then draws nothing.
		new NetThread(null){
			@Override
			public void run() {
				mHandler.sendEmptyMessage(17);
				Map<String, Object> rmap = app.mNetService.getPostRoadPts(n_yldh);
				try{
					JSONArray arr = new JSONArray(String.valueOf(rmap.get("data")));					
					if(arr.length()!=0){
						postLinePts = new GeoPoint[arr.length()];
						for(int i=0;i<arr.length();i++){					
							String[] pt = arr.getString(i).split("\\|");
							
							GeoPoint p = new GeoPoint((int)(Double.valueOf(pt[1]) * 1E6), (int)(Double.valueOf(pt[0]) * 1E6));
							p = CoordinateConvert.fromGcjToBaidu(p);
							postLinePts[i] = p;
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
					// A parse failure turns the reply into result -3 with its own message, so the
					// handler shows that message instead of drawing.
					rmap.put("result", -3);
					rmap.put("msg", "解析电子化邮路失败");
				}
				Message msg = new Message();
				msg.what=18;
				Bundle data = new Bundle();
				// Code 18 carries only result and msg; the points travel through the postLinePts
				// field instead of the bundle.
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 刷新车辆位置
	 * @param lon
	 * @param lat
	 * @param fx
	 */
	public void refreshLocation(String lon,String lat,String fx){
		// lon and lat are decimal-degree strings in GCJ-02. Any parse error is caught by the outer
		// catch and only printed, so a bad fix leaves the previous position on the map.
		try{
			_carLoc = new GeoPoint((int)(Double.valueOf(lat) * 1E6),(int)(Double.valueOf(lon) * 1E6));
			carLoc = CoordinateConvert.fromGcjToBaidu(_carLoc);
			
			// LocationData takes degrees, so the converted E6 integers are divided back; for
			// example 39912345 becomes 39.912345.
			locData.longitude = (carLoc.getLongitudeE6()/1e6);
			locData.latitude = (carLoc.getLatitudeE6()/1e6);
			// Without a direction string the previous direction in locData is kept.
			if(fx!=null && !"".equals(fx)){
				locData.direction = (Float.valueOf(fx));
			}
			myLocationOverlay.setData(locData);
			myLocationOverlay.setMarker(getResources().getDrawable(R.drawable.car));
			myLocationOverlay.enableCompass();
			mMapView.refresh();
			try{
				// Reverse geocoding only starts the lookup; the address arrives later in
				// onGetAddrResult. The inner catch means a failed lookup still lets the map
				// recentre below.
				mSearch.reverseGeocode(carLoc);
			}catch(Exception e){
				Toast.makeText(this, getString(R.string.carCallCarInfoActivity_failedGetAddr), Toast.LENGTH_LONG).show();
			}
			if(!isLoc){
				mMapController.setZoom(10.0f);
				isLoc = true;
			}
			// The map recentres on every fix, not only the first.
			MapUtil.moveCenter(mMapController, carLoc,true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 加载车辆历史轨迹
	 */
	public void loadCarHistoryGj(){		
		// Requests today's track, from the current date followed by 000000 to the same date
		// followed by 235959, and posts code 200. call_comm draws the reply.
		new NetThread(null){
			@Override
			public void run() {
				mHandler.sendEmptyMessage(15);
				Map<String, Object> rmap = app.mNetService.getCarHistoryPositions(n_cldh,PublicUtil.getDateForYYYYMMDD(new Date()) + "000000",
							PublicUtil.getDateForYYYYMMDD(new Date()) + "235959");
				Message msg = new Message();
				msg.what=200;
				Bundle data = new Bundle();
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);		
			}
		}.start();
	}
	MKSearch mSearch;
	/**
	 * Binds a search object to the shared BMapManager. Only the address callback does any work; it
	 * writes reverse-geocoded text from refreshLocation into the address view, or shows a toast
	 * with the error number when error is non-zero.
	 */
	public void initBdSearch(){
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MKSearchListener() {
			
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {				
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if(error!=0){
					String str = getString(R.string.carCallCarInfoActivity_failedGetAddr)+",错误号:"+error;
					Toast.makeText(DtjkActivity.this, str, Toast.LENGTH_LONG).show();
				}else if(res.type==MKAddrInfo.MK_REVERSEGEOCODE){//反地理编码结果
					TextView txtcaraddr = (TextView) findViewById(R.id.carCallMapActivity_txtcaraddr);
					txtcaraddr.setText(res.strAddr);
				}
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
				
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result,int type, int error) {

				
			}
		});
	}
	/**
	 * Each button passes the current n_cldh to the next screen. Because n_cldh can be replaced by
	 * a car-call reply, the value used is the latest one known. The history button stays on this
	 * screen and loads today's track.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("n_cldh", n_cldh);
			switch(v.getId()){
			case R.id.carCallMapActivity_btnCarInfo://车辆信息
				startSwitchActivity(DtjkActivity.this, CarCallCarInfoActivity.class, param,false,0);
				break;
			case R.id.carCallMapActivity_btnGoods://货物
				startSwitchActivity(DtjkActivity.this, CarCallCarGoodsActivity.class, param,false,0);
				break;
			case R.id.carCallMapActivity_btnTask://执行任务
				startSwitchActivity(DtjkActivity.this, CarCallCarTaskActivity.class, param,false,0);
				break;
			case R.id.carCallMapActivity_btnHisgj://历史轨迹
				loadCarHistoryGj();
				break;
			}
		}
	};
	private NetHandler mHandler = new NetHandler(this){
		/**
		 * 获得车辆信息返回值处理
		 */
		@Override
		public void back_CLIENT_GET_CARINFO(Bundle b) {
			int result = b.getInt("result");
			if(result==1){
				try{
					JSONObject o = new JSONObject(String.valueOf(b.getString("data")));
					TextView txtDoorStatus = (TextView) findViewById(R.id.carCallCarInfoActivity_txtDoorStatus);
					txtDoorStatus.setText(PublicUtil.GetValidDataStr(o, "c_xmzt", ""));
					TextView txtEngineStatus = (TextView) findViewById(R.id.carCallCarInfoActivity_txtEngineStatus);
					txtEngineStatus.setText(PublicUtil.GetValidDataStr(o, "c_yqzt", ""));
					TextView txtCarSpeed = (TextView) findViewById(R.id.carCallCarInfoActivity_txtCarSpeed);
					txtCarSpeed.setText(PublicUtil.GetValidDataStr(o, "c_sd", ""));
					TextView txtCarAngle = (TextView) findViewById(R.id.carCallCarInfoActivity_txtCarAngle);
					txtCarAngle.setText(PublicUtil.GetValidDataStr(o, "c_fx", ""));
					TextView txtLockStatus = (TextView) findViewById(R.id.carCallCarInfoActivity_txtLockStatus);
					txtLockStatus.setText(PublicUtil.GetValidDataStr(o, "c_sxzt", ""));
				}catch(JSONException e){
					Toast.makeText(DtjkActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(DtjkActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
			}
		}	
		@Override
		public void call_comm(Message msg) {
			Bundle b;
			if(msg.what==202){
				b = msg.getData();
				if(b.getInt("result")==1){
					JSONArray jar;
					try {
						jar = new JSONArray(String.valueOf(b.get("data")));
						if(jar.length()>0){
							//显示调车信息
							JSONObject o = jar.getJSONObject(0);
							n_cldh = o.getString("n_cldh");
							// Route-only mode: no vehicle, so the route line is requested once
							// (plptsFlag stops the car-call handler from asking again) and the
							// vehicle panels are hidden.
							if(n_cldh==null||"".equals(n_cldh)){
								Toast.makeText(DtjkActivity.this, "邮路："+c_ylmc+"，当前无执行任务，无法查询,仅展示邮路数据", Toast.LENGTH_LONG).show();
								plptsFlag = true;
								reqPostLinePts();
								
								txtRouteName.setVisibility(View.VISIBLE);
								txtRouteName.setText(c_ylmc);
								((LinearLayout)findViewById(R.id.linearLayout_bt)).setVisibility(View.GONE);
								((LinearLayout)findViewById(R.id.linearLayout_rw)).setVisibility(View.GONE);
								((LinearLayout)findViewById(R.id.linearLayout_wz)).setVisibility(View.GONE);
								txtCarNo.setVisibility(View.GONE);
							}
							else{							
								// A vehicle was found, so polling begins with the same thread
								// onCreate would have started. onCreate took the other branch, so
								// this is its only start.
								receive = true;
								autoReqData.start();
							}
						}else{
							Toast.makeText(DtjkActivity.this, "邮路："+c_ylmc+"，当前无执行任务，无法查询,仅展示邮路数据", Toast.LENGTH_LONG).show();
							plptsFlag = true;
							reqPostLinePts();
							
							txtRouteName.setVisibility(View.VISIBLE);
							txtRouteName.setText(c_ylmc);
							((LinearLayout)findViewById(R.id.linearLayout_bt)).setVisibility(View.GONE);
							((LinearLayout)findViewById(R.id.linearLayout_rw)).setVisibility(View.GONE);
							((LinearLayout)findViewById(R.id.linearLayout_wz)).setVisibility(View.GONE);
							txtCarNo.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}				
				}else{
					Toast.makeText(DtjkActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
					// When the lookup fails, the route is still drawn; only the plate number is
					// hidden and the other panels stay visible.
					plptsFlag = true;
					reqPostLinePts();
					txtRouteName.setVisibility(View.VISIBLE);
					txtRouteName.setText(c_ylmc);
					txtCarNo.setVisibility(View.GONE);
				}
				removeDialog(99);
			}
			if(msg.what==200){
				b = msg.getData();
				if(b.getInt("result")==1){
					try{
						JSONArray arr = new JSONArray(String.valueOf(b.get("data")));
						// Same "longitude|latitude" format as the route points. An empty array
						// keeps the points of an earlier load; with no earlier load carHistoryPts
						// is null, and the drawing below ends in the catch with its toast.
						if(arr.length()!=0){
							// carHistoryPts is replaced only when the reply has points.
							carHistoryPts = new GeoPoint[arr.length()];
							for(int i=0;i<arr.length();i++){
								String[] pt = arr.getString(i).split("\\|");
								
								GeoPoint p = new GeoPoint((int)(Double.valueOf(pt[1]) * 1E6), (int)(Double.valueOf(pt[0]) * 1E6));
								p = CoordinateConvert.fromGcjToBaidu(p);
								carHistoryPts[i] = p;
							}
						}
						Geometry g_line_gj = new Geometry();
						g_line_gj.setPolyLine(carHistoryPts);
						Symbol sb_gj = new Symbol();
						Symbol.Color c_red = sb_gj.new Color();
						c_red.blue = 0;
						c_red.green=0;
						c_red.red=255;
						c_red.alpha=170;
						sb_gj.setLineSymbol(c_red, 6);
						Graphic g_gj = new Graphic(g_line_gj,sb_gj);
						// 清空并重绘历史轨迹
						routeOverlay_history.removeAll();
						routeOverlay_history.getAllGraphics().clear();
						routeOverlay_history.setData(g_gj);
					
						if(overlayItem_gj_start!=null){
							itemizedOverlay_marker.removeItem(overlayItem_gj_start);
						}
						if(overlayItem_gj_end!=null){
							itemizedOverlay_marker.removeItem(overlayItem_gj_end);
						}															
						// Start and end markers come from the first and last track points. A
						// single-point track puts both markers on that point.
						overlayItem_gj_start = new OverlayItem(          
								carHistoryPts[0],"轨迹起点","");     
						overlayItem_gj_start.setMarker(getResources().getDrawable(R.drawable.start_gj));
						
						overlayItem_gj_end = new OverlayItem( 
								carHistoryPts[carHistoryPts.length-1],"轨迹终点","");     
						overlayItem_gj_end.setMarker(getResources().getDrawable(R.drawable.end_gj));
						
						overlayItem_gj_start.setAnchor(0.5f, 0.5f);
						overlayItem_gj_end.setAnchor(0.5f, 0.5f);
						itemizedOverlay_marker.addItem(overlayItem_gj_start);  
						itemizedOverlay_marker.addItem(overlayItem_gj_end);
						mMapView.refresh();
						mMapView.invalidate();
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(DtjkActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
					}									
				}else{
					Toast.makeText(DtjkActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
				}
				removeDialog(99);
			}
		}
		
		@Override
		public void call_CLIENT_GET_CARCALL(Bundle b) {
			// Shows progress dialog 99 for the pending car-call request; the back methods remove
			// it whether the reply succeeded or failed.
			showDialog(99);
		}
		
		@Override
		public void back_CLIENT_GET_CARCALL(Bundle b) {
			int result = b.getInt("result");
			if(result==1){
				try{
					JSONObject o = new JSONObject(String.valueOf(b.getString("data")));
					// exec must be present: a missing key throws and ends in the parse-failure
					// toast, and none of the fields below are set.
					exec = o.getString("exec");
					
					// n_cldh is overwritten from the reply, and later polls and button clicks use
					// this value.
					n_cldh = PublicUtil.GetValidDataStr(o, "n_cldh", "");
					c_cph = PublicUtil.GetValidDataStr(o, "c_cph", "");
					n_jgdh = PublicUtil.GetValidDataStr(o, "n_jgdh", "");
					c_jgmc = PublicUtil.GetValidDataStr(o, "c_jgmc", "");
					
					c_jd = PublicUtil.GetValidDataStr(o, "c_jd", "");
					c_wd = PublicUtil.GetValidDataStr(o, "c_wd", "");
					d_zhwzsj = PublicUtil.GetValidDataStr(o, "d_zhwzsj", "");
					n_fx = PublicUtil.GetValidDataStr(o, "n_fx", "");
					
					if(receive){
						txtCarNo.setText( c_cph);							
						// The marker moves only when both coordinates are non-empty; otherwise the
						// last drawn position stays.
						if(c_jd!=null && c_wd!=null && !"".equals(c_jd) && !"".equals(c_wd)){
							refreshLocation(c_jd,c_wd,n_fx);
						}
						txtLastTime.setText(PublicUtil.GetDateForYYYY_MM_DD_HH_MI_SSFromYYYYMMDDHHMISSStr(d_zhwzsj));
						
						// exec "1" means the reply carries route and arrival data; any other value
						// hides the route name.
						if("1".equals(exec)){//执行任务
							n_yldh = PublicUtil.GetValidDataStr(o, "n_yldh", "");
							c_ylmc = PublicUtil.GetValidDataStr(o, "c_ylmc", "");							
							n_tgzd = PublicUtil.GetValidDataStr(o, "n_tgzd", "");
							c_tgzd = PublicUtil.GetValidDataStr(o, "c_tgzd", "");
							c_yjrq = PublicUtil.GetValidDataStr(o, "c_yjrq", "");
							c_yjsj = PublicUtil.GetValidDataStr(o, "c_yjsj", "");
							n_yljb = PublicUtil.GetValidDataStr(o, "n_yljb", "-1");//邮路级别
							n_ddqk = PublicUtil.GetValidDataStr(o, "n_ddqk", "-1");
							
							txtRouteName.setVisibility(View.VISIBLE);
							txtRouteName.setText(c_ylmc);
							
							txtPreStation = (TextView) findViewById(R.id.carCallMapActivity_txtPreStation);
							txtPreStation.setText(c_tgzd);
							
							// n_ddqk "0", "1" and "2" pick the late, early and on-time strings;
							// any other value, including the "-1" default, leaves the status
							// blank.
							String ddqk = "";
							if("0".equals(n_ddqk)){
								ddqk = getString(R.string.statforecastFilterActivity_txtArrivalStatus_late);
							}else if("1".equals(n_ddqk)){
								ddqk = getString(R.string.statforecastFilterActivity_txtArrivalStatus_early);
							}else if("2".equals(n_ddqk)){
								ddqk = getString(R.string.statforecastFilterActivity_txtArrivalStatus_ontime);
							}
							txtArrivalTime = (TextView) findViewById(R.id.carCallMapActivity_txtArrivalTime);
							txtArrivalTime.setText(c_yjrq + " " + ddqk);
							
							// plptsFlag ensures the route points are requested once per screen
							// rather than on every one-minute poll.
							if(plptsFlag==false){
								plptsFlag=true;
								reqPostLinePts();
							}
						}
						else{//仅展示
							txtRouteName.setVisibility(View.GONE);
						}
					}					
					
				}catch(JSONException e){
					Toast.makeText(DtjkActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(DtjkActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
			}
			
			removeDialog(99);
		}
		
		@Override
		public void call_CLIENT_GET_CARLASTLOC(Bundle b) {
			showDialog(99);
		}
		@Override
		public void back_CLIENT_GET_CARLASTLOC(Bundle b) {
			int result = b.getInt("result");
			if(result==1){
				try{
					JSONObject o = new JSONObject(String.valueOf(b.getString("data")));
					c_jd = o.getString("c_jd");
					c_wd = o.getString("c_wd");
					d_zhwzsj = o.getString("d_zhwzsj");
					n_fx = o.getString("n_fx");
					if(receive){
						if(c_jd!=null && c_wd!=null && !"".equals(c_jd) && !"".equals(c_wd)){
							refreshLocation(c_jd,c_wd,n_fx);
						}
					}					
				}catch(JSONException e){
					Toast.makeText(DtjkActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(DtjkActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
			}			
			removeDialog(99);
		}		
		
		@Override
		public void call_CLIENT_GET_POSTROADPTS(Bundle b) {
			showDialog(99);
		}
		@Override
		public void back_CLIENT_GET_POSTROADPTS(Bundle b) {
			int result = b.getInt("result");
			if(result==1){
				
				if(postLinePts!=null && receive){					
					//绘制邮路
					Geometry g_line_yl = new Geometry();
					g_line_yl.setPolyLine(postLinePts);
					Symbol sb_yl = new Symbol();
					Symbol.Color c_blue = sb_yl.new Color();
					c_blue.blue = 255;
					c_blue.green=0;
					c_blue.red=0;
					c_blue.alpha=170;
					// Blue at alpha 170 with width 10, wider than the red width-6 track, so the
					// track stays visible inside the route line where they overlap.
					sb_yl.setLineSymbol(c_blue, 10);
					Graphic g_yl = new Graphic(g_line_yl,sb_yl);
					routeOverlay_youlu.setData(g_yl);
					
					// Removes the previous route markers, if any, before adding new ones, so the
					// shared marker overlay never holds two pairs.
					if(overlayItem_yl_start!=null){
						itemizedOverlay_marker.removeItem(overlayItem_yl_start);
					}
					if(overlayItem_yl_end!=null){
						itemizedOverlay_marker.removeItem(overlayItem_yl_end);
					}
					overlayItem_yl_start = new OverlayItem(          
							postLinePts[0],"邮路起点","");     
					overlayItem_yl_start.setMarker(getResources().getDrawable(R.drawable.start_yl));
							
					overlayItem_yl_end = new OverlayItem(          
							postLinePts[postLinePts.length-1],"邮路终点","");     
					overlayItem_yl_end.setMarker(getResources().getDrawable(R.drawable.end_yl));
									
							
					overlayItem_yl_start.setAnchor(0.5f, 0.5f);
					overlayItem_yl_end.setAnchor(0.5f, 0.5f);
					itemizedOverlay_marker.addItem(overlayItem_yl_start);  
					itemizedOverlay_marker.addItem(overlayItem_yl_end);
					mMapView.refresh();
				}
			}else{
				// Besides the toast, the failure message is appended under any address already
				// shown, so it stays visible after the toast disappears.
				Toast.makeText(DtjkActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
				TextView txtcaraddr = (TextView) findViewById(R.id.carCallMapActivity_txtcaraddr);
				String _old = txtcaraddr.getText().toString();
				txtcaraddr.setText(_old+ "\r\n" + b.getString("msg"));
			}			
			removeDialog(99);
		}	
	};
	
	/**
	 * Builds the shared BMapManager only if the application has none yet, then sets up the map
	 * view, controller and overlays. Every overlay field used by the drawing code is created here.
	 */
	private void initMapManager(){
		//初始化BMapManager 
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);			
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyApplication.MyGeneralListener());
		}
		//加载地图
		mMapView = (MapView) findViewById(R.id.carCallMapActivity_mapView);
		//加载地图控制器
		mMapController = mMapView.getController();
		//允许长按
		mMapView.setLongClickable(true);
		//设置为TRUE 会对所有的点击操作都受用
		mMapController.enableClick(true);
		//设置地图缩放视别
		mMapController.setZoom(19);		
		//显示内置缩放控件
		mMapView.setBuiltInZoomControls(true);
		//允许双击操作
		mMapView.setDoubleClickZooming(true);		
		//不设置触摸监听
		mMapView.setOnTouchListener(null);
		//创建地图事件监听器
		mMapListener = new MKMapViewListener() {

			@Override
			public void onMapMoveFinish() {
			}
			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				//在此处理底图标注上POI信息点击事件
				//弹出覆盖物进行展示
				if (mapPoiInfo != null){
					String title = mapPoiInfo.strText;//标注的标题
					Toast.makeText(DtjkActivity.this, title, Toast.LENGTH_SHORT).show();
					MapUtil.moveCenter(mMapController, mapPoiInfo.geoPt, true);//覆盖物位置
				}	
			}
			@Override
			public void onGetCurrentMap(Bitmap b) {
			}
			@Override
			public void onMapAnimationFinish() {
				/**
				 * 如果您需要在mapview移动完成后,获取mapview的中心点坐标，或者做其他操作，可以在此处添加
				 */				
			}
			@Override
			public void onMapLoadFinish() {
				/**
				 * 在此处添加，如果要在mapview载入后，加载一些覆盖物，需要其他操作，请在此函数中添加代码				 
				 * 对于需要立即获取mapView中心点坐标的网络请求代码也可在此函数中添加
				 */		
			}
		};
		//加载标注管理器
		 myLocationOverlay = new MyLocTapOverlay(mMapView,this,c_cph);
		 locData = new LocationData();
		 myLocationOverlay.setData(locData);
		 myLocationOverlay.enableCompass();
		 
		 
		routeOverlay_youlu = new GraphicsOverlay(mMapView); 	
		routeOverlay_history = new GraphicsOverlay(mMapView); 	
		
		// The default drawable only matters for items without their own marker; every item added
		// in this class sets one.
		itemizedOverlay_marker = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.start_gj), mMapView);
		
		mMapView.getOverlays().add(routeOverlay_youlu);
		mMapView.getOverlays().add(routeOverlay_history);
		mMapView.getOverlays().add(itemizedOverlay_marker);	
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();
		mMapView.regMapViewListener(MyApplication.getInstance().mBMapManager, mMapListener);
	}	
	
    @Override
	protected void onPause() {
    	// Clearing receive stops the polling thread from issuing requests and stops replies from
    	// updating the car and route views while the screen is hidden; onResume restores both.
    	receive = false;
    	mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		receive = true;
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// With receive false the polling thread makes no further requests, and the interrupt
		// ends it.
		receive = false;
		// interrupt wakes the thread from its one-minute sleep, and the catch in run returns.
		autoReqData.interrupt();
        mMapView.destroy();
        super.onDestroy();
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}   
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Id 99 reuses the activity's progressDialog field with a loading message; other ids return
	 * null. Because the handlers call removeDialog rather than dismissDialog, each showDialog(99)
	 * runs this method again.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		ProgressDialog progressDialog = null;
		switch(id){
		case 99:
			this.progressDialog.setMessage(getString(R.string.loading));
			progressDialog = this.progressDialog;
			break;
		}
		return progressDialog;
	}	
}
