/*
 * Shows one count from getLostCarsCount and a button that opens Dqsb_detailsActivity with no
 * parameters. onCreate first puts a placeholder text in the count view and then starts reqData.
 * The background thread sends message 1 to show dialog 99 and message 2 with the result bundle. On
 * result 1 the handler replaces the placeholder with data; otherwise it toasts msg.
 */
package com.dradeno.postgps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.net.NetHandler;
import com.dradeno.postgps.net.NetThread;

import java.util.Map;

public class DqsbActivity extends BaseActivity {
	private NetHandler mHandler = new NetHandler(this) {
		public void call_comm(Message msg) {
			if (msg.what == 1) {
				showDialog(99);
			} else if (msg.what == 2) {
				// 接受结果
				Bundle b = msg.getData();
				int result = b.getInt("result");
				// On failure the count view keeps the placeholder set in onCreate, and only the
				// toast reports the error.
				if (result == 1) {
					((TextView) findViewById(R.id.carlostCount)).setText(b.getString("data"));
				} else {
					Toast.makeText(DqsbActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
				}
				removeDialog(99);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dqsb);
		((Button) findViewById(R.id.gotodetails)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null parameter map is passed, so the details screen gets no extras from here.
				startSwitchActivityForResult(DqsbActivity.this, Dqsb_detailsActivity.class, null, false, 0, 0);
			}
		});
		((TextView) findViewById(R.id.carlostCount)).setText("查询中");
		// Called after the placeholder is set, so the placeholder shows until the response
		// arrives.
		reqData();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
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
				rmap = app.mNetService.getLostCarsCount();
				Message msg = new Message();
				msg.what = 2;
				Bundle data = new Bundle();
				// result is parsed through toString as an int. msg and data go through
				// String.valueOf, so a null shows as "null" in the count view or the toast.
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();

	}
}
