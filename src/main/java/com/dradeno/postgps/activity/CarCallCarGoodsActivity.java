/*
 * Shows goods totals and a per-class goods list for the vehicle whose n_cldh comes in the
 * launching intent's extras. onCreate stores that key and calls reqData. reqData's NetThread posts
 * message 23, calls app.mNetService.getCarGoods off the main thread, and then posts message 24
 * with result, msg and data copied into a Bundle. mHandler's call_ override shows progress dialog
 * 99. Its back_ override parses data as JSON, fills the two total fields, builds a fresh list
 * adapter and then removes dialog 99. onCreateDialog returns the progressDialog inherited from
 * BaseActivity for id 99.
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

public class CarCallCarGoodsActivity extends BaseActivity {

	/**
	 * Set once in onCreate before reqData starts, because the background thread reads it for the
	 * service call.
	 */
	private String n_cldh;
	private ListView listGoods;
	/**
	 * Replaced on each successful response. getView reads rows through this field, which is
	 * assigned before setAdapter, so the first draw already sees it.
	 */
	private AutoUpdateArrayAdapter adapter;
	
	private NetHandler mHandler=new NetHandler(this){
		@Override
		public void call_CLIENT_GET_CARGOODS(Bundle b) {
			showDialog(99);
		}

		@Override
		public void back_CLIENT_GET_CARGOODS(Bundle b) {
			// A result of 1 takes the parse path. Any other value only toasts the server's msg
			// text.
			int result=b.getInt("result");
			if(result==1){
				try {
					JSONObject d=new JSONObject(String.valueOf(b.getString("data")));
					// total weight is divided by 10 for display
					String zzl=PublicUtil.GetValidDataStr(d, "zzl","");
					if(zzl!=null&&!zzl.equals("")){
						// Integer division truncates, so "125" becomes "12". A missing value
						// defaults to "" and leaves the field blank.
						zzl=Integer.valueOf(Integer.valueOf(zzl)/10).toString();
					}else{
						zzl="";
					}
					
					((TextView) findViewById(R.id.carCallCarGoodsActivity_txtPackWeight)).setText(zzl);
					((TextView) findViewById(R.id.carCallCarGoodsActivity_txtPackNum)).setText(PublicUtil.GetValidDataStr(d, "zsl",""));
					
					// Without a "gl" array the totals are still shown and the list keeps whatever
					// adapter it had.
					if(d.has("gl")){
    					JSONArray l=d.getJSONArray("gl");
    					List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
	    				for(int i=0;i<l.length();i++){
    						JSONObject o=l.getJSONObject(i);
    						
    						// Each row map reuses the JSON field names as keys, and getView reads
    						// the row back by those same names.
    						Map<String,Object> m=new HashMap<String, Object>();
    						
    						m.put("c_yjzlbh", PublicUtil.GetValidDataStr(o, "c_yjzlbh",""));
    						m.put("c_yjzlmc", PublicUtil.GetValidDataStr(o, "c_yjzlmc",""));
    						
    						String _zzl=PublicUtil.GetValidDataStr(o, "n_zbzl","");
    						if(_zzl!=null&&!_zzl.equals("")){
    							// Same truncating division per row, so "37" shows as "3".
    							_zzl=Integer.valueOf(Integer.valueOf(_zzl)/10).toString();
    						}else{
    							_zzl="";
    						}
    						m.put("n_zbzl", _zzl);
    						m.put("n_zbsl", PublicUtil.GetValidDataStr(o, "n_zbsl",""));
    						
    						data.add(m);
    					}
    					
    					listGoods=(ListView) findViewById(R.id.carCallCarGoodsActivity_list);
						adapter=new AutoUpdateArrayAdapter(CarCallCarGoodsActivity.this,data,"c_yjzlbh") {
								
								// Caches the three row TextViews on the row view, so recycled rows
								// skip findViewById.
								class ViewHolder{
									public TextView txtClassName;			
        							public TextView txtClassPackWeight;
        	    					public TextView txtClassPackNum;	
								}
								
								@Override
								public View getView(int pos, View view, ViewGroup parent) {
									ViewHolder holder;								
									// A null view means nothing was recycled, so a row is inflated
									// and tagged with a new holder. Otherwise the holder is taken
									// back from the tag.
									if(view==null){
										holder=new ViewHolder();
										view=getLayoutInflater().inflate(R.layout.carcall_cargoods_activity_list, null);
										
										holder.txtClassName=(TextView) view.findViewById(R.id.carCallCarGoodsActivity_txtClassName);
										holder.txtClassPackWeight=(TextView) view.findViewById(R.id.carCallCarGoodsActivity_txtClassPackWeight);
										holder.txtClassPackNum=(TextView) view.findViewById(R.id.carCallCarGoodsActivity_txtClassPackNum);
										
										view.setTag(holder);
									}else{
										holder=(ViewHolder) view.getTag();
									}
									
									// The casts hold because every value put into the row maps is
									// a String.
									holder.txtClassName.setText((String) adapter.getItem(pos).get("c_yjzlmc"));
									holder.txtClassPackWeight.setText((String) adapter.getItem(pos).get("n_zbzl"));
									holder.txtClassPackNum.setText((String) adapter.getItem(pos).get("n_zbsl"));
									return view;
								}
							};
							
						listGoods.setAdapter(adapter);	
						adapter.notifyDataSetChanged();
    				}
				} catch (JSONException e) {
					Toast.makeText(CarCallCarGoodsActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}	
			}else{
				Toast.makeText(CarCallCarGoodsActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
			}
			
			// Runs after success, after a server error and after a JSON parse failure, so the
			// loading dialog is dismissed in all three cases.
			removeDialog(99);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carcall_cargoods_activity);
		n_cldh=getIntent().getExtras().getString("n_cldh");
		reqData();
		((ImageButton) findViewById(R.id.carCallCarGoodsActivity_btnBack)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CarCallCarGoodsActivity.this.finish();
			}
		});
		
	}
	
	public void reqData(){
		new NetThread(null) {
			
			@Override
			public void run() {
				// Posted before the blocking service call so the loading dialog is up while the
				// call runs.
				mHandler.sendEmptyMessage(23);	
				Map<String,Object> rmap=app.mNetService.getCarGoods(n_cldh);
				
				Message msg=new Message();
				msg.what=24;
				Bundle data=new Bundle();
				// result must parse as an integer. msg and data go through String.valueOf, so a
				// missing data value becomes the text "null", which the JSONObject constructor
				// rejects and which ends in the parse-failure toast.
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
		// Any id other than 99 yields null.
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
