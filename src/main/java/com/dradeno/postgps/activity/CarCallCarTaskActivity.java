/*
 * Shows a vehicle's driver, phone, distance and times, plus a per-stop list, for the n_cldh passed
 * in the intent extras. onCreate stores the key and calls reqData. reqData's NetThread posts
 * message 25, calls app.mNetService.getCarTask off the main thread, and posts message 26 with
 * result, msg and data in a Bundle. mHandler's call_ override shows progress dialog 99. Its back_
 * override parses data, fills the header fields, turns each entry of the "tl" array into a row map
 * and installs a new adapter. It then removes the dialog. Rows are drawn by an anonymous
 * AutoUpdateArrayAdapter whose getView colours each stop's arrival status.
 */
package com.dradeno.postgps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class CarCallCarTaskActivity extends BaseActivity {

	private String n_cldh;
	private ListView listTask;
	/**
	 * Reassigned on every successful response. getView reaches row data through this field.
	 */
	private AutoUpdateArrayAdapter adapter;
	private NetHandler mHandler=new NetHandler(this){
		@Override
		public void call_CLIENT_GET_CARTASK(Bundle b) {
			showDialog(99);
		}

		@Override
		public void back_CLIENT_GET_CARTASK(Bundle b) {
			int result=b.getInt("result");
			// Only result 1 reaches parsing. Other values toast msg.
			if(result==1){
				try {
					JSONObject d=new JSONObject(String.valueOf(b.getString("data")));
					
					((TextView) findViewById(R.id.carCallCarTaskActivity_txtDriver)).setText(PublicUtil.GetValidDataStr(d, "c_jsymc",""));
					((TextView) findViewById(R.id.carCallCarTaskActivity_txtTel)).setText(PublicUtil.GetValidDataStr(d, "c_lxdh",""));
					((TextView) findViewById(R.id.carCallCarTaskActivity_txtSumDistance)).setText(PublicUtil.GetValidDataStr(d, "c_qc",""));
					((TextView) findViewById(R.id.carCallCarTaskActivity_txtPlanTime)).setText(PublicUtil.GetValidDataStr(d, "d_jhddsj",""));
					((TextView) findViewById(R.id.carCallCarTaskActivity_txtRealTime)).setText(PublicUtil.GetValidDataStr(d, "d_sjddsj",""));
					
					// With no "tl" array, only the header fields change and the list is left as it
					// was.
					if(d.has("tl")){
    					JSONArray l=d.getJSONArray("tl");
    					List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
	    				for(int i=0;i<l.length();i++){
    						JSONObject o=l.getJSONObject(i);
    						
    						// Keys copy the JSON field names, and getView reads them back under
    						// the same names.
    						Map<String,Object> m=new HashMap<String, Object>();
    						
    						m.put("n_zddh", PublicUtil.GetValidDataStr(o, "n_zddh",""));
    						m.put("n_zx", PublicUtil.GetValidDataStr(o, "n_zx",""));
    						m.put("c_zdmc", PublicUtil.GetValidDataStr(o, "c_zdmc",""));
    						m.put("c_yjsj", PublicUtil.GetValidDataStr(o, "c_yjsj",""));
    						m.put("c_ybsj", PublicUtil.GetDateForHHMMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(o, "c_ybsj","")));
    						// Defaults to "-1" rather than "", so a missing value still parses in
    						// getView and falls to the default branch. For example, a stop without
    						// n_ddqk shows the on-time text in blackgray.
    						m.put("n_ddqk", PublicUtil.GetValidDataStr(o, "n_ddqk","-1"));
    						m.put("c_sjddsj", PublicUtil.GetValidDataStr(o, "c_sjddsj",""));
    						
    						data.add(m);
    					}
    					
    					listTask=(ListView) findViewById(R.id.carCallCarTaskActivity_list);
						adapter=new AutoUpdateArrayAdapter(CarCallCarTaskActivity.this,data,"n_zddh") {
								
								// Holds the six TextViews of an inflated row so recycled rows
								// reuse them without new lookups.
								class ViewHolder{
									public TextView txtStationIndex;			
        							public TextView txtStationName;
        	    					public TextView txtStationPlan;
        	    					public TextView txtStationForecast;
        	    					public TextView txtStationJudge;
        	    					public TextView txtStationSjsj;
								}
								
								@Override
								public View getView(int pos, View view, ViewGroup parent) {
									ViewHolder holder;								
									// Null means a fresh row must be inflated and tagged.
									// Otherwise the holder is read from the recycled view's tag.
									if(view==null){
										holder=new ViewHolder();
										view=getLayoutInflater().inflate(R.layout.carcall_cartask_activity_list, null);
										
										holder.txtStationIndex=(TextView)view.findViewById(R.id.carCallCarTaskActivity_txtStationIndex);
										holder.txtStationName=(TextView) view.findViewById(R.id.carCallCarTaskActivity_txtStationName);
										holder.txtStationPlan=(TextView) view.findViewById(R.id.carCallCarTaskActivity_txtStationPlan);
										holder.txtStationForecast=(TextView) view.findViewById(R.id.carCallCarTaskActivity_txtStationForecast);
										holder.txtStationJudge=(TextView) view.findViewById(R.id.carCallCarTaskActivity_txtStationJudge);
										holder.txtStationSjsj=(TextView) view.findViewById(R.id.carCallCarTaskActivity_txtSjsj);
										
										view.setTag(holder);
									}else{
										holder=(ViewHolder) view.getTag();
									}
									
									// All row values are Strings, as every entry was put through
									// GetValidDataStr or its date helper.
									holder.txtStationIndex.setText((String) adapter.getItem(pos).get("n_zx"));
									holder.txtStationName.setText((String) adapter.getItem(pos).get("c_zdmc"));
									holder.txtStationPlan.setText((String) adapter.getItem(pos).get("c_yjsj"));
									holder.txtStationForecast.setText((String) adapter.getItem(pos).get("c_ybsj"));
									
									holder.txtStationSjsj.setText((String) adapter.getItem(pos).get("c_sjddsj"));
									
									// arrival status: 0 late, 1 early, anything else on time
									switch(Integer.parseInt((String) adapter.getItem(pos).get("n_ddqk"))){
    									// Every branch sets both the text and the colour, because
    									// a recycled row would otherwise keep the colour of the
    									// stop it showed before.
    									case 0:
    										holder.txtStationJudge.setText(R.string.statforecastFilterActivity_txtArrivalStatus_late);
    										holder.txtStationJudge.setTextColor(getResources().getColor(R.color.yljb_1));
    										break;
    									case 1:
    										holder.txtStationJudge.setText(R.string.statforecastFilterActivity_txtArrivalStatus_early);
    										holder.txtStationJudge.setTextColor(getResources().getColor(R.color.yljb_2));
    										break;
    									default:
    										holder.txtStationJudge.setText(R.string.statforecastFilterActivity_txtArrivalStatus_ontime);
    										holder.txtStationJudge.setTextColor(getResources().getColor(R.color.blackgray));
    										break;
										} 
									
									return view;
								}
							};
							
						listTask.setAdapter(adapter);
						// Called right after setAdapter on a newly built adapter holding the full
						// list.
						adapter.notifyDataSetChanged();
    				}
					
				} catch (JSONException e) {
					Toast.makeText(CarCallCarTaskActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}	
			}else{
				Toast.makeText(CarCallCarTaskActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
			}
			
			// Runs after the success, server-error and parse-error paths, so the dialog is
			// dismissed in each.
			removeDialog(99);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carcall_cartask_activity);
		n_cldh=getIntent().getExtras().getString("n_cldh");
		reqData();
		((ImageButton) findViewById(R.id.carCallCarTaskActivity_btnBack)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CarCallCarTaskActivity.this.finish();
			}
		});
	}
	
	
	public void reqData(){
		new NetThread(null) {
			
			@Override
			public void run() {
				// Posted before the blocking getCarTask call so the loading dialog is visible
				// while it runs. Message 26 follows with the result.
				mHandler.sendEmptyMessage(25);	
				Map<String,Object> rmap=app.mNetService.getCarTask(n_cldh);
				
				Message msg=new Message();
				msg.what=26;
				Bundle data=new Bundle();
				// result must be numeric. msg and data pass through String.valueOf, so a null data
				// value becomes "null" and fails JSON parsing in the handler.
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than 99 return null. Id 99 reuses the inherited progressDialog with the
		// loading message set.
		ProgressDialog progressDialog=null;
		switch(id){
		case 99:
			this.progressDialog.setMessage(getString(R.string.loading));
			progressDialog=this.progressDialog;
			break;
		}
		return progressDialog;
	}
}
