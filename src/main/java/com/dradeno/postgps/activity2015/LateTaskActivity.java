/*
 * Shows a refreshable list of late tasks for one day and one route type, starting with the day
 * before today and type "1". Each request runs on a NetThread that posts message 117, calls
 * app.mNetService.getLateTask with the current d_rq and n_gx, then posts 118 with result, msg and
 * data in a Bundle. The NetHandler callbacks show loading dialog 99, rebuild the shared data list
 * from the JSON array, refresh the adapter and the title count, and then drop the dialog. Requests
 * fire at startup, on pull-to-refresh, on a route-type change, on an accepted date pick and on a
 * RESULT_FIRST_USER result. The date picker and radio group write d_rq and n_gx, and the worker
 * thread reads them when it runs.
 */
package com.dradeno.postgps.activity2015;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.custom.adapter.AutoUpdateArrayAdapter;
import com.dradeno.postgps.custom.view.HoldRadioGroup;
import com.dradeno.postgps.custom.view.ScrollUpdateListView;
import com.dradeno.postgps.net.NetHandler;
import com.dradeno.postgps.net.NetThread;
import com.dradeno.postgps.util.PublicUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LateTaskActivity extends BaseActivity {
	
	private TextView txtDataTime;
	
	private HoldRadioGroup lineRadioGroup;
	private ScrollUpdateListView listForecast;
	private AutoUpdateArrayAdapter adapter;
	
	/**
	 * Query date as yyyyMMdd with zero padding, for example "20150305"; it is set in onCreate and
	 * replaced only when the picked date passes the check in onDateSet.
	 */
	private String d_rq = "";
	/**
	 * Route-type filter sent with every request; init and oChkChangelistener map its values "",
	 * "1", "2" and "4" to the four radio buttons.
	 */
	private String n_gx = "1";
	private String n_jgdh = "";
	private String c_jgmc = "";
	private String c_ylmc = "";
	private String c_cph = "";
	
	TextView mainTitle;
	/**
	 * Row count of the last parsed reply, shown in the title by updateMainTitle.
	 */
	private int taskNum = 0;
	
	/**
	 * Row maps filled by BACK_CLIENT_LATETASK and read by the adapter; each map holds string
	 * values under the JSON field names.
	 */
	List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
	
	private TextView mDateDisplay;
    private int mYear;
    /**
     * Holds a 1-based month for display and d_rq, even though the picker hands it a 0-based month
     * first.
     */
    private int mMonth;
    private int mDay;
    
    private Calendar ca;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity2015_latetask);
		mDateDisplay = (TextView) findViewById(R.id.dateDisplay);
		mainTitle = (TextView) findViewById(R.id.lateTaskActivity_mainTitle);
		updateMainTitle();
        
		
		//默认日期参数：前一天
		ca = Calendar.getInstance();
		ca.setTime(new Date());
		// Steps back one calendar day, so on March 1 the default becomes the last day of February.
		ca.add(Calendar.DAY_OF_YEAR, -1);
		
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH) + 1;
		mDay = ca.get(Calendar.DAY_OF_MONTH);
		
		// Pads month and day to two digits: month 3 and day 5 give "03" and "05", so d_rq becomes
		// "20150305".
		String month = (mMonth < 10) ? "0"+ mMonth : mMonth+"";
    	String day = (mDay < 10) ? "0"+ mDay : mDay+"";
         
    	d_rq =  mYear + month + day;
    	updateDisplay();
    	
    	
    	
		//默认参数
		n_jgdh = app.mDBService.getSettingData("n_jgdh");
		c_jgmc = app.mDBService.getSettingData("c_jgmc");
		
		
		
		lineRadioGroup = (HoldRadioGroup)findViewById(R.id.lateTaskActivity_rdogRouteTyle);
		lineRadioGroup.setOutsideOnCheckedChangeListener(oChkChangelistener);//内部不要用setOnCheckedChangeListener，用setOutsideOnCheckedChangeListener
		
		
		listForecast = (ScrollUpdateListView)findViewById(R.id.lateTaskActivity_list);
		// Uses the shared data list as the backing list and passes the row key "n_yldh", which
		// every row map carries.
		adapter = new AutoUpdateArrayAdapter(this, data, "n_yldh") {
			@Override 
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				
				// Inflates and caches the row's views only when no recycled view is offered; a
				// recycled view reuses the holder stored in its tag.
				if (convertView == null){
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.activity2015_latetask_list, null);
					
					holder.roadname = (TextView)convertView.findViewById(R.id.lateTaskActivity_roadname);
					holder.carNo = (TextView)convertView.findViewById(R.id.lateTaskActivity_carNo);
					holder.organ = (TextView)convertView.findViewById(R.id.lateTaskActivity_organ);
					
					holder.planStart = (TextView)convertView.findViewById(R.id.lateTaskActivity_titlePlanStart);
					holder.factStart = (TextView)convertView.findViewById(R.id.lateTaskActivity_titleFactStart);
					holder.planArrive = (TextView)convertView.findViewById(R.id.lateTaskActivity_titlePlanArrive);
					holder.factArrive = (TextView)convertView.findViewById(R.id.lateTaskActivity_titleFactArrive);
					holder.lateTime = (TextView)convertView.findViewById(R.id.lateTaskActivity_lateTime);
					holder.standardMileage = (TextView)convertView.findViewById(R.id.lateTaskActivity_standardMileage);
					holder.actualMileage = (TextView)convertView.findViewById(R.id.lateTaskActivity_actualMileage);
					
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder)convertView.getTag();
				}

				// begin to render one item
				holder.roadname.setText((String)adapter.getItem(position).get("c_ylmc"));
				holder.carNo.setText((String)adapter.getItem(position).get("c_cph"));
				holder.organ.setText((String)adapter.getItem(position).get("c_jgmc"));
				holder.planStart.setText((String)adapter.getItem(position).get("c_jhfbsj"));
				holder.factStart.setText((String)adapter.getItem(position).get("c_sjfbsj"));
				holder.planArrive.setText((String)adapter.getItem(position).get("c_jhsbsj"));
				holder.factArrive.setText((String)adapter.getItem(position).get("c_sjsbsj"));
				holder.lateTime.setText((String)adapter.getItem(position).get("n_wdsj"));
				holder.standardMileage.setText((String)adapter.getItem(position).get("n_bzlc"));
				holder.actualMileage.setText((String)adapter.getItem(position).get("n_sjlc"));
				
				// set text color of the row item
				
				int textColor = LateTaskActivity.this.getResources().getColor(R.color.black);
				holder.roadname.setTextColor(textColor);
				holder.carNo.setTextColor(textColor);
				holder.organ.setTextColor(textColor);
				
				holder.planStart.setTextColor(textColor);
				holder.factStart.setTextColor(textColor);
				holder.planArrive.setTextColor(textColor);
				holder.factArrive.setTextColor(textColor);
				holder.lateTime.setTextColor(textColor);
				holder.standardMileage.setTextColor(textColor);
				holder.actualMileage.setTextColor(textColor);
				

				return convertView;
			}

			class ViewHolder {
				public TextView roadname;
				public TextView carNo;
				public TextView organ;
				public TextView planStart;
				public TextView factStart;
				public TextView planArrive;
				public TextView factArrive;
				public TextView lateTime;
				public TextView standardMileage;
				public TextView actualMileage;
				public TextView arriveTime;
			}
			
		};
		
		listForecast.setAdapter(adapter);
		listForecast.setonRefreshListener(new ScrollUpdateListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reqData();
			}
		});
		
		
		// Starts the first load before init selects the radio button for the default n_gx.
		reqData();
		
		init();
		
		
		//功能：选择日期
		ImageButton btnFilter = (ImageButton)findViewById(R.id.lateTaskActivity_btnFilter);
		btnFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the date held by ca, which stays at yesterday because
				// onDateSet never changes ca.
				DatePickerDialog dpd = new DatePickerDialog(LateTaskActivity.this, mDateSetListener, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DATE));
		        dpd.show();
			}
		});
		
		
		
		//功能：返回
		ImageButton btnBack = (ImageButton) findViewById(R.id.lateTaskActivity_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	
	
	
	
	private void init(){
		// Checks the button whose value matches n_gx; a value outside the four known ones leaves
		// every button as it is.
		if("".equals(n_gx)){
			((RadioButton)findViewById(R.id.lateTaskActivity_rdogRouteTyle_0)).setChecked(true);
		}else if("1".equals(n_gx)){
			((RadioButton)findViewById(R.id.lateTaskActivity_rdogRouteTyle_1)).setChecked(true);
		}else if("2".equals(n_gx)){
			((RadioButton)findViewById(R.id.lateTaskActivity_rdogRouteTyle_2)).setChecked(true);
		}else if("4".equals(n_gx)){
			((RadioButton)findViewById(R.id.lateTaskActivity_rdogRouteTyle_4)).setChecked(true);
		}
	}
	
	
	private RadioGroup.OnCheckedChangeListener oChkChangelistener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int rdoId) {
			// An unknown button id leaves n_gx unchanged, but the list is still reloaded.
			switch(rdoId){
			case R.id.lateTaskActivity_rdogRouteTyle_0:
				n_gx = "";
				break;
			case R.id.lateTaskActivity_rdogRouteTyle_1:
				n_gx = "1";
				break;
			case R.id.lateTaskActivity_rdogRouteTyle_2:
				n_gx = "2";
				break;
			case R.id.lateTaskActivity_rdogRouteTyle_4:
				n_gx = "4";
				break;
			}
			reqData();
		}
	};
	
	
	public void reqData() {
		new NetThread(null) {
			@Override
			public void run() {
				// 117 is posted before the network call, so the loading dialog appears while the
				// call is still running.
				mHandler.sendEmptyMessage(117);
				// d_rq and n_gx are read when the thread runs, so a change made just before it
				// starts is included.
				Map<String, Object> rmap = app.mNetService.getLateTask(d_rq, n_gx);
				Message msg = new Message();
				msg.what = 118;
				Bundle data = new Bundle();
				// The reply must have a "result" whose string form parses as an integer, or the
				// thread throws before 118 is posted.
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				// A missing "data" becomes the string "null", which fails JSON parsing in the
				// handler and shows the parse-failure toast.
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void updateMainTitle(){
		// The count goes inside the parentheses, so three rows give the title text followed by
		// "(3)".
		mainTitle.setText("晚点信息(" + taskNum + ")");
	}
	
    // 更新日期显示
    private void updateDisplay(){
    	// Unpadded, with a trailing space: March 5, 2015 shows as "2015-3-5 ".
    	mDateDisplay.setText(new StringBuilder().append(mYear).append("-").append(mMonth).append("-").append(mDay).append(" "));
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_FIRST_USER reloads the list. requestCode is ignored.
		if(resultCode == RESULT_FIRST_USER){
			reqData();
		}
	}




	private NetHandler mHandler = new NetHandler(this) {		
		@Override
		public void CALL_CLIENT_LATETASK(Bundle b) {
			// Dialog 99 is built by onCreateDialog.
			showDialog(99);
		}
		
		@Override
		public void BACK_CLIENT_LATETASK(Bundle b) {
			int result = b.getInt("result");
			if(result==1){
				JSONArray l;
				try {
					l = new JSONArray(String.valueOf(b.getString("data")));
					// The old rows are cleared only after the array parses, so a bad reply leaves
					// the previous list on screen.
					data.clear();
					for(int i=0; i<l.length(); i++){
						JSONObject o = l.getJSONObject(i);
						Map<String,Object> m = new HashMap<String,Object>();
						m.put("n_jgdh", PublicUtil.GetValidDataStr(o, "n_jgdh", ""));
						m.put("c_jgmc", PublicUtil.GetValidDataStr(o, "c_jgmc", ""));
						m.put("n_ddsj", PublicUtil.GetValidDataStr(o, "n_ddsj", ""));
						m.put("n_yldh", PublicUtil.GetValidDataStr(o, "n_yldh", ""));
						m.put("c_ylmc", PublicUtil.GetValidDataStr(o, "c_ylmc", ""));
						m.put("c_cph", PublicUtil.GetValidDataStr(o, "c_cph", ""));
						m.put("n_cldh", PublicUtil.GetValidDataStr(o, "n_cldh", ""));
						//日期转换
						m.put("c_jhfbsj", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(o, "c_jhfbsj", "--")));
						m.put("c_sjfbsj", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(o, "c_sjfbsj", "--")));
						m.put("c_jhsbsj", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(o, "c_jhsbsj", "--")));
						m.put("c_sjsbsj", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(o, "c_sjsbsj", "--")));
						
						m.put("n_bzlc", PublicUtil.GetValidDataStr(o, "n_bzlc", "0"));
						m.put("n_sjlc", PublicUtil.GetValidDataStr(o, "n_sjlc", "0"));
						m.put("n_wdsj", PublicUtil.GetValidDataStr(o, "n_wdsj", "--"));
						
						data.add(m);
					}
					adapter.refreshDatas(data);
					adapter.notifyDataSetChanged();
					
					// Counts every element of the array, because each one is added as a row.
					taskNum = l.length();
					updateMainTitle();
					
				} catch (JSONException e) {
					Toast.makeText(LateTaskActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(LateTaskActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
			}

			// Runs after both the success and the failure branches, so the pull-refresh indicator
			// and the loading dialog always end.
			listForecast.onRefreshComplete();
			// removeDialog, rather than dismissDialog, makes the next showDialog(99) call
			// onCreateDialog again.
			removeDialog(99);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dl_loading = null;
		switch (id) {
		case 99:
			// Reuses the progressDialog field and sets the loading text; any id other than 99
			// returns null.
			progressDialog.setMessage(getString(R.string.loading));
			dl_loading = progressDialog;
			break;
		}
		return dl_loading;
	}
	
	

	
	
	// 日期控件的事件
		private DatePickerDialog.OnDateSetListener mDateSetListener = new    DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,   int dayOfMonth) {
				
				mYear = year;
				// Holds the 0-based month only until c is built; once the check passes it is
				// replaced by a 1-based value read back from c.
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				
				Calendar c = Calendar.getInstance();
				// c keeps the current time of day and changes only the date, so the comparison
				// below is between moments, not just dates.
				c.set(mYear, mMonth, mDay);
				
				Date date = new Date();
				Calendar c_now = Calendar.getInstance();
				c_now.setTime(date);
				Log.i("TAG", " "+mYear+mMonth+mDay);
				// Accepts only a moment earlier than now: yesterday or earlier passes, while a
				// future date falls to the toast and keeps the old d_rq.
				if(c_now.compareTo(c) > 0){
					mYear = c.get(Calendar.YEAR);
					// Adds 1 to turn Calendar's 0-based month back into the 1-based form used by
					// updateDisplay and d_rq.
					mMonth = c.get(Calendar.MONTH) + 1;
					mDay = c.get(Calendar.DAY_OF_MONTH);
					
					updateDisplay();
					
					String month = (mMonth < 10) ? "0"+ mMonth : mMonth+"";
			    	String day = (mDay < 10) ? "0"+ mDay : mDay+"";
			    	
			    	
			    	d_rq =  mYear + month + day;
			    	reqData();
				}else{
					// The toast says the date goes past the allowed limit.
					Toast.makeText(LateTaskActivity.this, "日期不能超出限定时间！", Toast.LENGTH_LONG).show();
				}

			}
		};

	
	
}
