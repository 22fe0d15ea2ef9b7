/*
 * Lists the recorded events of one vehicle task and opens a map screen for a tapped event.
 * onCreate reads n_cldh, c_cph and n_rwdh from the intent extras, puts the plate in the title, and
 * calls reqData. reqData queries getCarTaskEvents(n_rwdh) on a NetThread and posts messages 23 and
 * 24 to mHandler. On result 1, mHandler parses the JSON array into rows, installs a new adapter
 * and click listener, and then dismisses progress dialog 99. Otherwise it shows the server's
 * message.
 */
package com.dradeno.postgps.activity2015;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class SjmxActivity extends BaseActivity {
	private ListView listGoods;
	private AutoUpdateArrayAdapter adapter;
	private String n_cldh;
	private String c_cph;
	/**
	 * Task code sent to getCarTaskEvents. c_cph is used for the title and is also passed to the
	 * map screen.
	 */
	private String n_rwdh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		n_cldh = bundle.getString("n_cldh");
		c_cph = bundle.getString("c_cph");
		n_rwdh = bundle.getString("n_rwdh");
		
		setContentView(R.layout.activity2015_sjmx);

		TextView maintitle = (TextView) findViewById(R.id.maintitle);
		maintitle.setText(c_cph + " " + "事件明细");

		reqData();
		
		// 返回
		final ImageButton goBack = (ImageButton) this.findViewById(R.id.carCallCarGoodsActivity_btnBack);
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				SjmxActivity.this.finish();
			}
		});
	}

	/** 通信的方法 */
	private NetHandler mHandler = new NetHandler(this) {
		// 请求信息
		@Override
		public void call_CLIENT_GET_CARGOODS(Bundle bundle) {
			showDialog(99);
		}

		// 返回数据，已解析
		@Override
		public void back_CLIENT_GET_CARGOODS(Bundle bundle) {
			int result = bundle.getInt("result");

			// Only result 1 is parsed, and the data string must be a JSON array of event objects.
			if (result == 1) {
				try {

					JSONArray array = new JSONArray(
							String.valueOf(bundle.getString("data")));
					// A new list, adapter and click listener are built on every successful reply.
					// Before the first one, the list has no adapter and taps do nothing.
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject item = array.getJSONObject(i);

						// Rows use short keys: a is the event type, b the time, c the description,
						// d the address text, and e and f the c_jd and c_wd values. "index" holds
						// the row position and is the key name given to the adapter.
						map.put("a", PublicUtil.GetValidDataStr(item, "o_sjlx", ""));
						map.put("b", PublicUtil.GetValidDataStr(item, "c_jlsj", ""));
						map.put("c", PublicUtil.GetValidDataStr(item, "c_xcms", ""));
						map.put("d", PublicUtil.GetValidDataStr(item, "c_dlwzms", ""));
						map.put("e", PublicUtil.GetValidDataStr(item, "c_jd", ""));
						map.put("f", PublicUtil.GetValidDataStr(item, "c_wd", ""));
						
						map.put("index", i);
						data.add(map);
					}

					listGoods = (ListView) findViewById(R.id.carCallCarGoodsActivity_list);
					adapter = new AutoUpdateArrayAdapter(SjmxActivity.this,
							data, "index") {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							ViewHolder holder = null;
							if (convertView == null) {
								holder = new ViewHolder();
								convertView = getLayoutInflater().inflate(
										R.layout.activity2015_sjmx_item, null);
								holder.txtClassName= (TextView) convertView.findViewById(R.id.carCallCarGoodsActivity_txtClassName);
								holder.txtClassPackWeight= (TextView) convertView.findViewById(R.id.carCallCarGoodsActivity_txtClassPackWeight);
								holder.txtClassPackNum= (TextView) convertView.findViewById(R.id.carCallCarGoodsActivity_txtClassPackNum);

								convertView.setTag(holder);
							} else {
								holder = (ViewHolder) convertView.getTag();
							}
							// Only a, b and c are displayed, in views reused from another layout's
							// ids. d, e and f are kept only for the click.
							holder.txtClassName.setText((String) adapter
									.getItem(position).get("a"));
							holder.txtClassPackWeight.setText((String) adapter
									.getItem(position).get("b"));
							holder.txtClassPackNum.setText((String) adapter
									.getItem(position).get("c"));

							return convertView;
						}

						class ViewHolder {
							public TextView txtClassName;
							public TextView txtClassPackWeight;
							public TextView txtClassPackNum;
						}
					};
					listGoods.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					
					listGoods.setOnItemClickListener(new AdapterView.OnItemClickListener(){						
						@Override
						public void onItemClick(AdapterView<?> arg0, 
												View arg1,
												int position,
												long arg3){						
							
							// The list has no offset, so position indexes the adapter directly.
							Map<String, Object> item = adapter.getItem(position);
							
							HashMap<String, String> param = new HashMap<String, String>();
							// The map screen receives every event field as a string, plus the
							// plate.
							param.put("c_jd", String.valueOf(item.get("e")));
							param.put("c_wd", String.valueOf(item.get("f")));
							param.put("c_cph", c_cph);
							param.put("c_sjlx", String.valueOf(item.get("a")));		
							param.put("c_sjsj", String.valueOf(item.get("b")));
							param.put("c_sjmx", String.valueOf(item.get("c")));
							param.put("c_sjdz", String.valueOf(item.get("d")));
							
							startSwitchActivity(
									SjmxActivity.this,
									SjmxMapActivity.class,
									param,
									false,
									0);							
							
						}
						
					});
					

				} catch (JSONException e) {
					// On a parse failure the previous adapter, if any, stays in place.
					Toast.makeText(SjmxActivity.this,
							getString(R.string.parseParamFailed),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(SjmxActivity.this, bundle.getString("msg"),
						Toast.LENGTH_LONG).show();

			}
			// Runs on both paths so the loading dialog is always dismissed.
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
				// Message 23 is posted before the blocking call, and message 24 carries result,
				// msg and data back to mHandler.
				mHandler.sendEmptyMessage(23);

				Map<String, Object> map = app.mNetService.getCarTaskEvents(n_rwdh);

				Message msg = new Message();
				msg.what = 24;
				Bundle bundle = new Bundle();
				bundle.putInt("result",
						Integer.valueOf(map.get("result").toString()));
				bundle.putString("msg", String.valueOf(map.get("msg")));
				bundle.putString("data", String.valueOf(map.get("data")));
				msg.setData(bundle);
				mHandler.sendMessage(msg);

			}
		}.start();

	}

	/** 对话框的方法 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Id 99 returns BaseActivity's progressDialog with the loading text set. Other ids get
		// null.
		switch (id) {

		case 99:
			progressDialog.setMessage(getString(R.string.loading));
			return progressDialog;
		}
		return null;
	}


}
