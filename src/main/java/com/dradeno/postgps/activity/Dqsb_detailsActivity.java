/*
 * Fetches a list of records from app.mNetService.getLostCarsDetails on a background NetThread and
 * shows them in a ListView. The worker posts what 1 to mHandler to open progress dialog 99. It
 * then posts what 2 with a Bundle holding result, msg and data. The handler parses the data JSON
 * array into one map per row, builds a fresh adapter and closes the dialog. A result other than 1
 * shows the server's msg as a toast instead.
 */
package com.dradeno.postgps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.R;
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

public class Dqsb_detailsActivity extends BaseActivity {
	private ListView listview;
	private AutoUpdateArrayAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dqsb_list);
		// The request starts on every creation, so an activity that is recreated, for example on
		// rotation, fetches the list again.
		reqData();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Id 99 matches showDialog(99) and removeDialog(99) in mHandler; the inherited
		// progressDialog is reused with only its message changed.
		case 99:
			progressDialog.setMessage(getString(R.string.loading));
			return progressDialog;
		}
		return null;
	}

	public void reqData() {

		new NetThread(null) {
			public void run() {
				// Sent before the network call so the progress dialog is already showing while
				// getLostCarsDetails blocks this thread.
				mHandler.sendEmptyMessage(1);
				Map<String, Object> rmap = app.mNetService
						.getLostCarsDetails();
				Message msg = new Message();
				msg.what = 2;
				Bundle data = new Bundle();
				data.putInt("result",
						Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				// String.valueOf turns a missing data entry into the text "null", which the
				// JSONArray constructor rejects, leading to the parse-failure toast.
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private NetHandler mHandler = new NetHandler(this) {
		public void call_comm(Message msg) {
			if (msg.what == 1) {
				showDialog(99);
			}
			if (msg.what == 2) {
				Bundle b = msg.getData();
				int result = b.getInt("result");
				if (result == 1) {
					try {
						JSONArray l = new JSONArray(String.valueOf(b.getString("data")));
						List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < l.length(); i++) {
							JSONObject o = l.getJSONObject(i);
							Map<String, Object> m = new HashMap<String, Object>();
							m.put("c_jgmc", PublicUtil.GetValidDataStr(o,"c_jgmc",""));
							m.put("c_sbxz", PublicUtil.GetValidDataStr(o,"c_sbxz",""));
							// Keeps the first eight characters of o_wzsj, and the eight-zero
							// default fits that cut. String.subSequence returns a String, so the
							// (String) cast in getView holds.
							m.put("o_wzsj", PublicUtil.GetValidDataStr(o,"o_wzsj","00000000").subSequence(0, 8));
							m.put("c_sbyy", PublicUtil.GetValidDataStr(o,"c_sbyy",""));
							m.put("c_cph", PublicUtil.GetValidDataStr(o,"c_cph",""));
							data.add(m);
						}
						// A new adapter replaces the previous one on each successful response, so
						// the list shows only the latest data.
						listview = (ListView) findViewById(R.id.listview);
						adapter = new AutoUpdateArrayAdapter(
								Dqsb_detailsActivity.this, data, "n_zddh") {

							public View getView(final int position,
									View convertView, ViewGroup parent) {
								ViewHolder holder = null;
								// Each row is inflated once and its five TextViews are cached in a
								// ViewHolder set as the view's tag. Recycled rows reuse them, so
								// later calls only rebind the text from the row's map.
								if (convertView == null) {
									holder = new ViewHolder();
									convertView = getLayoutInflater()
											.inflate(
													R.layout.activity_dqsb_list_items,
													null);
									holder.tv_jg = (TextView) convertView
											.findViewById(R.id.tv_jg);
									holder.tv_cph = (TextView) convertView
											.findViewById(R.id.tv_cph);
									holder.tv_wzsj = (TextView) convertView
											.findViewById(R.id.tv_wzsj);
									holder.tv_sbyy = (TextView) convertView
											.findViewById(R.id.tv_sbyy);
									holder.tv_sbxz = (TextView) convertView
											.findViewById(R.id.tv_sbxz);
									convertView.setTag(holder);
								} else {
									holder = (ViewHolder) convertView.getTag();
								}

								holder.tv_jg.setText((String) adapter
										.getItem(position).get("c_jgmc"));
								holder.tv_cph.setText((String) adapter
										.getItem(position).get("c_cph"));
								holder.tv_wzsj.setText((String) adapter
										.getItem(position).get("o_wzsj"));
								holder.tv_sbyy.setText((String) adapter
										.getItem(position).get("c_sbyy"));
								holder.tv_sbxz.setText((String) adapter
										.getItem(position).get("c_sbxz"));
								return convertView;
							}

							class ViewHolder {
								public TextView tv_jg, tv_cph, tv_wzsj,
										tv_sbyy, tv_sbxz;
							}
						};
						listview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(Dqsb_detailsActivity.this,
								getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(Dqsb_detailsActivity.this,
							b.getString("msg"), Toast.LENGTH_LONG).show();
				}
				// Reached after success, a parse failure and a server error alike, so dialog 99 is
				// closed whatever the outcome.
				removeDialog(99);
			}
		}
	};
}
