/*
 * Displays a list of event records kept in the app-wide list app.localAttentionData, fetches
 * increments from the network service when the screen opens and on each pull-to-refresh, and opens
 * YcsjMapActivity with a tapped record's fields. reqData runs the blocking request on a NetThread
 * and posts message 91 before the call and message 92 with the result bundle after it. The
 * handler's back_CLIENT_GET_ABNORMALS merges the returned items into the shared list, sorts it and
 * refreshes the adapter. The adapter is published on app while the activity lives and is cleared
 * in onDestroy.
 */
package com.dradeno.postgps.activity2015;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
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

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WdgzActivity extends BaseActivity {

	private final String TAG = WdgzActivity.class.getSimpleName();

	private TextView textview_wdgz_sxsj;
	private ScrollUpdateListView listview_wdgz_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_wdgz);

		initView();
		// Opening this screen counts every pending item as seen, so the unread counter is reset
		// and all of the app's notifications are cancelled, not only those about this list.
		app.noReadAttentionCount = 0;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		textview_wdgz_sxsj = (TextView) findViewById(R.id.textview_wdgz_sxsj);
		listview_wdgz_main = (ScrollUpdateListView) findViewById(R.id.listview_wdgz_main);

		// The adapter wraps the app-level list itself, so the merge in the handler changes what
		// this adapter shows.
		app.localAttentionAdapter = new AutoUpdateArrayAdapter(this, app.localAttentionData, "n_bjid") {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.list_item_wdgz, null);
					holder.textview_wdgz_sj = (TextView) convertView.findViewById(R.id.textview_wdgz_sj);
					holder.textview_wdgz_ylrw = (TextView) convertView.findViewById(R.id.textview_wdgz_ylrw);
					holder.textview_wdgz_cph = (TextView) convertView.findViewById(R.id.textview_wdgz_cph);
					holder.textview_wdgz_sjxq = (TextView) convertView.findViewById(R.id.textview_wdgz_sjxq);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// 根据数据状态情况设置背景
				int dataStatus = Integer.valueOf((String) app.localAttentionAdapter.getItem(position).get("n_new"));
				switch (dataStatus) {
				case 0:
					convertView.setBackgroundResource(R.drawable.selector_list);
					break;
				case 1:
					convertView.setBackgroundResource(R.drawable.selector_list_new);
					break;
				// Any other value leaves the background as it was, so a recycled row keeps
				// whichever background it had last.
				default:
					break;
				}
				String d_sj_format_hhmm = PublicUtil.GetDateForHH_MMFromYYYYMMDDHHMISSStr((String) app.localAttentionAdapter.getItem(position).get("c_fssj"));
				holder.textview_wdgz_sj.setText(d_sj_format_hhmm);
				holder.textview_wdgz_ylrw.setText((String) app.localAttentionAdapter.getItem(position).get("c_ylmc"));
				holder.textview_wdgz_cph.setText((String) app.localAttentionAdapter.getItem(position).get("c_cph"));
				holder.textview_wdgz_sjxq.setText((String) app.localAttentionAdapter.getItem(position).get("c_bjms"));

				return convertView;
			}

			class ViewHolder {
				public TextView textview_wdgz_sj;
				public TextView textview_wdgz_ylrw;
				public TextView textview_wdgz_cph;
				public TextView textview_wdgz_sjxq;
			}
		};

		listview_wdgz_main.setAdapter(app.localAttentionAdapter);
		listview_wdgz_main.setonRefreshListener(new ScrollUpdateListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reqData();
			}
		});
		listview_wdgz_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 单击查看详情
				Map<String, Object> m = app.localAttentionAdapter.getItem(position - 1);
				Map<String, String> param = new HashMap<String, String>();
				param.put("n_cldh", String.valueOf(m.get("n_cldh")));
				param.put("n_yldh", String.valueOf(m.get("n_yldh")));
				// A missing map key is sent as the text "null".
				param.put("n_lx", String.valueOf(m.get("n_lx")));
				param.put("c_lx", String.valueOf(m.get("c_lx")));
				param.put("c_cph", String.valueOf(m.get("c_cph")));
				param.put("n_jgdh", String.valueOf(m.get("n_jgdh")));
				param.put("c_ylmc", String.valueOf(m.get("c_ylmc")));
				param.put("c_jgmc", String.valueOf(m.get("c_jgmc")));
				param.put("c_dqwz", String.valueOf(m.get("c_dqwz")));
				param.put("c_jd", String.valueOf(m.get("c_jd")));
				param.put("c_wd", String.valueOf(m.get("c_wd")));
				// The parameter key is c_bjmx, but its value comes from the record's c_bjms field.
				param.put("c_bjmx", String.valueOf(m.get("c_bjms")));
				param.put("c_fssj", String.valueOf(m.get("c_fssj")));
				startSwitchActivity(WdgzActivity.this, YcsjMapActivity.class, param, false, 0);
			}
		});
		// The first load runs as soon as the views and listeners are set up, without waiting for a
		// pull gesture.
		reqData();
	}

	private void reqData() {
		new NetThread(null) {
			@Override
			public void run() {
				// Message 91 is sent before the blocking service call, and message 92 only after
				// the call returns.
				mHandler.sendEmptyMessage(91);
				Map<String, Object> rmap = app.mNetService.getIncrementMonitorTask();
				Message msg = new Message();
				msg.what = 92;
				Bundle data = new Bundle();
				// The result code must be present and numeric. A null data or msg value reaches
				// the Bundle as the text "null".
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private NetHandler mHandler = new NetHandler(this) {

		@Override
		public void call_CLIENT_GET_ABNORMALS(Bundle bundle) {
			showDialog(99);
		}

		@Override
		public void back_CLIENT_GET_ABNORMALS(Bundle bundle) {
			int result = bundle.getInt("result");
			if (result == 1) {
				try {
					// Only a result of 1 is parsed. Any other code shows the server's msg text
					// instead.
					JSONArray list = new JSONArray(String.valueOf(bundle.getString("data")));
					Log.d(TAG, "获取我的关注事件数据：" + list.length() + "条");
					// 更新之前，状态为2的数据保留为新数据，其余标记为已读
					for (Map<String, Object> map : app.localAttentionData) {
						if ("2".equals(map.get("n_new"))) {
							map.put("n_new", "1");
						} else {
							map.put("n_new", "0");
						}
					}

					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						Map<String, Object> m = new HashMap<String, Object>();
						// The time is reformatted before it is stored, and the sort and the row
						// view both work on this stored text.
						m.put("c_fssj", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(item, "c_fssj", "")));
						m.put("c_cph", PublicUtil.GetValidDataStr(item, "c_cph", ""));
						m.put("n_cldh", PublicUtil.GetValidDataStr(item, "n_cldh", ""));
						m.put("c_ylmc", PublicUtil.GetValidDataStr(item, "c_ylmc", ""));
						m.put("n_yldh", PublicUtil.GetValidDataStr(item, "n_yldh", ""));
						m.put("n_jgdh", PublicUtil.GetValidDataStr(item, "n_jgdh", ""));
						m.put("c_jgmc", PublicUtil.GetValidDataStr(item, "c_jgmc", ""));
						// n_lx and c_lx both take the same n_sjlx value.
						m.put("n_lx", PublicUtil.GetValidDataStr(item, "n_sjlx", ""));
						m.put("c_lx", PublicUtil.GetValidDataStr(item, "n_sjlx", ""));
						m.put("c_bjms", PublicUtil.GetValidDataStr(item, "c_sjms", ""));
						m.put("c_jd", PublicUtil.GetValidDataStr(item, "c_jd", ""));
						m.put("c_wd", PublicUtil.GetValidDataStr(item, "c_wd", ""));
						m.put("c_dqwz", PublicUtil.GetValidDataStr(item, "c_sjwz", ""));
						m.put("n_new", "1"); // 从接口返回的数据，统一为新数据
						// Items are appended without checking for rows already in the list.
						app.localAttentionData.add(m);
					}
					// 按发生时间倒序排序
					Collections.sort(app.localAttentionData, new Comparator<Map<String, Object>>() {
						@Override
						public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
							// Comparing rhs to lhs gives descending order by plain string
							// comparison. For example, "b" sorts before "a", so the order follows
							// time only when the stored text has a fixed width.
							return rhs.get("c_fssj").toString().compareTo(lhs.get("c_fssj").toString());
						}
					});

					// The adapter receives the same list it already wraps, and
					// notifyDataSetChanged then redraws the rows.
					app.localAttentionAdapter.refreshDatas(app.localAttentionData);
					app.localAttentionAdapter.notifyDataSetChanged();

					textview_wdgz_sxsj.setText(getString(R.string.lastUpdateTime) + PublicUtil.GetDateForYYYY_MM_DD_HH_MI_SS(new Date()));
				} catch (JSONException e) {
					Toast.makeText(WdgzActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(WdgzActivity.this, bundle.getString("msg"), Toast.LENGTH_LONG).show();
			}
			// This runs after both the success and the error branch, so the pull header is always
			// reset and the progress dialog is always removed.
			listview_wdgz_main.onRefreshComplete();
			removeDialog(99);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 99:
			// Id 99 reuses the progressDialog instance and sets its loading text. Any other id
			// returns null.
			progressDialog.setMessage(getApplicationContext().getString(R.string.loading));
			return progressDialog;
		default:
			break;
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		// 释放资源
		app.localAttentionAdapter = null;
		super.onDestroy();
	}
}
