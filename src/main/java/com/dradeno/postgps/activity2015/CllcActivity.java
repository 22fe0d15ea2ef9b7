/*
 * Lists today's mileage for each vehicle in a pull-to-refresh list, and shows the all-vehicle
 * total in the cllctop text above it. reqData calls two network services on a background thread
 * and posts 199, then 200 with the per-car list in data and the total in sum. call_comm shows
 * dialog 99 on 199. On 200 it rebuilds the data list that the adapter draws. Tapping a row opens
 * DtjkActivity with that vehicle's fields.
 */
package com.dradeno.postgps.activity2015;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.custom.adapter.AutoUpdateArrayAdapter;
import com.dradeno.postgps.custom.view.ScrollUpdateListView;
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

public class CllcActivity extends BaseActivity {
	private ScrollUpdateListView listview;
	private AutoUpdateArrayAdapter adapter;

	/**
	 * Backing list for the adapter. The handler refills it on each response.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	public String cllctextinfoStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_cllc);
		initView();
		reqData();
	}

	private void initView() {

		listview = (ScrollUpdateListView) findViewById(R.id.cllclistview);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The list position is one ahead of the adapter index, so position 1 maps to row
				// 0.
				Map<String, Object> m = adapter.getItem(position - 1);

				Map<String, String> param = new HashMap<String, String>();
				param.put("n_cldh", String.valueOf(m.get("n_cldh")));
				param.put("c_cph", String.valueOf(m.get("c_cph")));
				// The vehicle's n_sydwdh is passed as n_jgdh, the key DtjkActivity is given for
				// the organisation.
				param.put("n_jgdh", String.valueOf(m.get("n_sydwdh")));
				param.put("n_sx", String.valueOf(m.get("n_sx")));
				param.put("c_ylmc", String.valueOf(m.get("c_ylmc")));
				param.put("c_jgmc", String.valueOf(m.get("c_jgmc")));
				param.put("n_jrzlc", String.valueOf(m.get("n_jrzlc")));

				startSwitchActivity(CllcActivity.this, DtjkActivity.class, param, false, 0);
			}

		});

		adapter = new AutoUpdateArrayAdapter(CllcActivity.this, data, "n_zddh") {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.activity2015_cllc_list, null);

					holder.orderNumber = (TextView) convertView.findViewById(R.id.cllcActivity_txtOrderNumber);
					holder.roadName = (TextView) convertView.findViewById(R.id.cllcActivity_txtRoadName);

					holder.carNumber = (TextView) convertView.findViewById(R.id.cllcActivity_txtCarNumber);
					holder.organName = (TextView) convertView.findViewById(R.id.cllcActivity_txtOrganName);
					holder.todayLC = (TextView) convertView.findViewById(R.id.cllcActivity_txtToadyLC);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				if (holder != null) {
					// n_sx is stored as an Integer (i + 1), so it is converted with toString
					// rather than cast to String.
					holder.orderNumber.setText(adapter.getItem(position).get("n_sx").toString());
					holder.roadName.setText((String) adapter.getItem(position).get("c_ylmc"));

					holder.carNumber.setText((String) adapter.getItem(position).get("c_cph"));
					holder.organName.setText((String) adapter.getItem(position).get("c_jgmc"));
					holder.todayLC.setText((String) adapter.getItem(position).get("n_jrzlc") + "km");

					// Every row carries the same sum, so each drawn row rewrites the same header
					// text. With an empty list no row is drawn and the header keeps its previous
					// text.
					String sum = (String) adapter.getItem(position).get("sum");
					String text = "今日已行驶里程：" + sum + "km";

					((TextView) findViewById(R.id.cllctop)).setText(text);
				}

				return convertView;
			}

			class ViewHolder {
				public TextView orderNumber;
				public TextView roadName;

				public TextView carNumber;
				public TextView organName;
				public TextView todayLC;
			}

		};

		listview.setAdapter(adapter);
		listview.setonRefreshListener(new ScrollUpdateListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reqData();
			}
		});
	}

	// 请求车辆今日里程数据
	private NetHandler mHandler = new NetHandler(CllcActivity.this) {

		@Override
		public void call_comm(Message msg) {
			// 199 arrives before the network calls and 200 after them.
			if (msg.what == 199) {
				showDialog(99);
			}
			if (msg.what == 200) {
				Bundle b = msg.getData();
				int result = b.getInt("result");

				if (result == 1) {
					try {

						JSONArray l = new JSONArray(String.valueOf(b.getString("data")));

						// A missing sum becomes the text "null" and is shown in the header as
						// such.
						String s = String.valueOf(b.get("sum"));

						// The list is cleared and refilled on each response, so row numbers
						// restart at 1 in the server's order.
						data.clear();
						for (int i = 0; i < l.length(); i++) {
							JSONObject o = l.getJSONObject(i);
							Map<String, Object> m = new HashMap<String, Object>();

							m.put("n_sx", i + 1);
							// A missing route name shows as "--", while the other missing fields
							// show as empty text.
							m.put("c_ylmc", PublicUtil.GetValidDataStr(o, "c_ylmc", "--"));
							m.put("c_cph", PublicUtil.GetValidDataStr(o, "c_cph", ""));
							m.put("n_cldh", PublicUtil.GetValidDataStr(o, "n_cldh", ""));
							m.put("c_jgmc", PublicUtil.GetValidDataStr(o, "c_jgmc", ""));
							m.put("n_sydwdh", PublicUtil.GetValidDataStr(o, "n_sydwdh", ""));
							m.put("n_jrzlc", PublicUtil.GetValidDataStr(o, "n_jrzlc", ""));
							m.put("sum", s);

							data.add(m);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						// If parsing fails part-way, data is already cleared and partly refilled,
						// but the adapter is not notified.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(CllcActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
				}

				// Reached on both the success and the error branch, so the refresh header and
				// dialog 99 close either way.
				listview.onRefreshComplete();
				removeDialog(99);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 99:
			// Id 99 reuses the progressDialog field with the loading message; any other id yields
			// no dialog.
			progressDialog.setMessage(getString(R.string.loading));
			return progressDialog;
		default:
			return null;
		}
	}

	public void reqData() {

		new NetThread(null) {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(199);
				// The two calls run one after the other. result and msg come only from the per-car
				// call, and sum takes the total call's data whatever that call's result was.
				Map<String, Object> rmap = app.mNetService.getTodayCarMileages();
				Map<String, Object> rmap1 = app.mNetService.getTodayAllMileage();
				Message msg = new Message();
				msg.what = 200;
				Bundle data = new Bundle();
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				data.putString("sum", String.valueOf(rmap1.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

}
