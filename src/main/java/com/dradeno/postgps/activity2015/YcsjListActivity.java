/*
 * Shows a list of alarm-event rows fetched from app.mNetService.getToDayAlarms. The n_lx intent
 * extra picks which header and row columns are visible, and n_gx, chosen with the radio group, is
 * the second query argument. onCreate sets up the views and adapter and starts the first fetch.
 * fillDataIntoListView runs the request on a NetThread and posts the result Bundle to mHandler.
 * back_DATA_DISPOSE turns the JSON array into maps in list_map, refreshes the adapter and writes
 * the summary line. Tapping a row of type 3 or 4 opens YcsjMapActivity with that row's fields.
 */
package com.dradeno.postgps.activity2015;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.custom.view.HoldRadioGroup;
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
 * 异常事件列表页
 */
public class YcsjListActivity extends BaseActivity {
	private final String TAG = YcsjListActivity.class.getSimpleName();
	private TextView textview_ycsj_list_stat;
	private ListView listview_ycsj_list_main;
	private HoldRadioGroup lineRadioGroup;
	private BaseAdapter listAdapter;
	/**
	 * One map per result row, keyed by the c_* and n_* names built in back_DATA_DISPOSE. The
	 * adapter and the click listener both index it by list position, so each refill must replace
	 * it in place rather than swap in a new list.
	 */
	private List<Map<String, Object>> list_map = new ArrayList<Map<String, Object>>();
	/**
	 * Set once in initView from the intent. It decides the header columns, the row columns and
	 * colours, the summary format and the c_bjms parsing.
	 */
	String n_lx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_ycsj_list);
		// initView must run first: it assigns listAdapter and textview_ycsj_list_stat, which
		// back_DATA_DISPOSE uses, and it issues the first request with n_gx at its initial "0".
		initView();
		init();
	}

	private void initView() {
		String c_lx = getIntent().getStringExtra("c_lx");
		n_lx = getIntent().getStringExtra("n_lx");
		// Each branch reveals the header columns for its type, and getView reveals the matching
		// row columns, so the two chains must be changed together. Any other n_lx value leaves the
		// layout's default visibility.
		if ("1".equals(n_lx)) {
			((TextView) findViewById(R.id.ycsj_titleYlm)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleJhdd)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleSjdd)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleYjdd)).setVisibility(View.VISIBLE);
		} else if ("2".equals(n_lx)) {
			((TextView) findViewById(R.id.ycsj_titleCp)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleYlm)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleJhk)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleSjj)).setVisibility(View.VISIBLE);
		} else if ("3".equals(n_lx)) {
			((TextView) findViewById(R.id.ycsj_titleCp)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleYlm)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleFssj)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleFswz)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleDssd)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleJg)).setVisibility(View.GONE);
		} else if ("4".equals(n_lx)) {
			((TextView) findViewById(R.id.ycsj_titleCp)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleYlm)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titlePlms)).setVisibility(View.VISIBLE);
		} else if ("5".equals(n_lx)) {
			((TextView) findViewById(R.id.ycsj_titleCp)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ycsj_titleYlm)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.aa11)).setVisibility(View.INVISIBLE);
			// For type 5 the aa11 row is set INVISIBLE, which keeps its space, and hs1 is given
			// WRAP_CONTENT by MATCH_PARENT params with a top margin of 3*30 = 90 pixels.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 3*30, 0, 0);
			((HorizontalScrollView)findViewById(R.id.hs1)).setLayoutParams(lp);
			((TextView) findViewById(R.id.ycsj_titleDqwz)).setText("失步前位置");
		}
		((TextView) findViewById(R.id.textview_ycsj_title)).setText("异常事件("+c_lx+")");

		textview_ycsj_list_stat = (TextView)findViewById(R.id.textview_ycsj_list_stat);
		listview_ycsj_list_main = (ListView)findViewById(R.id.listview_ycsj_list_main);
		lineRadioGroup = (HoldRadioGroup)findViewById(R.id.ycsjListActivity_radioGroup);
		lineRadioGroup.setOutsideOnCheckedChangeListener(oChkChangelistener);

		// The adapter reads list_map directly, so a call to notifyDataSetChanged after list_map
		// changes is enough to redraw.
		listAdapter = new BaseAdapter() {
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public Object getItem(int position) {
				return list_map.get(position);
			}
			@Override
			public int getCount() {
				return list_map.size();
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Standard view-holder reuse: the row layout is inflated only when no recycled
				// view is offered, and its 14 TextViews are cached in the view's tag.
				ViewHolder holder;
				if(convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.list_item_ycsj, null);
					holder.cph = (TextView) convertView.findViewById(R.id.textview_ycsj_cp);
					holder.ylmc = (TextView)convertView.findViewById(R.id.textview_ycsj_ylm);
					holder.jhk = (TextView)convertView.findViewById(R.id.textview_ycsj_jhk);
					holder.sjk = (TextView)convertView.findViewById(R.id.textview_ycsj_sjk);
					holder.jhdd = (TextView)convertView.findViewById(R.id.textview_ycsj_jhd);
					holder.sjdd = (TextView)convertView.findViewById(R.id.textview_ycsj_sjd);
					holder.yjdd = (TextView)convertView.findViewById(R.id.textview_ycsj_yjzd);
					holder.rwzt = (TextView)convertView.findViewById(R.id.textview_ycsj_rwzt);
					holder.fssj = (TextView)convertView.findViewById(R.id.textview_ycsj_fssj);
					holder.fswz = (TextView)convertView.findViewById(R.id.textview_ycsj_fswz);
					holder.dssd = (TextView)convertView.findViewById(R.id.textview_ycsj_dssd);
					holder.plms = (TextView)convertView.findViewById(R.id.textview_ycsj_plms);
					holder.dqwz = (TextView)convertView.findViewById(R.id.textview_ycsj_dqwz);
					holder.jg = (TextView)convertView.findViewById(R.id.textview_ycsj_jg);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Every column is filled whatever the type, and only visibility differs. Keys
				// absent from a row map, such as c_fswz and c_dssd outside type 3, yield null
				// text.
				holder.cph.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_cph"));
				holder.ylmc.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_ylmc"));
				holder.jhk.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_jhk"));
				holder.sjk.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_sjk"));
				holder.jhdd.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_jhd"));
				holder.sjdd.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_sjd"));
				holder.yjdd.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_yjzd"));
				holder.rwzt.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_rwzt"));
				holder.fssj.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_bjsj"));
				holder.fswz.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_fswz"));
				holder.dssd.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_dssd"));
				holder.plms.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_bjmx"));
				holder.dqwz.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_dqwz"));
				holder.jg.setText((String)((Map<String, Object>)listAdapter.getItem(position)).get("c_jgmc"));

				// Visibility is only ever set, never reset. Because n_lx does not change after
				// initView, every row gets the same set, so recycled views already match.
				if("1".equals(n_lx)) {
					holder.ylmc.setVisibility(View.VISIBLE);
					holder.jhdd.setVisibility(View.VISIBLE);
					holder.sjdd.setVisibility(View.VISIBLE);
					holder.yjdd.setVisibility(View.VISIBLE);

					// Rows with "--" as the actual arrival text get the forecast_early colour, and
					// all others get forecast_late. The colour is applied to six columns,
					// including dqwz and jg.
					int mColor = getResources().getColor(R.color.black);
					if(holder.sjdd.getText().equals("--")) { //实际到达时间为空
						mColor = getResources().getColor(R.color.forecast_early);
					} else {
						mColor = getResources().getColor(R.color.forecast_late);
					}
					holder.ylmc.setTextColor(mColor);
					holder.jhdd.setTextColor(mColor);
					holder.sjdd.setTextColor(mColor);
					holder.yjdd.setTextColor(mColor);
					holder.dqwz.setTextColor(mColor);
					holder.jg.setTextColor(mColor);

				} else if("2".equals(n_lx)) {
					holder.cph.setVisibility(View.VISIBLE);
					holder.ylmc.setVisibility(View.VISIBLE);
					holder.jhk.setVisibility(View.VISIBLE);
					holder.sjk.setVisibility(View.VISIBLE);
				} else if("3".equals(n_lx)) {
					holder.cph.setVisibility(View.VISIBLE);
					holder.ylmc.setVisibility(View.VISIBLE);
					holder.fssj.setVisibility(View.VISIBLE);
					holder.fswz.setVisibility(View.VISIBLE);
					holder.dssd.setVisibility(View.VISIBLE);
					holder.jg.setVisibility(View.GONE);
				} else if("4".equals(n_lx)) {
					holder.cph.setVisibility(View.VISIBLE);
					holder.ylmc.setVisibility(View.VISIBLE);
					holder.plms.setVisibility(View.VISIBLE);
				} else if("5".equals(n_lx)) {
					holder.cph.setVisibility(View.VISIBLE);
					holder.ylmc.setVisibility(View.VISIBLE);
				}
				return convertView;
			}

			class ViewHolder {
				public TextView cph;
				public TextView ylmc;
				public TextView jhdd;
				public TextView sjdd;
				public TextView yjdd;
				public TextView jhk;
				public TextView sjk;
				public TextView rwzt;
				public TextView fssj;
				public TextView fswz;
				public TextView dssd;
				public TextView plms;
				public TextView dqwz;
				public TextView jg;
			}
		};
		listview_ycsj_list_main.setAdapter(listAdapter);
		listview_ycsj_list_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// n_lx is read from the intent again here rather than taken from the field. Only
				// types 3 and 4 open the map, and every other type gets the toast.
				String n_lx = getIntent().getStringExtra("n_lx");
				if(n_lx.equals("3")||n_lx.equals("4")) {
					Map<String,Object> m = list_map.get(position);
					Map<String,String> param = new HashMap<String,String>();
					// String.valueOf turns a key missing from the row map into the text "null".
					param.put("n_cldh",String.valueOf(m.get("n_cldh")));
					param.put("n_yldh",String.valueOf(m.get("n_yldh")));
					param.put("n_lx",String.valueOf(getIntent().getStringExtra("n_lx")));
					param.put("c_lx",String.valueOf(getIntent().getStringExtra("c_lx")));
					param.put("c_cph",String.valueOf(m.get("c_cph")));
					param.put("n_jgdh",String.valueOf(m.get("n_jgdh")));
					param.put("c_ylmc",String.valueOf(m.get("c_ylmc")));
					param.put("c_jgmc",String.valueOf(m.get("c_jgmc")));
					param.put("c_dqwz",String.valueOf(m.get("c_dqwz")));
					param.put("c_jd",String.valueOf(m.get("c_jd")));
					param.put("c_wd",String.valueOf(m.get("c_wd")));
					param.put("c_bjmx",String.valueOf(m.get("c_bjmx")));
					// The value passed as c_fssj is the row's c_bjsj, which is already converted
					// by GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr.
					param.put("c_fssj",String.valueOf(m.get("c_bjsj")));
					startSwitchActivity(YcsjListActivity.this, YcsjMapActivity.class, param, false, 0);
				} else {
					Toast.makeText(getApplicationContext(), "仅超速报警、线路偏离报警支持地图方式查看", Toast.LENGTH_LONG).show();
				}

			}
		});
		fillDataIntoListView();
	}

	private RadioGroup.OnCheckedChangeListener oChkChangelistener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int checkedId) {
			// Each of the four buttons maps to n_gx "0" to "3". An unmatched id keeps the current
			// n_gx, but the list is still refetched.
			switch(checkedId){
				case R.id.ycsjListActivity_radioButton_0:
					n_gx="0";
					break;
				case R.id.ycsjListActivity_radioButton_1:
					n_gx="1";
					break;
				case R.id.ycsjListActivity_radioButton_2:
					n_gx="2";
					break;
				case R.id.ycsjListActivity_radioButton_3:
					n_gx="3";
					break;
			}
			// Each change starts a new background request, and its response replaces the whole
			// list.
			fillDataIntoListView();
		}
	};

	private void init(){
		// Checks the radio button that matches the current n_gx. Values outside "0" to "3" check
		// none.
		if("0".equals(n_gx)) {
			((RadioButton)findViewById(R.id.ycsjListActivity_radioButton_0)).setChecked(true);
		} else if("1".equals(n_gx)) {
			((RadioButton)findViewById(R.id.ycsjListActivity_radioButton_1)).setChecked(true);
		} else if("2".equals(n_gx)) {
			((RadioButton)findViewById(R.id.ycsjListActivity_radioButton_2)).setChecked(true);
		} else if("3".equals(n_gx)) {
			((RadioButton)findViewById(R.id.ycsjListActivity_radioButton_3)).setChecked(true);
		}
	}

	/**
	 * Receives the result of fillDataIntoListView. call_DATA_DISPOSE shows progress dialog 99, and
	 * back_DATA_DISPOSE parses the data and removes that dialog.
	 */
	private NetHandler mHandler = new NetHandler(this) {

		@Override
		public void call_DATA_DISPOSE(Bundle data) {
			showDialog(99);
		}
		@Override
		public void back_DATA_DISPOSE(Bundle data) {
			// A result of 1 means success. Any other value shows the server's msg text in a toast.
			if(data.getInt("result") == 1) {
				try {
					// A missing data value arrives as the text "null", which fails to parse and
					// ends in the parse-failed toast.
					JSONArray jArray = new JSONArray(String.valueOf(data.getString("data")));
					Log.d(TAG, "获取异常事件数据："+jArray.length()+"条");
					// Clearing first makes each response replace the rows rather than append to
					// them.
					list_map.clear();

					int reachNum = 0;
					for(int i=0;i<jArray.length();i++) {
						JSONObject j = jArray.getJSONObject(i);
						Map<String,Object> m=new HashMap<String,Object>();
						// Display fields pass "--" as the default argument and key fields pass "".
						// The later checks on c_sjd and c_bjms compare against these same
						// defaults.
						m.put("n_jgdh", PublicUtil.GetValidDataStr(j,"n_jgdh",""));
						m.put("n_yldh", PublicUtil.GetValidDataStr(j,"n_yldh",""));
						m.put("n_cldh", PublicUtil.GetValidDataStr(j,"n_cldh",""));
						m.put("c_ylmc", PublicUtil.GetValidDataStr(j,"c_ylmc","--"));
						m.put("c_cph", PublicUtil.GetValidDataStr(j,"c_cph",""));
						m.put("c_jgmc", PublicUtil.GetValidDataStr(j,"c_jgmc",""));
						m.put("c_jhk", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(j,"c_jhfbsj","--")));
						m.put("c_sjk", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(j,"c_sjfbsj","--")));
						m.put("c_jhd", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(j,"c_jhsbsj","--")));
						m.put("c_sjd", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(j,"c_sjsbsj","--")));
						m.put("c_yjzd", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(j,"c_yjzdsj","--")));
						m.put("c_bjsj", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(j,"d_bjsj","--")));
						String n_rwzt = PublicUtil.GetValidDataStr(j,"n_rwzt","");
						// n_rwzt "0" becomes 晚到 and "1" becomes 早到. Anything else, including a
						// missing value, becomes 准点.
						m.put("c_rwzt","0".equals(n_rwzt)?"晚到":("1".equals(n_rwzt)?"早到":"准点"));
						m.put("c_dqwz", PublicUtil.GetValidDataStr(j,"c_loc",""));
						m.put("c_jd",PublicUtil.GetValidDataStr(j,"c_jd",""));
						m.put("c_wd",PublicUtil.GetValidDataStr(j,"c_wd",""));
						m.put("c_bjmx", PublicUtil.GetValidDataStr(j,"c_bjms","--"));
						//超速报警：从c_bjmx取出发生位置、当前速度信息填入
						if(!"".equals(PublicUtil.GetValidDataStr(j,"c_bjms","")))
						{
							// Only type 3 splits the alarm text into position and speed. Other
							// types keep just c_bjmx.
							if(n_lx.equals("3"))
							{
								// Assumes alarm text of the form "...在<位置>发生超速...当前速度为<速度>,限速...";
								// without those markers, index [1] does not exist and the
								// parse-failed toast shows. Example:
								// "在A路发生超速,当前速度为65,限速60" gives c_fswz "A路" and c_dssd "65".
								m.put("c_fswz", m.get("c_bjmx").toString().split("在")[1].split("发生超速")[0]);
								m.put("c_dssd", m.get("c_bjmx").toString().split("当前速度为")[1].split(",限速")[0]);
							}
						}
						// Counts rows whose actual arrival is present. For example, 5 rows with 2
						// real c_sjd values give reachNum 2.
						if(!m.get("c_sjd").equals("--")) {
							reachNum++;
						}
						list_map.add(m);
					}
					// Called once after the loop, so the list redraws a single time per response.
					listAdapter.notifyDataSetChanged();
					String c_lx = getIntent().getStringExtra("c_lx");
					// Type 1 reports actual and predicted late counts; the 5-row example gives
					// 实际晚点2辆，预计晚点3辆. Other types show c_lx followed by the row count, with 台 for
					// type 5 and 次 otherwise, so 7 rows of type 5 give c_lx + "7台".
					if("1".equals(n_lx)) {
						textview_ycsj_list_stat.setText("实际晚点"+reachNum+"辆，预计晚点"+(list_map.size()-reachNum)+"辆");
					} else {
						textview_ycsj_list_stat.setText(c_lx+list_map.size()+("5".equals(n_lx)?"台":"次"));
					}
				} catch (JSONException | IndexOutOfBoundsException e) {
					Toast.makeText(YcsjListActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(YcsjListActivity.this, data.getString("msg"), Toast.LENGTH_LONG).show();
			}
			// This runs after both the success and the failure branch, so dialog 99 is dismissed
			// in either case.
			removeDialog(99);
		}

	};

	/**
	 * The value sent as the second argument of getToDayAlarms. It starts at "0", matching the
	 * radio button that init checks.
	 */
	private String n_gx = "0";
	private void fillDataIntoListView() {
		new NetThread(null) {
			@Override
			public void run() {
				// Message 99 is posted before the network call, and message 100 with the result
				// follows after it.
				mHandler.sendEmptyMessage(99);
				// n_lx comes from the intent and n_gx is read when the thread runs, so a radio
				// change made just before reaching this point is included in the request.
				String n_lx = getIntent().getStringExtra("n_lx");
				Log.i(TAG, "n_gx干线："+n_gx);
				Map<String,Object> rmap = app.mNetService.getToDayAlarms(n_lx,n_gx);
				Message msg = new Message();
				msg.what=100;
				Bundle data = new Bundle();
				// result must be present and parse as an int. msg and data go through
				// String.valueOf, so missing values become "null".
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 99:
			// Dialog id 99 reuses the inherited progressDialog with the loading text. Every other
			// id yields no dialog.
			progressDialog.setMessage(getApplicationContext().getString(R.string.loading));
			return progressDialog;
		default:
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		// app.localAlarmAdapter is cleared before the base class teardown runs.
		app.localAlarmAdapter = null;
		super.onDestroy();
	}
}
