/*
 * Settings screen that shows the organization name and lets the user switch reminders, pick a
 * forecast period and open the offline map and followed-vehicle screens. The reminder flag and
 * forecast period are held both on the application object and in the database service, and each
 * change writes both. The forecast period is kept as a bare hour count such as "4", without the 小时
 * suffix shown in the spinner.
 */
package com.dradeno.postgps.activity2015;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.settings.Offline_MapActivity;
import com.dradeno.postgps.activity2015.settings.WdgzszActivity;

public class SoftwareSettingActivity extends BaseActivity{
	LinearLayout layout_offlineMap;		// 离线地图
	LinearLayout layout_myConcern;		// 我的关注
	LinearLayout layout_forecastTime;	// 预测时效
	ToggleButton tb_isRemind;		// 提醒开关
	Spinner		 spinner_forecastTime;// 预测时效列表框
				 
	TextView	 txtForecastTime;	// 选择的预测时效值
	 
	private ArrayAdapter<String> forecastAdapter ;// 预测时效下拉框数据适配器
	/**
	 * The index order must match the mapping in init(), which picks spinner positions 0 to 5 by
	 * hour value.
	 */
	private String[] forecastTimeItem = {"1小时","2小时","4小时","8小时","12小时","24小时"};	// 预测时效下拉项
	/**
	 * Hour count only, e.g. "8" for the 8小时 item.
	 */
	private String forecastTime; // 预测时效
	 
	private String c_jgmc = ""; //机构名称
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_softwaresetting);
		// The organization name is read from the stored settings and shown as the screen title.
		c_jgmc = app.mDBService
				.getSettingData("c_jgmc");
		forecastTime = app.forecastTime;
		
		((TextView) findViewById(R.id.autocplActivity_textView)).setText(c_jgmc);
		
		layout_offlineMap = (LinearLayout)findViewById(R.id.softwareSetting_offlineMap);
		layout_myConcern = (LinearLayout)findViewById(R.id.softwareSetting_myConcern);
		layout_forecastTime = (LinearLayout)findViewById(R.id.softwareSetting_forecastTime);
		spinner_forecastTime = (Spinner)findViewById(R.id.softwareSetting_spinner_forecateTime);
		txtForecastTime = (TextView)findViewById(R.id.softwareSetting_txtForecastTime);
		tb_isRemind = (ToggleButton)findViewById(R.id.softwareSetting_tb_softwareRemind);
		
		// 设置提醒选框
		tb_isRemind.setChecked(app.isRemind);
		tb_isRemind.setOnCheckedChangeListener(toggleButtonListener);
		// 设置点击事件
		layout_offlineMap.setOnClickListener(onClickListener);
		layout_myConcern.setOnClickListener(onClickListener);
		layout_forecastTime.setOnClickListener(onClickListener);
		
		forecastAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, forecastTimeItem);
		forecastAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_forecastTime.setAdapter(forecastAdapter);
		// Position 2 gives "4小时", split on 小 to "4", which is stored in the field, on app and in
		// the database.
		spinner_forecastTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				txtForecastTime.setText(forecastTimeItem[position]);
				forecastTime = forecastTimeItem[position].split("小")[0];
				app.forecastTime = forecastTime;
				app.mDBService.setForecastTime(forecastTime);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The listener is already set, so a selection made here goes through onItemSelected and
		// writes the same value back.
		init();
		// Built from the stored value directly, so a value outside the six items, e.g. "6", still
		// shows as 6小时.
		txtForecastTime.setText(forecastTime+"小时");
		
		((ImageButton) findViewById(R.id.softwareSetting_btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化数据 
	 */
	private void init() {
		// Only the six known hour values move the selection; any other value, null included,
		// leaves the spinner where it is.
		if("1".equals(forecastTime)){
			spinner_forecastTime.setSelection(0,true);
		}else if("2".equals(forecastTime)){
			spinner_forecastTime.setSelection(1,true);
		}else if("4".equals(forecastTime)){
			spinner_forecastTime.setSelection(2,true);
		}else if("8".equals(forecastTime)){
			spinner_forecastTime.setSelection(3,true);
		}else if("12".equals(forecastTime)){
			spinner_forecastTime.setSelection(4,true);
		}else if("24".equals(forecastTime)){
			spinner_forecastTime.setSelection(5,true);
		}
	}
	private CompoundButton.OnCheckedChangeListener toggleButtonListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Kept in memory for the running app and in the database for later launches.
			app.isRemind = isChecked;
			app.mDBService.setIsRemind(isChecked);
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// All three rows share this listener and are told apart by view id.
			switch (v.getId()) {
			case R.id.softwareSetting_offlineMap:	//离线地图
				startSwitchActivityForResult(SoftwareSettingActivity.this, Offline_MapActivity.class, null, false, 0, 0);
				break;
			case R.id.softwareSetting_myConcern:	//我的关注
				startSwitchActivityForResult(SoftwareSettingActivity.this, WdgzszActivity.class, null, false, 0, 0);
				break;
			case R.id.softwareSetting_forecastTime:  //预测时效
				// Opens the spinner as if it had been tapped, so the whole row acts as its
				// trigger.
				spinner_forecastTime.performClick();
				break;
				default:
					break;
			}
		}
	};
}
