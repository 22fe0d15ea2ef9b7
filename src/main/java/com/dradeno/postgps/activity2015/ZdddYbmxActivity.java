/*
 * Android screen for one vehicle's current task: it shows driver, phone, distance, planned and
 * real times and a per-station list with arrival status. onCreate reads the launch extras, wires
 * four buttons (map monitoring, expected detail, actual detail, follow task) and then calls
 * reqData. Network calls run on NetThread background threads and post Message codes to mHandler,
 * which shows or removes loading dialog 99 and fills the views from the reply's JSON. n_rwdh is
 * shared state: the handler sets it from the reply and the actual-detail button forwards it. If
 * the reply has no task code, the screen opens map monitoring and finishes itself.
 */
package com.dradeno.postgps.activity2015;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.custom.adapter.AutoUpdateArrayAdapter;
import com.dradeno.postgps.net.NetHandler;
import com.dradeno.postgps.net.NetThread;
import com.dradeno.postgps.util.PublicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZdddYbmxActivity extends BaseActivity {
	
	private final static String TAG = ZdddYbmxActivity.class.getSimpleName();
	private ListView listTask;
	private AutoUpdateArrayAdapter adapter;
	
	/**
	 * Sent to getCarTask and forwarded to all three detail screens.
	 */
	private String n_cldh;
	private String c_cph;
	
	Button bt_dtjk ;//地图监控
	Button bt_yjmx ;//预计明细
	Button bt_sjmx ;//实际明细
	Button  bt_gzbcrw ;
	private String n_yldh;
    private String c_ylmc;
    private String s_n_jgdh;//机构代号
    /**
     * Stays "" until a successful car-task reply sets it, so the actual-detail screen gets "" if
     * opened earlier or after a failed request.
     */
    private String n_rwdh = "";
    TextView carCallMapActivity_txtCarNo;
    TextView carCallMapActivity_txtRouteName;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2015_zdddybmx);
        
        // The launching intent must carry these string extras. The organ code arrives as "n_jgdh"
        // and is passed on to the map screen under the same name.
        Bundle bundle = getIntent().getExtras();
        n_cldh = bundle.getString("n_cldh");
        c_cph = bundle.getString("c_cph");
        n_yldh= bundle.getString("n_yldh");
        c_ylmc= bundle.getString("c_ylmc");
        s_n_jgdh = bundle.getString("n_jgdh");
        
        bt_dtjk = (Button) findViewById(R.id.bt_dtjk);
        bt_yjmx = (Button) findViewById(R.id.bt_yjmx);
        bt_sjmx = (Button) findViewById(R.id.bt_sjmx);
        bt_gzbcrw = (Button) findViewById(R.id.bt_gzbcrw);
        carCallMapActivity_txtCarNo = (TextView) findViewById(R.id.carCallMapActivity_txtCarNo);
        carCallMapActivity_txtRouteName = (TextView) findViewById(R.id.carCallMapActivity_txtRouteName);
        carCallMapActivity_txtCarNo.setText(c_cph);
        
        ImageButton btnBack = (ImageButton)findViewById(R.id.carCallCarTaskActivity_btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ZdddYbmxActivity.this.finish();
			}
		});
		//地图监控
		bt_dtjk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Map<String, String> params = new HashMap<String, String>();
				
		        params.put("n_cldh", n_cldh);
		        params.put("c_cph", c_cph);
		        params.put("n_yldh",n_yldh);
	            params.put("c_ylmc", c_ylmc);
	            // The map screen receives the organ code under "n_jgdh", while the actual-detail
	            // screen below receives it under "s_n_jgdh".
	            params.put("n_jgdh",s_n_jgdh);
	           
		        // The same listener is also triggered by callOnClick when the car-task reply has
		        // no task code, so these extras are what the redirect passes on.
		        startSwitchActivity(ZdddYbmxActivity.this, DtjkActivity.class, params, false, 0);
			}
		});
		////预计明细
		bt_yjmx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Map<String, String> params = new HashMap<String, String>();
		        params.put("n_cldh", n_cldh);
		        params.put("c_cph", c_cph);
		        // Only the vehicle code and plate go to the expected-detail screen.
		        startSwitchActivity(ZdddYbmxActivity.this, YjmxActivity.class, params, false, 0);
			}
		});
		//实际明细
		bt_sjmx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Map<String, String> params = new HashMap<String, String>();
		        params.put("n_cldh", n_cldh);
		        params.put("c_cph", c_cph);
		        params.put("n_yldh",n_yldh);
	            params.put("c_ylmc", c_ylmc);
	            params.put("s_n_jgdh",s_n_jgdh);
	            // Read at click time, so the value is whatever the latest car-task reply left in
	            // the field.
	            params.put("n_rwdh",n_rwdh);
		        startSwitchActivity(ZdddYbmxActivity.this, SjmxActivity.class, params, false, 0);
			}
		});
		//跟踪班次任务
		bt_gzbcrw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The request runs off the UI thread, and the handler receives the reply as code
				// 200 with "result", "msg" and "data" in the bundle.
				new NetThread(null){
        			@Override
        			public void run() {
        				// Posts code 25 before the blocking call so the handler can react before
        				// the request starts.
        				mHandler.sendEmptyMessage(25);
        				Map<String, Object> rmap = app.mNetService
								.monitorTask(n_yldh);
        				Message msg = new Message();
						msg.what = 200;
						Bundle bundle = new Bundle();
						// "result" must be present and be an integer string; "msg" and "data" go
						// through String.valueOf, so a missing value becomes the text "null".
						bundle.putInt("result",
								Integer.valueOf(rmap.get("result").toString())); // 当前操作结果

						bundle.putString("msg", String.valueOf(rmap.get("msg"))); // 错误消息

						bundle.putString("data",
								String.valueOf(rmap.get("data"))); // 有效数据
						msg.setData(bundle);
        				mHandler.sendMessage(msg);
        			}
        		}.start();
			}
		});
		
        // Runs after all listeners are set, because the no-task branch calls bt_dtjk.callOnClick
        // and needs its listener in place.
        reqData();
    }

    //获取车辆任务
    public void reqData(){
    	// Fetches the task for n_cldh in the background, posting 25 first and then 26 with the
    	// same result/msg/data bundle layout as the follow request.
    	new NetThread(null){
			@Override
			public void run() {
				mHandler.sendEmptyMessage(25);
				Map<String, Object> rmap = app.mNetService
						.getCarTask(n_cldh);
				Message msg = new Message();
				msg.what = 26;
				Bundle bundle = new Bundle();
				bundle.putInt("result",
						Integer.valueOf(rmap.get("result").toString())); // 当前操作结果

				bundle.putString("msg", String.valueOf(rmap.get("msg"))); // 错误消息

				bundle.putString("data",
						String.valueOf(rmap.get("data"))); // 有效数据
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
    	}.start();
    }
    
    @SuppressLint("HandlerLeak")
	private NetHandler mHandler = new NetHandler(this) {

		@Override
		protected void call_comm(Message msg) {
			// Only code 200 is handled here; any other code reaching call_comm does nothing.
			switch (msg.what) {
			case 200:
				//关注任务
				int result = msg.getData().getInt("result");
				// Only result 1 counts as success.
				if (result == 1) {
					Toast.makeText(
							ZdddYbmxActivity.this,
							"关注任务成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							ZdddYbmxActivity.this,
							"关注任务失败", Toast.LENGTH_LONG).show();
				}
				// The dialog is removed whether the follow request succeeded or failed.
				removeDialog(99);
				break;

			}
		}
		
		
		@Override
		public void call_CLIENT_GET_CARTASK(Bundle bundle) {
			// Dialog 99 is the progress dialog that onCreateDialog supplies.
			showDialog(99);
		}


		@SuppressLint("NewApi") @Override
		public void back_CLIENT_GET_CARTASK(Bundle bundle) {
			int result = bundle.getInt("result"); // 当前操作结果

			if (result == 1) {
				JSONObject data;
				try {
					data = new JSONObject(String.valueOf(
							bundle.getString("data")));
					
					n_rwdh = PublicUtil.GetValidDataStr(data, "n_rwdh", "");//任务代号
					// An empty task code (also the default when the key is missing) means the
					// vehicle has no task. The return skips the station list and the removeDialog
					// call at the end.
					if(n_rwdh.equals("")){
						Toast.makeText(
								getApplicationContext(),
								"当前车辆无任务，直接转向地图监控界面", Toast.LENGTH_LONG).show();
						bt_dtjk.callOnClick();
						finish();
						return;
						
					}
					((TextView) findViewById(R.id.carCallCarTaskActivity_txtDriver)).setText(
							PublicUtil.GetValidDataStr(data, "c_jsymc", ""));
					
					((TextView) findViewById(R.id.carCallCarTaskActivity_txtTel)).setText(
							PublicUtil.GetValidDataStr(data, "c_lxdh", ""));					
					
					((TextView) findViewById(R.id.carCallCarTaskActivity_txtSumDistance)).setText(
							PublicUtil.GetValidDataStr(data, "n_qc", ""));		
					
					((TextView) findViewById(R.id.carCallCarTaskActivity_txtPlanTime)).setText(
							PublicUtil.GetValidDataStr(data, "d_jhddsj", ""));
					
					((TextView) findViewById(R.id.carCallCarTaskActivity_txtRealTime)).setText(
							PublicUtil.GetValidDataStr(data, "d_sjddsj", ""));		
					

					// Without a "tl" array, the header fields are filled but no adapter is set on
					// the list.
					if (data.has("tl")) {
						JSONArray stations = data.getJSONArray("tl");
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < stations.length(); i++) {
							JSONObject station = stations.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							// Missing keys default to "" for the station code, order and name, to
							// "--" for the time fields, and to "-1" for the arrival state.
							item.put(
									"n_zddh",
									PublicUtil.GetValidDataStr(station,
											"n_zddh", ""));
							item.put(
									"n_zx",
									PublicUtil.GetValidDataStr(station,
											"n_zx", ""));
							item.put(
									"c_zdmc",
									PublicUtil.GetValidDataStr(station,
											"c_zdmc", ""));
							item.put(
									"c_yjsj",
									PublicUtil.GetValidDataStr(station,
											"c_yjsj", "--"));
							// The forecast time goes through PublicUtil's conversion, and so does
							// its "--" default.
							item.put(
									"c_ybsj",
									PublicUtil
											.GetDateForHHMMFromYYYYMMDDHHMISSStr(
													PublicUtil.GetValidDataStr(
															station, "c_ybsj",
															"--")));
							item.put(
									"c_sjddsj",
									PublicUtil.GetValidDataStr(
											station,
											"c_sjddsj",
											"--"));
							item.put(
									"n_ddqk",
									PublicUtil.GetValidDataStr(station,
											"n_ddqk", "-1"));
							list.add(item);
						}
						
						listTask = (ListView) findViewById(R.id.carCallCarTaskActivity_list);
						adapter = new AutoUpdateArrayAdapter(ZdddYbmxActivity.this,
								list, "n_zddh") {

							// Holds a row's TextViews so that recycled rows reuse them instead of
							// repeating findViewById.
							class ViewHolder {
								public TextView txtStationIndex;
								public TextView txtStationName;
								public TextView txtStationPlan;
								public TextView txtStationForecast;
								public TextView txtStationJudge;
								public TextView txtStationSjsj;
							}

							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								ViewHolder holder = null;
								// A row is inflated only when the ListView has no recycled view to
								// hand back; otherwise its holder comes from the tag.
								if (convertView == null) {
									holder = new ViewHolder();
									convertView = getLayoutInflater().inflate(
											R.layout.carcall_cartask_activity_list, null);

									holder.txtStationIndex = (TextView) convertView
											.findViewById(R.id.carCallCarTaskActivity_txtStationIndex);
									holder.txtStationName = (TextView) convertView
											.findViewById(R.id.carCallCarTaskActivity_txtStationName);
									holder.txtStationPlan = (TextView) convertView
											.findViewById(R.id.carCallCarTaskActivity_txtStationPlan);
									holder.txtStationForecast = (TextView) convertView
											.findViewById(R.id.carCallCarTaskActivity_txtStationForecast);
									holder.txtStationJudge = (TextView) convertView
											.findViewById(R.id.carCallCarTaskActivity_txtStationJudge);
									holder.txtStationSjsj = (TextView) convertView.findViewById(R.id.carCallCarTaskActivity_txtSjsj);
								
									convertView.setTag(holder);
								} else {
									holder = (ViewHolder) convertView.getTag();
								}
								// Each field is read from the item map at this position; the
								// values are all strings, put there by the loop above.
								holder.txtStationIndex.setText((String) adapter
										.getItem(position).get("n_zx"));

								holder.txtStationName.setText((String) adapter
										.getItem(position).get("c_zdmc"));

								holder.txtStationPlan.setText((String) adapter
										.getItem(position).get("c_yjsj"));

								holder.txtStationForecast.setText((String) adapter
										.getItem(position).get("c_ybsj"));
								
								holder.txtStationSjsj.setText((String) adapter
										.getItem(position).get("c_sjddsj"));

								// n_ddqk must parse as an integer. 0 shows "late" in yljb_1 and 1
								// shows "early" in yljb_2. Any other value, including the "-1"
								// default, shows "on time" in blackgray.
								switch (Integer.parseInt((String) adapter
										.getItem(position).get("n_ddqk"))) {
								case 0:
									holder.txtStationJudge
											.setText(R.string.statforecastFilterActivity_txtArrivalStatus_late);
									holder.txtStationJudge.setTextColor(getResources()
											.getColor(R.color.yljb_1));
									break;
								case 1:
									holder.txtStationJudge
											.setText(R.string.statforecastFilterActivity_txtArrivalStatus_early);
									holder.txtStationJudge.setTextColor(getResources()
											.getColor(R.color.yljb_2));
									break;
								default:
									holder.txtStationJudge
											.setText(R.string.statforecastFilterActivity_txtArrivalStatus_ontime);
									holder.txtStationJudge.setTextColor(getResources()
											.getColor(R.color.blackgray));
									break;
								}

								return convertView;
							}

						};
						// A new adapter is built and set on each successful reply with "tl",
						// replacing the previous one.
						listTask.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					// On a JSON parse error the header fields may be partly filled; the code then
					// continues to removeDialog below.
					Toast.makeText(
							ZdddYbmxActivity.this,
							getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(ZdddYbmxActivity.this,
						bundle.getString("msg"), Toast.LENGTH_LONG).show();
			}
			// Reached after success, parse failure or server failure, but not after the no-task
			// return.
			removeDialog(99);
		}
		
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 99:
			progressDialog.setMessage(getString(R.string.loading));
			dialog = progressDialog;
			break;
		}
		return dialog;
	}


}
