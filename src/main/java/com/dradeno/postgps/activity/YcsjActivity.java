/*
 * Shows a pull-to-refresh list of abnormal-event alarms for the organisation code stored in
 * settings, kept in a list and adapter held on the shared app object. Creating the screen clears
 * the unread-alarm count, cancels notifications, builds the adapter and makes the first request.
 * reqData runs the network call on a background thread and posts message 91 before it and a 92
 * message carrying result, msg and data after it. The handler's CLIENT_GET_ABNORMALS callbacks
 * show dialog 99, then mark old rows, append the returned rows, sort by alarm id and redraw.
 */
package com.dradeno.postgps.activity;

import android.content.Context;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 报警数据列表
 */
public class YcsjActivity extends BaseActivity {

	private final String TAG = YcsjActivity.class.getSimpleName();
	private String n_jgdh = "";
	private TextView txtDataTime;
	private ScrollUpdateListView listAlarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ycsj);
		initView();

		// Opening this list counts as seeing the alarms, so the unread counter is zeroed and every
		// notification this app has posted is cancelled, not only alarm ones.
		app.noReadAlarmCount = 0;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	private void initView() {
		// The organisation code is used both as the request parameter and as n_jgdh when a row is
		// opened.
		n_jgdh = app.mDBService.getSettingData("n_jgdh");

		txtDataTime = (TextView) findViewById(R.id.ycsjActivity_txtDataTime);
		listAlarm = (ScrollUpdateListView) findViewById(R.id.ycsjActivity_list);

		// The adapter lives on the app object rather than in this activity, and onDestroy sets it
		// back to null.
		app.localAlarmAdapter = new AutoUpdateArrayAdapter(YcsjActivity.this, app.localAlarmData, "n_bjid") {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.activity_ycsj_list, null);

					holder.carNumber = (TextView) convertView.findViewById(R.id.jcsjActivity_txtCarNumber);
					holder.routeName = (TextView) convertView.findViewById(R.id.jcsjActivity_txtRouteName);
					holder.time = (TextView) convertView.findViewById(R.id.jcsjActivity_txtTime);
					holder.alarmStyle = (TextView) convertView.findViewById(R.id.jcsjActivity_txtAlarmStyle);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// n_new must be a numeric string or Integer.valueOf throws. 0 draws a read row and
				// 1 a new one. Any other value leaves whatever background the recycled view
				// already had.
				int dataStatus = Integer.valueOf((String) app.localAlarmAdapter.getItem(position).get("n_new"));
				switch (dataStatus) {
				case 0:
					convertView.setBackgroundResource(R.drawable.selector_list);
					break;
				case 1:
					convertView.setBackgroundResource(R.drawable.selector_list_new);
					break;
				default:
					break;
				}

				holder.carNumber.setText((String) app.localAlarmAdapter.getItem(position).get("c_cph"));

				// d_wzsj is a compact date-time string, and only its hour and minute are shown in
				// the row.
				String d_wzsj_format_hhmm = PublicUtil.GetDateForHH_MMFromYYYYMMDDHHMISSStr((String) app.localAlarmAdapter.getItem(position).get("d_wzsj"));
				holder.time.setText(d_wzsj_format_hhmm);

				holder.alarmStyle.setText((String) app.localAlarmAdapter.getItem(position).get("o_bjlx"));
				holder.routeName.setText((String) app.localAlarmAdapter.getItem(position).get("c_ylmc"));

				return convertView;
			}

			class ViewHolder {
				public TextView carNumber;
				public TextView routeName;
				public TextView time;
				public TextView alarmStyle;
			}
		};

		listAlarm.setAdapter(app.localAlarmAdapter);
		listAlarm.setonRefreshListener(new ScrollUpdateListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reqData();
			}
		});

		listAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The list position is one ahead of the adapter index, so tapping position 1 opens
				// alarm 0.
				Map<String, Object> m = app.localAlarmAdapter.getItem(position - 1);
				Map<String, String> param = new HashMap<String, String>();
				// String.valueOf turns a missing key into the text "null" rather than failing.
				param.put("n_cldh", String.valueOf(m.get("n_cldh")));
				param.put("c_cph", String.valueOf(m.get("c_cph")));
				param.put("n_jgdh", String.valueOf(n_jgdh));
				param.put("bj_c_bjms", String.valueOf(m.get("c_bjms")));
				param.put("bj_n_bjlx", String.valueOf(m.get("n_bjlx")));
				param.put("bj_o_bjlx", String.valueOf(m.get("o_bjlx")));
				param.put("bj_c_jd", String.valueOf(m.get("c_jd")));
				param.put("bj_c_wd", String.valueOf(m.get("c_wd")));
				// Alarm fields are sent with a bj_ prefix so the map screen can tell them apart
				// from the vehicle fields.
				startSwitchActivity(YcsjActivity.this, com.dradeno.postgps.activity2015.DtjkActivity.class, param, false, 0);
			}
		});

		// 初始加载数据
		reqData();
	}

	private void reqData() {
		new NetThread(null) {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(91);
				Map<String, Object> rmap = app.mNetService.getAbnormals(n_jgdh);
				Message msg = new Message();
				msg.what = 92;
				Bundle data = new Bundle();
				// result must be present and parse as an integer, otherwise the exception is
				// thrown on this background thread and message 92 is never sent.
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	// NetHandler调用
	private NetHandler mHandler = new NetHandler(YcsjActivity.this) {
		@Override
		public void call_CLIENT_GET_ABNORMALS(Bundle b) {
			showDialog(99);
		}

		@Override
		public void back_CLIENT_GET_ABNORMALS(Bundle b) {
			int result = b.getInt("result");
			if (result == 1) {
				try {
					JSONArray l = new JSONArray(String.valueOf(b.getString("data")));
					Log.d(TAG, "获取异常事件数据：" + l.length() + "条");

					// 将原数据标记为"已读"，之前收到消息的数据仍标记为新
					for (Map<String, Object> map : app.localAlarmData) {
						// Rows that were new after the previous refresh (n_new 1) drop to 0 here,
						// so a row is highlighted for one refresh only unless it came from a
						// message.
						if ("2".equals(map.get("n_new"))) {
							// 之前收到消息
							map.put("n_new", "1");
							continue;
						}

						map.put("n_new", "0");
					}

					// 创建新数据
					for (int i = 0; i < l.length(); i++) {
						JSONObject o = l.getJSONObject(i);
						Map<String, Object> m = new HashMap<String, Object>();

						m.put("n_cldh", PublicUtil.GetValidDataStr(o, "n_cldh", ""));
						m.put("c_cph", PublicUtil.GetValidDataStr(o, "c_cph", ""));
						m.put("d_wzsj", PublicUtil.GetValidDataStr(o, "d_wzsj", ""));
						// The server's alarmId and descrip are stored under the local names n_bjid
						// and c_bjms, which the adapter, the sort and the click handler read.
						m.put("n_bjid", PublicUtil.GetValidDataStr(o, "alarmId", ""));
						m.put("n_bjlx", PublicUtil.GetValidDataStr(o, "n_bjlx", ""));
						m.put("o_bjlx", PublicUtil.GetValidDataStr(o, "o_bjlx", ""));
						m.put("c_bjms", PublicUtil.GetValidDataStr(o, "descrip", ""));
						m.put("c_jd", PublicUtil.GetValidDataStr(o, "c_jd", ""));
						m.put("c_wd", PublicUtil.GetValidDataStr(o, "c_wd", ""));
						m.put("n_rwdh", PublicUtil.GetValidDataStr(o, "n_rwdh", ""));
						m.put("n_yldh", PublicUtil.GetValidDataStr(o, "n_yldh", ""));
						m.put("c_ylmc", PublicUtil.GetValidDataStr(o, "c_ylmc", ""));
						m.put("n_new", "1");

						// Returned rows are appended to the existing list without any check
						// against rows already in it.
						app.localAlarmData.add(m);
					}

					// 排序
					Collections.sort(app.localAlarmData, new Comparator<Map<String, Object>>() {
						@Override
						public int compare(Map<String, Object> o1, Map<String, Object> o2) {
							// Sorts descending by n_bjid as a number: a longer id is larger, so
							// "10" sorts above "9", and empty ids go last.
							String id1 = o1.get("n_bjid").toString(), id2 = o2.get("n_bjid").toString();
							return id1.length() != id2.length() ? id2.length() - id1.length() : id2.compareTo(id1);
						}
					});

					// The merged list is handed to the adapter before notifying, so the redraw
					// sees the appended rows.
					app.localAlarmAdapter.refreshDatas(app.localAlarmData);
					app.localAlarmAdapter.notifyDataSetChanged();

					txtDataTime.setText(YcsjActivity.this.getString(R.string.lastUpdateTime) + PublicUtil.GetDateForYYYY_MM_DD_HH_MI_SS(new Date()));

				} catch (JSONException e) {
					Toast.makeText(YcsjActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(YcsjActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
			}

			// This runs after success, failure and parse errors alike, so the refresh header and
			// dialog 99 are always closed.
			listAlarm.onRefreshComplete();
			removeDialog(99);
		}
	};

	@Override
	protected void onDestroy() {
		// From here until the screen is created again, app.localAlarmAdapter is null.
		app.localAlarmAdapter = null;
		super.onDestroy();
	}

}
