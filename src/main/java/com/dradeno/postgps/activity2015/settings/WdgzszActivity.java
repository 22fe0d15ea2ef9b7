/*
 * Shows the user's monitored tasks fetched from the server, lets rows be deleted locally, and
 * sends all deletions in one save. fillDataIntoListView and buttonSaveAll run their network calls
 * on NetThread workers. Each worker posts one message code before its call (111 or 115) and one
 * after it (112 or 116) to mHandler. The CALL_ and BACK_ callbacks of mHandler show or remove the
 * progress dialog and apply the results. list_map backs the adapter, and list_deleted holds ids
 * removed since the last successful save.
 */
package com.dradeno.postgps.activity2015.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.R;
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

public class WdgzszActivity extends BaseActivity{
	private final String TAG = WdgzszActivity.class.getSimpleName();
	private BaseAdapter adapter;
	/**
	 * Each row map holds the task fields parsed in BACK_CLIENT_GET_MONITORTASKS; its c_cph key is
	 * filled from the JSON field c_clmc.
	 */
	private List<Map<String, Object>> list_map = new ArrayList<Map<String, Object>>();
	/**
	 * The n_yldh values of deleted rows, waiting to be sent by buttonSaveAll; cleared only when
	 * the cancel reply reports success.
	 */
	private List<String> list_deleted = new ArrayList<String>();
	private ListView listview_wdgzsz_main;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_wdgzsz);
		initView();
	}
	
	private void initView(){
		listview_wdgzsz_main = (ListView)findViewById(R.id.listview_wdgzsz_main);
		
		Button button_wdgzsz_clearall = (Button)findViewById(R.id.button_wdgzsz_clearall);
		button_wdgzsz_clearall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClearAll(v);
			}
		});
		
		Button button_wdgzsz_sava = (Button)findViewById(R.id.button_wdgzsz_sava);
		button_wdgzsz_sava.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSaveAll(v);
			}
		});
		
		adapter = new BaseAdapter(){

			@Override
			public int getCount() {
				return list_map.size();
			}

			@Override
			public Object getItem(int position) {
				return list_map.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				ViewHolder holder;
				// Rows are recycled: a row is inflated only when convertView is null, and
				// otherwise its stored holder is reused.
				if(convertView == null){
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.list_item_wdgzsz, null);
					holder.textview_wdgzsz_ylrw = (TextView) convertView.findViewById(R.id.textview_wdgzsz_ylrw);
					holder.textview_wdgzsz_cph = (TextView) convertView.findViewById(R.id.textview_wdgzsz_cph);
					holder.button_wdgzsz_delete = (Button) convertView.findViewById(R.id.button_wdgzsz_delete);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				
				holder.textview_wdgzsz_ylrw.setText((String) ((Map)getItem(position)).get("c_ylmc"));
				holder.textview_wdgzsz_cph.setText((String) ((Map)getItem(position)).get("c_cph"));
				// The listener is set again on every bind so a recycled button deletes the row it
				// now shows, not the one it was first built for.
				holder.button_wdgzsz_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonDeleteSelected(v, position);
					}
				});
				
				return convertView;
			}
			
			class ViewHolder{
				public TextView textview_wdgzsz_ylrw;
				public TextView textview_wdgzsz_cph;
				public Button button_wdgzsz_delete;
			}
		};
		listview_wdgzsz_main.setAdapter(adapter);
		
		listview_wdgzsz_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
		// Starts the fetch as soon as the views and the adapter are in place.
		fillDataIntoListView();
	}
	
	private void fillDataIntoListView(){
		new NetThread(null){

			@Override
			public void run() {
				// Posted before the blocking call so the loading dialog is up while the fetch
				// runs.
				mHandler.sendEmptyMessage(111);
				Map<String, Object> rmap = app.mNetService.getMonitorTasks();
				Message msg = new Message();
				msg.what = 112;
                Bundle data = new Bundle();
                // result must be present and numeric text, or the worker throws before any reply
                // is posted; msg and data go through String.valueOf, so a missing value becomes
                // the text "null".
                data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
                data.putString("msg", String.valueOf(rmap.get("msg")));
                data.putString("data", String.valueOf(rmap.get("data")));
                msg.setData(data);
                mHandler.sendMessage(msg);
			}
		}.start();
	}

	private NetHandler mHandler = new NetHandler(this){
		@Override
		public void CALL_CLIENT_GET_MONITORTASKS(Bundle b){
			showDialog(111);
		}
		
		@Override
		public void BACK_CLIENT_GET_MONITORTASKS(Bundle b) {
			int result = b.getInt("result");
			// Only result 1 counts as success; any other value shows the server's msg.
			if (result == 1) {
				try {
					// data must be a JSON array; each object becomes one row map, and
					// GetValidDataStr is given "" as its fallback argument.
					JSONArray l = new JSONArray(String.valueOf(b.getString("data")));
					Log.d(TAG, "获取我的关注事件数据："+l.length()+"条");
					for (int i = 0; i < l.length(); i++) {
						JSONObject o = l.getJSONObject(i);
						Map<String, Object> m = new HashMap<String, Object>();
						m.put("n_rwdh", PublicUtil.GetValidDataStr(o, "n_rwdh", ""));
						m.put("n_jgdh", PublicUtil.GetValidDataStr(o, "n_jgdh", ""));
						m.put("c_jgmc", PublicUtil.GetValidDataStr(o, "c_jgmc", ""));
						m.put("n_yldh", PublicUtil.GetValidDataStr(o, "n_yldh", ""));
						m.put("c_ylmc", PublicUtil.GetValidDataStr(o, "c_ylmc", ""));
						m.put("n_cldh", PublicUtil.GetValidDataStr(o, "n_cldh", ""));
						m.put("c_cph", PublicUtil.GetValidDataStr(o, "c_clmc", ""));
						m.put("c_rwzt", PublicUtil.GetValidDataStr(o, "c_rwzt", ""));
						list_map.add(m);
					}
					// onDestroy sets adapter to null, so a reply after leaving updates no list.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					Toast.makeText(WdgzszActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(WdgzszActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
			}
			// Runs on every path, including a parse failure, so the loading dialog never stays
			// open.
			removeDialog(111);
		}
		
		@Override
		public void CALL_CLIENT_CANCELMONITORTASK(Bundle b){
			showDialog(115);
		}
		
		@Override
		public void BACK_CLIENT_CANCELMONITORTASK(Bundle b) {
			int result = b.getInt("result");
			if (result == 1) {
				try {
					Log.d(TAG, b.getString("msg"));
					// Sent, so a later save does not send these again.
					list_deleted.clear();
					Toast.makeText(getApplicationContext(), "保存完成！", Toast.LENGTH_SHORT)
					.show();
				} catch (Exception e) {
					Toast.makeText(WdgzszActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(WdgzszActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
			}
			removeDialog(115);
		}
	};
	
	/**
	 * Moves the n_yldh of every row into list_deleted before clearing; nothing reaches the server
	 * until save.
	 */
	private void buttonClearAll(View v){
		for(Map<String, Object> map:list_map){
			String n_rwdh = (String)map.get("n_yldh");
			list_deleted.add(n_rwdh);
		}
		list_map.clear();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Records the row's n_yldh before removing it, because removal shifts later positions down.
	 */
	private void buttonDeleteSelected(View v, int position){
		String n_rwdh = (String)list_map.get(position).get("n_yldh");
		list_deleted.add(n_rwdh);
		list_map.remove(position);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing when no deletions are pending; otherwise it joins the ids with commas, so
	 * ["7","9"] becomes "7,9".
	 */
	private void buttonSaveAll(View mView){
		new NetThread(null){
			@Override
			public void run() {
				if(list_deleted.size() > 0){
					mHandler.sendEmptyMessage(115);
					String rwdhStr = "";
					for(String n_rwdh:list_deleted){
						rwdhStr += (n_rwdh+",");
					}
					// Each id adds at least a comma, so the string is never empty here; this
					// strips the trailing comma.
					if(rwdhStr.length() > 0){
						rwdhStr = rwdhStr.substring(0, rwdhStr.length()-1);
					}
					Map<String, Object> rmap = app.mNetService.cancelMonitorTask(rwdhStr);
					Message msg = new Message();
					msg.what = 116;
					Bundle data = new Bundle();
					data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
					data.putString("msg", String.valueOf(rmap.get("msg")));
					data.putString("data", String.valueOf(rmap.get("data")));
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Both ids reuse the same progressDialog and only change its message; any other id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 111:
			progressDialog.setMessage(getApplicationContext().getString(R.string.loading));
			return progressDialog;
		case 115:
			progressDialog.setMessage("我的关注设置保存中...");
			return progressDialog;
		}
		return null;
	}
	
	@Override
	protected void onDestroy() {
		adapter = null;
		super.onDestroy();
	}
}
