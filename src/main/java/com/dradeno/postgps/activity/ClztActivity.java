/*
 * Shows four vehicle-status counts fetched in the background when the screen is created. reqData
 * runs on a NetThread and sends mHandler message 1, which shows dialog 99. It then sends message 2
 * with a bundle of result, msg and data. On result 1 the handler parses data as a JSON object and
 * fills the four count views; otherwise it toasts msg. Each of the four buttons opens
 * Clzt_detailsActivity with n_zt set to "1" through "4".
 */
package com.dradeno.postgps.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.net.NetHandler;
import com.dradeno.postgps.net.NetThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClztActivity extends BaseActivity {
	/**
	 * This one map is shared by all four buttons. Each click overwrites n_zt before launching, so
	 * the map only ever holds that one key.
	 */
	Map<String, String> param = new HashMap<String, String>();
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
						// data reaches here through String.valueOf in reqData, so a missing value
						// arrives as the text "null". The constructor rejects that text and the
						// catch below handles it. A missing key throws from getString and leaves
						// the views set before it unchanged.
						JSONObject jo = new JSONObject(b.getString("data").toString());
						TextView tv_dhcl = (TextView) findViewById(R.id.carCount_dhcl);
						TextView tv_xhcl = (TextView) findViewById(R.id.carCount_xhcl);
						TextView tv_jznc = (TextView) findViewById(R.id.carCount_jznc);
						TextView tv_rwzt = (TextView) findViewById(R.id.carCount_rwzt);
						tv_dhcl.setText(jo.getString("dh"));
						tv_xhcl.setText(jo.getString("xh"));
						tv_jznc.setText(jo.getString("jzn"));
						tv_rwzt.setText(jo.getString("rwzt"));
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(ClztActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
				}
				// Runs after both the success and the failure branches, including after a caught
				// exception, so the loading dialog is always dismissed.
				removeDialog(99);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clzt);
		reqData();
		((Button) findViewById(R.id.gotodetails_dhcl)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				param.put("n_zt", "1");
				startSwitchActivityForResult(ClztActivity.this, Clzt_detailsActivity.class, param, false, 0, 0);
			}
		});

		((Button) findViewById(R.id.gotodetails_xhcl)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				param.put("n_zt", "2");
				startSwitchActivityForResult(ClztActivity.this, Clzt_detailsActivity.class, param, false, 0, 0);
			}
		});
		((Button) findViewById(R.id.gotodetails_jznc)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				param.put("n_zt", "3");
				startSwitchActivityForResult(ClztActivity.this, Clzt_detailsActivity.class, param, false, 0, 0);
			}
		});
		((Button) findViewById(R.id.gotodetails_rwzt)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				param.put("n_zt", "4");
				startSwitchActivityForResult(ClztActivity.this, Clzt_detailsActivity.class, param, false, 0, 0);
			}

		});
	}

	public void reqData() {
		new NetThread(null) {
			public void run() {
				// Sent before the network call so the dialog shows while the request runs.
				mHandler.sendEmptyMessage(1);
				Map<String, Object> rmap = null;
				// 在这里完成网络操作
				rmap = app.mNetService.getCarStatus();
				Message msg = new Message();
				msg.what = 2;
				Bundle data = new Bundle();
				// result is read through toString and parsed as an int. msg and data go through
				// String.valueOf, so a null becomes "null" rather than an absent extra.
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
