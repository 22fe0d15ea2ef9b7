/*
 * Shows the mail carried by one vehicle: a total weight and count at the top and a per-type list
 * below. onCreate reads n_cldh and c_cph from the Intent extras and calls reqData. reqData fetches
 * from app.mNetService on a background thread and passes the outcome back through mHandler as a
 * Bundle. The handler shows progress dialog 99 when the request starts, fills the views from the
 * returned JSON when it ends, and removes the dialog on both success and server failure. Weights
 * from the server are divided by ten, using integer division, before display.
 */
package com.dradeno.postgps.activity2015;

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

public class YjmxActivity extends BaseActivity {

	/**
	 * 调度号码
	 */
	private String n_cldh;
	/**
	 * 车牌号
	 */
	private String c_cph;

    private AutoUpdateArrayAdapter adapter;
    private ListView listGoods;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_yjmx);
		
		Bundle b = getIntent().getExtras();
		
		n_cldh = b.getString("n_cldh");
		c_cph = b.getString("c_cph");
		
		TextView maintitle = (TextView) findViewById(R.id.maintitle);
		maintitle.setText(c_cph + " " + "邮件明细");
		
		reqData();
		
		((ImageButton) findViewById(R.id.carCallCarGoodsActivity_btnBack))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YjmxActivity.this.finish();
				}
			});
	}

	public void reqData() {
		new NetThread(null) {
			@Override
			public void run() {
				// Message 23 is posted before the blocking getCarGoods call. Message 24, carrying
				// the outcome, is posted only after that call returns.
				YjmxActivity.this.mHandler.sendEmptyMessage(23);
				Map<String, Object> rmap = YjmxActivity.this.app.mNetService.getCarGoods(n_cldh);
				Message msg = new Message();
				msg.what = 24;
				Bundle data = new Bundle();
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				// String.valueOf turns a null data entry into the text "null", which new
				// JSONObject later rejects. A missing payload therefore ends in the parse-failure
				// toast.
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				YjmxActivity.this.mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Assigned by a field initializer during construction, so it already exists when onCreate
	 * calls reqData, even though it is declared further down.
	 */
	private NetHandler mHandler = new NetHandler(YjmxActivity.this) {
		@Override
		public void call_CLIENT_GET_CARGOODS(Bundle b) {
			showDialog(99);
		}

		@Override
		public void back_CLIENT_GET_CARGOODS(Bundle b) {
			// Any result other than 1 skips parsing and shows the server's msg text instead.
			if (b.getInt("result") == 1) {
				try {
					JSONObject d = new JSONObject(String.valueOf(b.getString("data")));
					
					String zzl = PublicUtil.GetValidDataStr(d, "zzl", "");
					if(null != zzl && !zzl.equals("")) {
						// Integer division drops the remainder: "1234" becomes "123".
						zzl = Integer.valueOf(Integer.valueOf(zzl)/10).toString();
					} else {
						zzl = "";
					}
					((TextView)findViewById(R.id.carCallCarGoodsActivity_txtPackWeight)).setText(zzl);
					
					((TextView)findViewById(R.id.carCallCarGoodsActivity_txtPackNum))
						.setText(PublicUtil.GetValidDataStr(d, "zsl", ""));
					
					// Without a gl array the totals are still shown, but no list adapter is
					// created.
					if(d.has("gl")) {
						JSONArray l = d.getJSONArray("gl");
						List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
						for(int i=0; i<l.length(); i++) {
							JSONObject o = l.getJSONObject(i);
							Map<String, Object> m = new HashMap<String, Object>();
							
							m.put("c_yjzlbh", PublicUtil.GetValidDataStr(o, "c_yjzlbh",""));
							m.put("c_yjzlmc", PublicUtil.GetValidDataStr(o, "c_yjzlmc",""));
							String _zzl = PublicUtil.GetValidDataStr(o, "n_zbzl","");
							if(null != _zzl && !_zzl.equals("")) {
								_zzl = (Integer.valueOf(Integer.valueOf(_zzl)/10)).toString();
							} else {
								_zzl = "";
							}
							m.put("n_zbzl",_zzl);
							m.put("n_zbsl", PublicUtil.GetValidDataStr(o, "n_zbsl",""));
							
							data.add(m);
						}
						
						listGoods = (ListView) findViewById(R.id.carCallCarGoodsActivity_list);
						// A new adapter replaces any earlier one each time a successful result
						// arrives.
						adapter = new AutoUpdateArrayAdapter(YjmxActivity.this,
								data,"c_yjzlbh") {

							@Override
							public View getView(int position,
									View convertView, ViewGroup parent) {

								ViewHolder holder;
								// Rows are inflated only when the list has no view to recycle. The
								// three TextViews are cached in the tag, so recycled rows skip
								// findViewById.
								if (convertView == null) {
									holder = new ViewHolder();
									convertView = getLayoutInflater().inflate(R.layout.activity2015_yjmx_item,null);
									holder.txtClassName = (TextView) convertView.findViewById(R.id.carCallCarGoodsActivity_txtClassName);
									holder.txtClassPackWeight = (TextView) convertView.findViewById(R.id.carCallCarGoodsActivity_txtClassPackWeight);
									holder.txtClassPackNum = (TextView) convertView.findViewById(R.id.carCallCarGoodsActivity_txtClassPackNum);
									convertView.setTag(holder);
								} else {
									holder = (ViewHolder) convertView.getTag();
								}

								holder.txtClassName.setText((String) adapter
										.getItem(position).get("c_yjzlmc"));
								holder.txtClassPackWeight.setText((String) adapter
										.getItem(position).get("n_zbzl"));
								holder.txtClassPackNum.setText((String) adapter
										.getItem(position).get("n_zbsl"));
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
					}
						
				} catch (JSONException e) {
					Toast.makeText(YjmxActivity.this,
							getString(R.string.parseParamFailed), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(YjmxActivity.this,
						b.getString("msg"), Toast.LENGTH_LONG).show();
			}
			
			// Runs after both the success and the error branch, closing the dialog opened in
			// call_CLIENT_GET_CARGOODS.
			removeDialog(99);
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Id 99 reuses the inherited progressDialog with the loading text; any other id yields no
		// dialog.
		case 99:
			progressDialog.setMessage(getString(R.string.loading));
			return progressDialog;
		}
		return null;
	}
}
