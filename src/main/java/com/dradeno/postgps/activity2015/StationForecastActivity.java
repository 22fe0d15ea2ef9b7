/*
 * Shows a refreshable list of mail-route vehicle forecasts for the current organisation, with each
 * row coloured by arrival status and with late, early and on-time totals. The query conditions
 * live in the n_* and c_* fields. onCreate loads the organisation from stored settings, and the
 * direction radio group and the filter screen's result later change the conditions; each of these
 * calls reqData. reqData runs the network query on a NetThread and posts the outcome to mHandler,
 * which parses the JSON, rebuilds the shared data list, recounts the three totals and refreshes
 * the adapter. Progress dialog 99 is opened in mHandler's call hook and removed at the end of its
 * back hook, whatever the result.
 */
package com.dradeno.postgps.activity2015;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity.StationForecastFilterActivity;
import com.dradeno.postgps.custom.adapter.AutoUpdateArrayAdapter;
import com.dradeno.postgps.custom.view.HoldRadioGroup;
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

public class StationForecastActivity extends BaseActivity {
	private TextView txtDataTime;		//数据更新时间
	private TextView txtLateCarNo;		//晚到车辆数
	private TextView txtEarlyCarNo;		//早到车辆数
	private TextView txtOnTimeCarNo;	//准点车辆数
	private HoldRadioGroup lineRadioGroup;//方向选择组
	private ScrollUpdateListView listForecast;	//报表信息组
	
	//查询条件相关变量
	private String n_ddqk = "";		//到达情况
	/**
	 * "" stands for all directions; "1" to "3" match radio buttons 1 to 3 in init and in the
	 * change listener.
	 */
	private String n_gx = "";		//方向 如：1
	private String n_dzsj = "1";	//等待时间 如：1天
	private String n_jgdh = "";		//机构代号
	private String c_jgmc = "";		//机构名称
	private String c_ylmc = "";		//邮路名称
	private String c_cph = "";		//车牌号 

	/**
	 * Types "1" and "2" hide the mail weight and mail count columns, both in the header and in
	 * each row.
	 */
	private String n_jglx = "";		//机构类型

	//晚到车辆数
	private int lateCarNo = 0;
	//早到车辆数
	private int earlyCarNo = 0;
	//准点车辆数
	private int onTimeCarNo = 0;
	
	/**
	 * Built in onCreate. getView reads its row maps back through adapter.getItem, and the handler
	 * refills it from the data list.
	 */
	private AutoUpdateArrayAdapter adapter;
	//获取邮路班次预报信息的数据记录集合
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_statforecast);
		
		//获取参数
		n_jgdh = app.mDBService.getSettingData("n_jgdh");
		c_jgmc = app.mDBService.getSettingData("c_jgmc");
		n_jglx = app.mDBService.getSettingData("n_jglx");
		// The header hides these two columns here, and getView hides the same two cells in every
		// row, so header and rows keep the same column layout.
		if("1".equals(n_jglx) || "2".equals(n_jglx)){
			//分拨或在途的话,邮件重量和邮件件数不显示
			((TextView)findViewById(R.id.statforecastActivity_titleMailWeight)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.statforecastActivity_titleMailCount)).setVisibility(View.GONE);
		}
		//设置距离 邮路 或者 邮政
		((TextView)findViewById(R.id.tatforecastActivity_titleDis)).setText(app.orgTypeStr + "距离");
		
		//设置标题部分
		((TextView)findViewById(R.id.autocplActivity_textView)).setText(c_jgmc);
		
		//初始化画面控件
		txtDataTime = (TextView)findViewById(R.id.statforecastActivity_txtDataTime);
		txtLateCarNo = (TextView)findViewById(R.id.statforecastActivity_lateCarNo);
		txtEarlyCarNo = (TextView)findViewById(R.id.statforecastActivity_earlyCarNo);
		txtOnTimeCarNo = (TextView)findViewById(R.id.statforecastActivity_onTimeCarNo);
		lineRadioGroup = (HoldRadioGroup) findViewById(R.id.statforecastActivity_radioGroup);
		lineRadioGroup.setOutsideOnCheckedChangeListener(oChkChangelistener);
		listForecast = (ScrollUpdateListView)findViewById(R.id.statforecastActivity_list);
		
		// Rows come from the data list, and n_yldh is passed to AutoUpdateArrayAdapter as its key
		// name. getView reuses convert views through ViewHolder, so the inflate and the
		// findViewById lookups run only when a row view is first created.
		adapter = new AutoUpdateArrayAdapter(this, data, "n_yldh") {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if(convertView == null) {
					holder = new ViewHolder();
					
					convertView = getLayoutInflater().inflate(R.layout.activity2015_statforecast_list, null);
					holder.carNo = (TextView)convertView.findViewById(R.id.statforecastActivity_txtCarNo);
					holder.routeName = (TextView) convertView.findViewById(R.id.statforecastActivity_txtRouteName);
					holder.lastStat = (TextView) convertView.findViewById(R.id.statforecastActivity_txtLastStat);
					holder.dis = (TextView) convertView.findViewById(R.id.statforecastActivity_txtDis);
					holder.planArrive = (TextView) convertView.findViewById(R.id.statforecastActivity_txtPlanArrive);
					holder.planStart = (TextView) convertView.findViewById(R.id.statforecastActivity_txtPlanStart);
					holder.factStart = (TextView) convertView.findViewById(R.id.statforecastActivity_txtFactStart);
					holder.factArrive = (TextView) convertView.findViewById(R.id.statforecastActivity_txtFactArrive);
					holder.planLastArrive = (TextView) convertView.findViewById(R.id.statforecastActivity_txtPlanLastArrive);
					holder.taskStat = (TextView) convertView.findViewById(R.id.statforecastActivity_txtTaskStat);
					holder.devStat = (TextView) convertView.findViewById(R.id.statforecastActivity_txtDevStat);
					holder.mailWeight = (TextView) convertView.findViewById(R.id.statforecastActivity_txtMailWeight);
					holder.mailCount = (TextView) convertView.findViewById(R.id.statforecastActivity_txtMailCount);
					
					// A convert view keeps its hidden cells when reused, so hiding them once at
					// creation is enough.
					if("1".equals(n_jglx) || "2".equals(n_jglx)){
						holder.mailWeight.setVisibility(View.GONE);
						holder.mailCount.setVisibility(View.GONE);
					}
					
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				
				holder.carNo.setText((String)adapter.getItem(position).get("c_cph"));	//车牌号
				holder.routeName.setText((String)adapter.getItem(position).get("c_ylmc"));	//线路名称
				holder.lastStat.setText((String)adapter.getItem(position).get("c_tgzd"));	//上一站
				holder.dis.setText((String)adapter.getItem(position).get("n_jlbj"));		//距离
				holder.planArrive.setText((String)adapter.getItem(position).get("c_jhdd"));	//计划到达时间
				holder.planStart.setText((String)adapter.getItem(position).get("c_jhkc"));	//计划开出时间
				holder.factStart.setText((String)adapter.getItem(position).get("c_sjkc"));	//实际开出时间
				holder.factArrive.setText((String)adapter.getItem(position).get("c_sjdd"));	//实际到达时间
				holder.planLastArrive.setText((String)adapter.getItem(position).get("c_yjsj"));//预计末站时间
				holder.devStat.setText((String)adapter.getItem(position).get("c_sbzt"));		//设备状态
				holder.mailWeight.setText((String)adapter.getItem(position).get("d_yjzl"));		//邮件重量
				holder.mailCount.setText((String)adapter.getItem(position).get("n_yjds"));		//邮件件数
				
				int showColor;
				String showTxt = "";

				//到达情况  0晚到  1早到  2准点 
				String strTaskState = (String)adapter.getItem(position).get("n_ddqk");
				// The handler stores n_ddqk as a string and defaults it to "-1" when the key is
				// absent. That value reaches the default case, so such a row shows 其他 in black.
				int n_taskStat = Integer.parseInt(strTaskState);
				switch(n_taskStat) {
				case 0: {
					showColor = getResources().getColor(R.color.forecast_late);
					showTxt = "晚到";
					break;
				}
				case 1: {			
					showColor = getResources().getColor(R.color.forecast_early);
					showTxt = "早到";
					break;
				}
				case 2: {			
					showColor = getResources().getColor(R.color.forecast_ontime);
					showTxt = "准点";
					break;
				}
				default: {
					showColor = Color.BLACK;	//黑色
					showTxt = "其他";
					break;
				}
				}
				
				holder.taskStat.setText(showTxt);
			
				// The status colour is applied to every cell of the row, not only to the status
				// cell.
				holder.carNo.setTextColor(showColor);
				holder.routeName.setTextColor(showColor);
				holder.lastStat.setTextColor(showColor);
				holder.dis.setTextColor(showColor);
				holder.planArrive.setTextColor(showColor);
				holder.planStart.setTextColor(showColor);
				holder.factStart.setTextColor(showColor);
				holder.factArrive.setTextColor(showColor);
				holder.planLastArrive.setTextColor(showColor);
				holder.taskStat.setTextColor(showColor);
				holder.devStat.setTextColor(showColor);
				holder.mailWeight.setTextColor(showColor);
				holder.mailCount.setTextColor(showColor);
				return convertView;
			}
			
			class ViewHolder{
				public TextView carNo;
				public TextView routeName;
				public TextView lastStat;
				public TextView dis;
				public TextView planArrive;
				public TextView planStart;
				public TextView factStart;
				public TextView factArrive;
				public TextView planLastArrive;
				public TextView taskStat;
				public TextView devStat;
				public TextView mailWeight;
				public TextView mailCount;
			}
		};
		
		listForecast.setAdapter(adapter);
		// Pull-to-refresh reruns the query with the current conditions.
		listForecast.setonRefreshListener(new ScrollUpdateListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				reqData();
			}

		});
		
		//单击事件处理
		listForecast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The clicked position is reduced by one before the adapter lookup, so list positions
			// are taken as one ahead of adapter indices. Vehicle, plate and route come from the
			// row, and the organisation code comes from the current condition. String.valueOf
			// turns a missing key into the text "null".
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				//跳转到详细信息
				Map<String, Object> m = adapter.getItem(position-1);

				//设置跳转参数
				Map<String, String> param = new HashMap<String,String>();
				param.put("n_cldh", String.valueOf(m.get("n_cldh")));
				param.put("c_cph", String.valueOf(m.get("c_cph")));
				param.put("n_jgdh", String.valueOf(n_jgdh));
				param.put("n_yldh", String.valueOf(m.get("n_yldh")));
				
				//设置车辆信息
				startSwitchActivity(StationForecastActivity.this, ZdddYbmxActivity.class, param, false, 0);
			}
		});
		
		//第一次画面加载直接执行查询
		reqData();
		
		//界面初始化
		init();

		//高级按钮点击事件
		((ImageButton)findViewById(R.id.statforecastActivity_btnFilter)).setOnClickListener(new View.OnClickListener() {
			// Passes all seven current conditions, so the filter screen opens with them. Its reply
			// comes back through onActivityResult with request code 0.
			@Override
			public void onClick(View v) {
				//设置跳转参数
				Map<String, String> param = new HashMap<String,String>();
				param.put("n_ddqk", n_ddqk);
				param.put("n_gx", n_gx);
				param.put("n_dzsj", n_dzsj);
				param.put("n_jgdh", n_jgdh);
				param.put("c_jgmc", c_jgmc);
				param.put("c_ylmc", c_ylmc);
				param.put("c_cph", c_cph);
				//跳转页面
				startSwitchActivityForResult(StationForecastActivity.this, StationForecastFilterActivity.class, param, false, 0, 0);
			}
		});
		
		//返回按钮点击事件
		((ImageButton)findViewById(R.id.statforecastActivity_btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Checks the radio button that matches n_gx. A value other than "", "1", "2" or "3" leaves the
	 * group unchanged.
	 */
	private void init(){
		//方向默认选中全部
		if("".equals(n_gx)){
			((RadioButton)findViewById(R.id.statforecastActivity_radioButton_0)).setChecked(true);
		}else if("1".equals(n_gx)){
			((RadioButton)findViewById(R.id.statforecastActivity_radioButton_1)).setChecked(true);
		}else if("2".equals(n_gx)){
			((RadioButton)findViewById(R.id.statforecastActivity_radioButton_2)).setChecked(true);
		}else if("3".equals(n_gx)){
			((RadioButton)findViewById(R.id.statforecastActivity_radioButton_3)).setChecked(true);
		}
	}
	
	/**
	 * 初始化晚到车辆数、早到车辆数、准点车辆数三个变量
	 */
	private void initCarNo(){
		lateCarNo = 0;
		earlyCarNo = 0;
		onTimeCarNo = 0;
	}
	
	/**
	 * The worker thread reads the condition fields when run executes, not when reqData is called.
	 * Message 13 is sent before the network call. Message 14 then carries result, msg and data in
	 * a Bundle, and all UI changes happen in mHandler.
	 */
	public void reqData(){
		new NetThread(null) {
			public void run() {
				//发送通知命令，启动进度条
				mHandler.sendEmptyMessage(13);

				//查询获取邮路班次预报
				Map<String, Object> rmap = app.mNetService.getPostRoadForecase(n_ddqk, n_gx,n_dzsj, n_jgdh, c_ylmc, c_cph);

				//获取线程通讯消息
				Message msg = new Message();
				msg.what = 14;
				
				Bundle data = new Bundle();
				// The reply map must hold a numeric result, since toString and Integer.valueOf run
				// on it unchecked. String.valueOf turns a null msg or data into "null".
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	 
	//方向选择事件
	private RadioGroup.OnCheckedChangeListener oChkChangelistener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int rdoId) {
			// Each of the four buttons sets its own n_gx value, and then the query runs again. Any
			// other id leaves n_gx as it was but still triggers a new query.
			switch (rdoId) {
			case R.id.statforecastActivity_radioButton_0:
				n_gx  = "";
				break;
			case R.id.statforecastActivity_radioButton_1:
				n_gx  = "1";				
				break;
			case R.id.statforecastActivity_radioButton_2:
				n_gx  = "2";				
				break;
			case R.id.statforecastActivity_radioButton_3:
				n_gx  = "3";				
				break;
			}
			
			//发送查询事务
			reqData();
		} 
	};
	
	//高级检索返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_FIRST_USER applies the returned filter; any other code keeps the current
		// conditions. The returned extras are expected to carry all seven keys, since a missing
		// one sets its field to null.
		if(resultCode == RESULT_FIRST_USER){
			Bundle b = data.getExtras();
			n_ddqk = b.getString("n_ddqk");
			n_gx = b.getString("n_gx");
			n_dzsj = b.getString("n_dzsj");
			n_jgdh = b.getString("n_jgdh");
			c_jgmc = b.getString("c_jgmc");
			c_ylmc = b.getString("c_ylmc");
			c_cph = b.getString("c_cph");
			
			//再次查询
			reqData();
			//画面显示初始化
			init();
		}
	}

	/**
	 * Only id 99 is handled. It returns the inherited progressDialog with the loading text, and
	 * any other id yields null. Because the handler calls removeDialog(99), the next
	 * showDialog(99) builds the dialog here again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id){
		case 99:{
			progressDialog.setMessage(getString(R.string.loading));
			return progressDialog;
		}
		}
		return null;
	}
	
	/**
	 * 处理线程事件
	 */		
	private NetHandler mHandler = new NetHandler(this){
		@Override
		public void call_CLIENT_GET_POSTROADFORECASE(Bundle b) {
			//显示进度条
			showDialog(99);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void back_CLIENT_GET_POSTROADFORECASE(Bundle b) {
			// Only result 1 is parsed. Any other result shows the msg text from the reply as a
			// toast.
			int result = b.getInt("result");
			if(result == 1){
				try {
					// The reply's data object holds ut, the update time shown above the list, and
					// fl, the array of forecast rows.
					JSONObject d = new JSONObject(String.valueOf(b.getString("data")));
					String ut = d.getString("ut");
					JSONArray l = d.getJSONArray("fl");
					
					//数据源初始化
					data.clear();
					//汽车数量初始化
					initCarNo();
					
					// Each entry of fl becomes one map whose values are all strings, read through
					// PublicUtil.GetValidDataStr with the fallback given as its third argument.
					for(int i=0; i<l.length(); i++){
						JSONObject o = l.getJSONObject(i);
						Map<String, Object> m = new HashMap<String, Object>();
						m.put("n_yldh", PublicUtil.GetValidDataStr(o, "n_yldh", ""));	//邮路代号
						m.put("c_ylmc", PublicUtil.GetValidDataStr(o, "c_ylmc", ""));	//邮路名称
						m.put("n_cldh", PublicUtil.GetValidDataStr(o, "n_cldh", ""));	//车辆代号
						m.put("c_cph", PublicUtil.GetValidDataStr(o, "c_cph", ""));		//车牌号
						m.put("n_tgzd", PublicUtil.GetValidDataStr(o, "n_tgzd", ""));	//上一站代号
						m.put("c_tgzd", PublicUtil.GetValidDataStr(o, "c_tgzd", "--"));	//上一站
						m.put("n_jlbj", PublicUtil.GetValidDataStr(o, "n_jlbj", "--"));	//距离
						m.put("c_yjzd", PublicUtil.GetValidDataStr(o, "c_yjrq", ""));	//预计站点 代号
						m.put("n_yljb", PublicUtil.GetValidDataStr(o, "n_yljb", "-1"));	//邮路级别
						m.put("n_ddqk", PublicUtil.GetValidDataStr(o, "n_ddqk", "-1"));	//到达情况
						String c_jhkssj = PublicUtil.GetValidDataStr(o, "c_jhkssj", "");	//计划开始时间
						if(!"".equals(c_jhkssj)){
							// A value containing 月 keeps the text between the first 月 and the next
							// 分, then adds 分 back. For example, "3月12日08时30分" becomes "12日08时30分".
							// A value ending in 月 has no second split part, so it throws and is
							// caught below.
							if(c_jhkssj.indexOf("月") != -1){
								String txt = c_jhkssj.split("月")[1].split("分")[0];
								c_jhkssj = txt + "分";
							}else{
								// Otherwise the value must be at least 12 characters; characters
								// 6-7, 8-9 and 10-11 are read as day, hour and minute, e.g.
								// "201503120830" becomes "12日08时30分". A shorter value throws
								// StringIndexOutOfBoundsException, which ends in the parse-failed
								// toast below.
								String txt = c_jhkssj.substring(6, 8); 	//日
								String txt2 = c_jhkssj.substring(8, 10);//时
								String txt3 = c_jhkssj.substring(10, 12);//分
								c_jhkssj = txt + "日" + txt2 + "时" + txt3 + "分";
							}
						}
						m.put("c_jhkc", c_jhkssj);
						// Formatted the same two ways as the planned start time. An empty value is
						// stored as "".
						String c_sjkssj = PublicUtil.GetValidDataStr(o, "c_sjkssj", "");	///实际开始时间
						if(!"".equals(c_sjkssj)){
							if(c_sjkssj.indexOf("月") != -1){
								String txt = c_sjkssj.split("月")[1].split("分")[0];
								c_sjkssj = txt + "分";
							}else{
								String txt = c_sjkssj.substring(6, 8); 	//日
								String txt2 = c_sjkssj.substring(8, 10);//时
								String txt3 = c_sjkssj.substring(10, 12);//分
								c_sjkssj = txt + "日" + txt2 + "时" + txt3 + "分";
							}
						}
						m.put("c_sjkc", c_sjkssj);
						// Same formatting as the two start times above.
						String c_jhddsj = PublicUtil.GetValidDataStr(o, "c_jhddsj", "");	//计划到达时间
						if(!"".equals(c_jhddsj)){
							if(c_jhddsj.indexOf("月") != -1){
								String txt = c_jhddsj.split("月")[1].split("分")[0];
								c_jhddsj = txt + "分";
							}else{
								String txt = c_jhddsj.substring(6, 8); 	//日
								String txt2 = c_jhddsj.substring(8, 10);//时
								String txt3 = c_jhddsj.substring(10, 12);//分
								c_jhddsj = txt + "日" + txt2 + "时" + txt3 + "分";
							}
						}
						m.put("c_jhdd", c_jhddsj);
						String c_sjddsj = PublicUtil.GetValidDataStr(o, "c_sjddsj", "--");	//实际到达时间
						// The skip test here is against "--", the fallback for this key, so an
						// absent actual arrival time is shown as --.
						if(!"--".equals(c_sjddsj)){
							if(c_sjddsj.indexOf("月") != -1){
								String txt = c_sjddsj.split("月")[1].split("分")[0];
								c_sjddsj = txt + "分";
							}else{
								String txt = c_sjddsj.substring(6, 8); 	//日
								String txt2 = c_sjddsj.substring(8, 10);//时
								String txt3 = c_sjddsj.substring(10, 12);//分
								c_sjddsj = txt + "日" + txt2 + "时" + txt3 + "分";
							}
						}
						m.put("c_sjdd", c_sjddsj);
						// Uses the same "--" fallback and skip test as the actual arrival time.
						String c_yjsj = PublicUtil.GetValidDataStr(o, "c_yjsj", "--");	//预计时间
						if(!"--".equals(c_yjsj)){
							if(c_yjsj.indexOf("月") != -1){
								String txt = c_yjsj.split("月")[1].split("分")[0];
								c_yjsj = txt + "分";
							}else{
								String txt = c_yjsj.substring(6, 8); 	//日
								String txt2 = c_yjsj.substring(8, 10);//时
								String txt3 = c_yjsj.substring(10, 12);//分
								c_yjsj = txt + "日" + txt2 + "时" + txt3 + "分";
							}
						}
						m.put("c_yjsj", c_yjsj);
						m.put("c_sbzt", PublicUtil.GetValidDataStr(o, "c_sbzt", "正常"));		//设备状态
						m.put("d_yjzl", PublicUtil.GetValidDataStr(o, "n_yjzl", ""));		//邮件重量
						m.put("n_yjds", PublicUtil.GetValidDataStr(o, "n_yjds", ""));		//邮件总数
						
						//添加到数据源
						data.add(m);
						
						//检索晚到、早到、准点车辆数
						String ddqk = (String)m.get("n_ddqk");
						// Only "0", "1" and "2" are counted. Rows with any other status add to
						// none of the totals, so the three numbers can sum to less than the row
						// count.
						if(ddqk.equals("0")){
							lateCarNo++;
						}else if(ddqk.equals("1")){
							earlyCarNo++;
						}else if(ddqk.equals("2")){
							onTimeCarNo++;
						}
					}
					//更新显示数据
					adapter.refreshDatas(data);
					// refreshDatas receives the same list the adapter was built with, and
					// notifyDataSetChanged then redraws the rows.
					adapter.notifyDataSetChanged();
					//更新数据更新时间
					txtDataTime.setText(getString(R.string.lastUpdateTime) + ut);
					//更新晚到车辆数、早到车辆数、准点车辆数
					txtLateCarNo.setText(String.valueOf(lateCarNo));
					txtEarlyCarNo.setText(String.valueOf(earlyCarNo));
					txtOnTimeCarNo.setText(String.valueOf(onTimeCarNo));
					
				} catch (JSONException | IndexOutOfBoundsException e) {
					// On a JSON or index failure, the adapter refresh, the update time and the
					// counters above are skipped, and only this toast is shown.
					Toast.makeText(StationForecastActivity.this, StationForecastActivity.this.getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(StationForecastActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
			}
			
			// This runs after success and after failure alike, so both the pull-to-refresh header
			// and dialog 99 are cleared.
			listForecast.onRefreshComplete();
			
			//发送通知命令，结束进度条
			removeDialog(99);
		}
	};
}
