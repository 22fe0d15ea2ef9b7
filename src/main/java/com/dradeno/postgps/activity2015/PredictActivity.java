/*
 * Shows a pull-to-refresh list of vehicle trips forecast to arrive within app.forecastTime hours,
 * colours each row by arrival status, and sums the mail weight and bag count into a summary line.
 * onCreate wires the list to an adapter over the shared data list and calls reqData. reqData runs
 * the network request on a NetThread and posts messages 95 and 96 to mHandler. mHandler's
 * callbacks show progress dialog 99, rebuild data, the totals and the summary from the JSON reply,
 * and then dismiss the dialog. Tapping a row opens ZdddYbmxActivity, and both pull-to-refresh and
 * onActivityResult call reqData again.
 */
package com.dradeno.postgps.activity2015;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.custom.adapter.AutoUpdateArrayAdapter;
import com.dradeno.postgps.custom.view.ScrollUpdateListView;
import com.dradeno.postgps.net.NetHandler;
import com.dradeno.postgps.net.NetThread;
import com.dradeno.postgps.util.PublicUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictActivity extends BaseActivity {
	
	private AutoUpdateArrayAdapter adapter;
	private TextView txtDataTime;		// 更新时间文字
	private ScrollUpdateListView listForecast;
	private String c_jgmc="";		
	private String n_jgdh = "";								// 机构代号
	private String n_yqsj = "72000";			
	private String forecastTime = "";
	/**
	 * Running sums for the latest reply. packWeight is divided by 1000 and shown with three
	 * decimals as tons; packCount is shown as bags.
	 */
	private int packWeight = 0;
	private int packCount = 0;
	private String totalMsg = "";
	
	/**
	 * Row maps shared by the adapter and back_CLIENT_GET_PREDICT, which clears and refills this
	 * same list on each successful reply. Every value it stores is a String.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	
	
	/** 框架性的方法，包括生命周期的方法 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity2015_predict);
		
		// Organisation code and name come from locally stored settings. n_jgdh is forwarded to the
		// detail screen on each row click.
		n_jgdh = app.mDBService.getSettingData("n_jgdh");
		c_jgmc = app.mDBService.getSettingData("c_jgmc");
		
		((TextView)findViewById(R.id.autocplActivity_textView)).setText(c_jgmc);

		((TextView)findViewById(R.id.predictActivity_titlePlanArrive)).setText("计划到"+app.orgTypeStr);
		((TextView)findViewById(R.id.predictActivity_titleExpectedArrive)).setText("预计到"+app.orgTypeStr);


		txtDataTime = (TextView)findViewById(R.id.activity2015_predictActivity_txtDataTime);
		listForecast = (ScrollUpdateListView)findViewById(R.id.activity2015_predictActivity_list);
		
		
		adapter = new AutoUpdateArrayAdapter(this, data,"n_yldh" ) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// Inflates the row layout and caches its nine text views in a holder only when
				// there is no recycled view; recycled views reuse the holder kept in their tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.activity2015_predict_list, null);
					holder.roadname = (TextView) convertView.findViewById(R.id.predictActivity_txtRoadname);
					holder.carNo = (TextView) convertView.findViewById(R.id.predictActivity_txtCarNo);
					holder.organ= (TextView) convertView.findViewById(R.id.predictActivity_txtOrgan);
					holder.planArrive= (TextView) convertView.findViewById(R.id.predictActivity_txtPlanArrive);
					holder.expectedArrive= (TextView) convertView.findViewById(R.id.predictActivity_txtExpectedArrive);
					holder.planStat= (TextView) convertView.findViewById(R.id.predictActivity_txtPlanStat);
					holder.location = (TextView) convertView.findViewById(R.id.predictActivity_txtLocation);
					holder.packWeight = (TextView) convertView.findViewById(R.id.predictActivity_txtPackWeight);
					holder.packCount = (TextView) convertView.findViewById(R.id.predictActivity_txtPackCount);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The String casts hold because back_CLIENT_GET_PREDICT stores only strings in
				// each map.
				holder.roadname.setText((String)adapter.getItem(position).get("c_ylmc"));			
				holder.carNo.setText((String)adapter.getItem(position).get("c_cph"));			
				holder.organ.setText((String)adapter.getItem(position).get("c_jgmc"));			
				holder.planArrive.setText((String)adapter.getItem(position).get("c_jhdd"));
				holder.expectedArrive.setText((String)adapter.getItem(position).get("c_yjdd"));
				holder.location.setText((String)adapter.getItem(position).get("c_dqwz"));				
				holder.packWeight.setText((String)adapter.getItem(position).get("d_yjzl"));
				holder.packCount.setText((String)adapter.getItem(position).get("n_yjds"));
				
				
				// n_rwzt carries the server's n_ddqk and defaults to "-1" when it is absent, which
				// lands in the default branch with the label 其他 in black. Values 0, 1 and 2 give
				// late, early and on time, each with its own colour, and the chosen colour is
				// applied to every text in the row.
				String c_rwzt = "其他";
				int color = getResources().getColor(R.color.black);
				switch (Integer.parseInt((String)adapter.getItem(position).get("n_rwzt"))) {
				case 0: c_rwzt = "晚到"; color = getResources().getColor(R.color.forecast_late); break;
				case 1: c_rwzt = "早到"; color = getResources().getColor(R.color.forecast_early); break;
				case 2: c_rwzt = "准点"; color = getResources().getColor(R.color.forecast_ontime); break;
				default: color = Color.BLACK; break;
				}
				holder.planStat.setText(c_rwzt);
				holder.planStat.setTextColor(color);
				holder.roadname.setTextColor(color);
				holder.carNo.setTextColor(color);
				holder.organ.setTextColor(color);
				holder.planArrive.setTextColor(color);
				holder.expectedArrive.setTextColor(color);
				holder.location.setTextColor(color);
				holder.packWeight.setTextColor(color);
				holder.packCount.setTextColor(color);
				
				return convertView;
			}
			
			class ViewHolder {
				public TextView roadname;
				public TextView carNo;
				public TextView organ;
				public TextView planArrive;
				public TextView expectedArrive;
				public TextView planStat;
				public TextView location;
				public TextView packWeight;
				public TextView packCount;
			}
		};
		
		
		listForecast.setAdapter(adapter);
		// 设置ReFresh监听
		listForecast.setonRefreshListener(new ScrollUpdateListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reqData();
			}
		});
		
		
		listForecast.setOnItemClickListener(new AdapterView.OnItemClickListener(){			
			@Override
			public void onItemClick(AdapterView<?> arg0, 
									View arg1,
									int position,
									long arg3){				
				// The click position is one higher than the adapter index, so position 1 reads
				// item 0. The detail screen receives the vehicle, plate, organisation and route
				// keys as strings.
				Map<String, Object> item = adapter.getItem(position-1);				
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("n_cldh", String.valueOf(item.get("n_cldh")));
				param.put("c_cph", String.valueOf(item.get("c_cph")));
				param.put("n_jgdh", String.valueOf(n_jgdh));
				param.put("n_yldh", String.valueOf(item.get("n_yldh")));
				param.put("c_ylmc", String.valueOf(item.get("c_ylmc")));
				
				startSwitchActivity(
						PredictActivity.this,
						ZdddYbmxActivity.class,
						param,
						false,
						0
						);
			}
			
		});
				
		// First load. Later loads come only from pull-to-refresh and onActivityResult.
		reqData();

		// 返回按钮
		final ImageButton goBack = (ImageButton)this.findViewById(R.id.activity2015_predictActivity_btnBack);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PredictActivity.this.finish();
			}
		});
	}


	/** 通信的方法 */
	private NetHandler mHandler = new NetHandler(this) {
		
		// 请求信息
		@Override
		public void call_CLIENT_GET_PREDICT(Bundle bundle) {
			showDialog(99);
		}

		// 返回数据，已解析
		@Override
		public void back_CLIENT_GET_PREDICT(Bundle bundle) {
			int result = bundle.getInt("result");
			
			// Only result 1 is parsed. Any other value shows the server's msg as a toast.
			if (result == 1){
				try{
					JSONObject data = new JSONObject(String.valueOf(bundle.getString("data")));
					String updateTime = data.getString("ut");
					JSONArray array = data.getJSONArray("fl");
					
					PredictActivity.this.data.clear();
					
					
					// Reset before the loop so that a refresh does not add onto the previous
					// reply's sums.
					packWeight = 0;
					packCount = 0;
					
					for(int i=0; i<array.length(); i++){
						JSONObject item = array.getJSONObject(i); 					
						
						Map<String, Object> map = new HashMap<String, Object>();
						
						map.put("n_jgdh", PublicUtil.GetValidDataStr(item, "n_jgdh", ""));
						map.put("n_yldh", PublicUtil.GetValidDataStr(item, "n_yldh", ""));
						map.put("n_cldh", PublicUtil.GetValidDataStr(item, "n_cldh", ""));
						map.put("c_ylmc", PublicUtil.GetValidDataStr(item, "c_ylmc", ""));
						map.put("c_cph", PublicUtil.GetValidDataStr(item, "c_cph", ""));
						map.put("c_jgmc", PublicUtil.GetValidDataStr(item, "c_jgmc", ""));
						// The planned time is shown as received. The expected time is reformatted
						// to day, hour and minute, or gets "--" when absent.
						map.put("c_jhdd", PublicUtil.GetValidDataStr(item, "c_jhdbjsj", ""));
						map.put("c_yjdd", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(item, "c_yjdbjsj", "--")));
						map.put("n_rwzt", PublicUtil.GetValidDataStr(item, "n_ddqk", "-1"));
						map.put("c_dqwz", PublicUtil.GetValidDataStr(item, "c_dqwzms", ""));
						map.put("d_yjzl", PublicUtil.GetValidDataStr(item, "n_yjzl", ""));
						map.put("n_yjds", PublicUtil.GetValidDataStr(item, "n_yjds", ""));
						
						
						PredictActivity.this.data.add(map);
						
						// Totals are summed from the stored strings, so they match what each row
						// displays. A missing or decimal value ends in the parse-failed toast.
						packWeight += Integer.valueOf((String) map.get("d_yjzl"));
						packCount += Integer.valueOf((String) map.get("n_yjds"));
					}
					
					// Hands the refilled list to the adapter and redraws it. On a parse failure
					// these lines are skipped, so the view is not told about the new contents.
					adapter.refreshDatas(PredictActivity.this.data);
					adapter.notifyDataSetChanged();
					txtDataTime.setText(getString(R.string.lastUpdateTime) + updateTime);
					
					
					// The horizon end is now plus app.forecastTime hours. For example, "2" adds 2
					// × 3600 × 1000 = 7,200,000 ms to the current time.
					forecastTime = PublicUtil.GetDateForYYYY_MM_DD_HH_MI(
							new Date(
									new Date().getTime() + 
									3600 * 1000 * 
									Integer.valueOf(app.forecastTime)));
					// A packWeight of 12345 appears as "12.345" tons in the summary.
					totalMsg = "预计至" + forecastTime + "为止，即将到达" + app.orgTypeStr + "的车次和邮路如下，共" + new DecimalFormat("#0.000").format((double)packWeight/1000) + "吨邮件，" + packCount + "袋。";
					((TextView)PredictActivity.this.findViewById(R.id.predictActivity_totalmsg)).setText(totalMsg);
				} catch (JSONException | NumberFormatException e){
					Toast.makeText(PredictActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(PredictActivity.this, bundle.getString("msg"), Toast.LENGTH_LONG).show();
			}
			// Runs after success, parse failure or a server error, so the refresh indicator stops
			// in every case.
			listForecast.onRefreshComplete();
			
			removeDialog(99);			
		}

	};

	/**
	 * 请求信息
	 */
	public void reqData() {
		new NetThread(null) {
			@Override
			public void run() {
				// Message 95 is posted before the blocking service call. The reply is then packed
				// into message 96 with result, msg and data, so mHandler rather than this worker
				// thread processes it.
				mHandler.sendEmptyMessage(95);
				
				// The service takes the horizon in seconds, so "2" hours is sent as "7200".
				Map<String, Object> map = 
						app.mNetService.getYqddDetails(
								String.valueOf(Integer.valueOf(app.forecastTime) * 3600));
				
				Message msg = new Message();
		        msg.what = 96;
		        Bundle bundle = new Bundle();
		        bundle.putInt("result", Integer.valueOf(map.get("result").toString()));
		        bundle.putString("msg", String.valueOf(map.get("msg")));
		        bundle.putString("data", String.valueOf(map.get("data")));
		        msg.setData(bundle);
		        mHandler.sendMessage(msg);
			}
		}.start();
		
	}

	/**
	 *  返回值处理，赋给当前机构相关名称参数，然后刷新
	 *  */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_FIRST_USER is handled. It must carry an extra "c_jgmc", and the list is then
		// reloaded.
		if (resultCode == RESULT_FIRST_USER) {
			c_jgmc = data.getExtras().getString("c_jgmc");
			
			reqData();
		}
	}

	/** 对话框的方法 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Id 99 returns BaseActivity's progressDialog with the loading text set. Any other id gets
		// null.
		switch (id) {
		case 99:
			progressDialog.setMessage(getString(R.string.loading));
			return progressDialog;
		}
		return null;
	}
}
