/*
 * Lists the vehicles for one status code, n_zt, taken from the launching intent. onCreate runs
 * initView before reqData. That order matters because initView reads n_zt, which reqData sends to
 * getCarListByStatus, and it creates the adapter that the handler later notifies. The background
 * thread posts message 1 to show dialog 99 and message 2 with the result bundle. On success the
 * handler turns each JSON array element into a row map in data. Tapping a row opens DtjkActivity
 * with that row's n_cldh, c_cph and n_sydwdh.
 */
package com.dradeno.postgps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * Lists the vehicles whose status matches n_zt. Tapping a row opens DtjkActivity for that
 * vehicle.
 */
public class Clzt_detailsActivity extends BaseActivity {
	/**
	 * The adapter is built over this same list, so rows added here appear after
	 * notifyDataSetChanged. Nothing in this class clears it, so each response adds to the rows
	 * already held.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ListView listview;
	private String n_zt;
	private AutoUpdateArrayAdapter adapter;
	private NetHandler mHandler = new NetHandler(this) {
		public void call_comm(Message msg) {
			if (msg.what == 1) {
				showDialog(99);
			} else if (msg.what == 2) {
				// 接受结果
				Bundle b = msg.getData();
				int result = b.getInt("result");
				if (result == 1) {
					try {
						// data arrives as a string. A missing value becomes the text "null", and
						// the JSONArray constructor rejects it with the JSONException caught
						// below.
						JSONArray l = new JSONArray(String.valueOf(b.getString("data")));
						for (int i = 0; i < l.length(); i++) {
							JSONObject o = l.getJSONObject(i);
							Map<String, Object> m = new HashMap<String, Object>();
							// Each field falls back to the given default when GetValidDataStr does
							// not return a value for it. Most defaults are "".
							m.put("n_cldh", PublicUtil.GetValidDataStr(o, "n_cldh", ""));
							m.put("c_cph", PublicUtil.GetValidDataStr(o, "c_cph", ""));
							m.put("n_sydwdh", PublicUtil.GetValidDataStr(o, "n_sydwdh", ""));
							m.put("c_sydwmc", PublicUtil.GetValidDataStr(o, "c_sydwmc", ""));
							m.put("d_wzsj", PublicUtil.GetValidDataStr(o, "d_wzsj", "00000000"));
							m.put("n_fdjzt", PublicUtil.GetValidDataStr(o, "n_fdjzt", ""));
							m.put("c_szwz", PublicUtil.GetValidDataStr(o, "c_szwz", ""));
							m.put("c_jd", PublicUtil.GetValidDataStr(o, "c_jd", ""));
							m.put("c_wd", PublicUtil.GetValidDataStr(o, "c_wd", ""));
							// The row key c_dqrwmc is filled from the response field c_ylmc. It is
							// the text the tv_dqrw column shows.
							m.put("c_dqrwmc", PublicUtil.GetValidDataStr(o, "c_ylmc", ""));
							m.put("n_dqrwdh", PublicUtil.GetValidDataStr(o, "n_dqrwdh", ""));
							m.put("n_dqyldh", PublicUtil.GetValidDataStr(o, "n_dqyldh", ""));
							data.add(m);
						}
						// This is called only after the whole array parses. A JSONException part
						// way through leaves the earlier rows in data, but this call is skipped.
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(Clzt_detailsActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
				}
				removeDialog(99);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clzt_list);
		initView();
		reqData();
	}

	private void initView() {
		// Requires the n_zt extra, which ClztActivity always sets to "1" through "4".
		n_zt = getIntent().getExtras().getString("n_zt");
		String title = "";
		// Each of the values "1" to "4" selects its own title. Any other value leaves the title
		// empty.
		if (n_zt.equals("1")) {
			title = "车辆状态-点火车辆";
		}
		if (n_zt.equals("2")) {
			title = "车辆状态-熄火车辆";
		}
		if (n_zt.equals("3")) {
			title = "车辆状态-局站内车辆";
		}
		if (n_zt.equals("4")) {
			title = "车辆状态-任务在途车辆";
		}
		((TextView) findViewById(R.id.tv_activity_title)).setText(title);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row map is the one built in the handler. n_sydwdh is passed on under the
				// name n_jgdh.
				Map<String, Object> m = adapter.getItem(position);
				Map<String, String> param = new HashMap<String, String>();
				param.put("n_cldh", String.valueOf(m.get("n_cldh")));
				param.put("c_cph", String.valueOf(m.get("c_cph")));
				param.put("n_jgdh", String.valueOf(m.get("n_sydwdh")));
				startSwitchActivity(Clzt_detailsActivity.this, com.dradeno.postgps.activity2015.DtjkActivity.class, param, false, 0);
			}
		});
		adapter = new AutoUpdateArrayAdapter(Clzt_detailsActivity.this, data, "n_zddh") {
			public class ViewHolder {
				public TextView tv_jg;
				public TextView tv_cph;
				public TextView tv_fdjzt;
				public TextView tv_dqrw;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// A recycled row view already carries its ViewHolder in its tag, so the layout is
				// inflated and its views are looked up only for new rows.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.activity_clzt_list_items, null);
					holder.tv_jg = (TextView) convertView.findViewById(R.id.tv_jg);
					holder.tv_cph = (TextView) convertView.findViewById(R.id.tv_cph);
					holder.tv_fdjzt = (TextView) convertView.findViewById(R.id.tv_fdjzt);
					holder.tv_dqrw = (TextView) convertView.findViewById(R.id.tv_dqrw);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (holder != null) {
					// The four columns show c_sydwmc, c_cph, n_fdjzt and c_dqrwmc from the row
					// map. All four are strings stored in the handler.
					holder.tv_jg.setText((String) adapter.getItem(position).get("c_sydwmc"));
					holder.tv_cph.setText((String) adapter.getItem(position).get("c_cph"));
					holder.tv_fdjzt.setText((String) adapter.getItem(position).get("n_fdjzt"));
					holder.tv_dqrw.setText((String) adapter.getItem(position).get("c_dqrwmc"));
				}
				return convertView;
			}
		};
		listview.setAdapter(adapter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 99, the loading dialog, is built here. It reuses the inherited progressDialog.
		// The handler's removeDialog(99) makes the next showDialog(99) call this method again.
		switch (id) {
		case 99:
			progressDialog.setMessage(getString(R.string.loading));
			return progressDialog;
		}
		return null;
	}

	public void reqData() {
		new NetThread(null) {
			public void run() {
				mHandler.sendEmptyMessage(1);
				Map<String, Object> rmap = null;
				// 在这里完成网络操作
				rmap = app.mNetService.getCarListByStatus(n_zt);
				Message msg = new Message();
				msg.what = 2;
				Bundle data = new Bundle();
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
