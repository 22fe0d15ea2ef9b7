/*
 * Lets the user set the station forecast query filters and returns them to the activity that
 * started this one. onCreate reads seven filter strings from the launch extras. An empty organ
 * code or name is filled from stored settings. init then checks the matching radio buttons and
 * fills the three text fields. Radio listeners, AutoCompleteActivity picker results, the clean
 * buttons and one shared TextWatcher keep the string fields in step with the screen. nowEdit
 * records which text field a picker result or text change belongs to. Either submit button returns
 * every field with RESULT_FIRST_USER, and the back button finishes without setting a result.
 */
package com.dradeno.postgps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dradeno.postgps.custom.view.HoldRadioGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 站点预报 查询条件设置
 */
public class StationForecastFilterActivity extends BaseActivity {
	// 到达情况
	private String n_ddqk = "";
	/**
	 * Buttons 0 to 3 stand for n_ddqk values "", "1", "2" and "0" in that order, as both init and
	 * oChkChangelistener map them.
	 */
	private RadioGroup rdogArrivalStatus;
	private RadioButton rdoArrivalStatus_0;
	private RadioButton rdoArrivalStatus_1;
	private RadioButton rdoArrivalStatus_2;
	private RadioButton rdoArrivalStatus_3;
	// 线路类型
	private String n_gx = "";
	/**
	 * A HoldRadioGroup, so its listener is attached through setOutsideOnCheckedChangeListener
	 * instead of setOnCheckedChangeListener.
	 */
	private HoldRadioGroup rdogRouteType;
	private RadioButton rdoRouteType_0;
	private RadioButton rdoRouteType_1;
	private RadioButton rdoRouteType_2;
	private RadioButton rdoRouteType_3;
	// 到站时间
	private String n_dzsj = "1";
	/**
	 * Buttons 1 and 2 stand for n_dzsj "1" and "0"; the field's default "1" is overwritten by the
	 * launch extras in onCreate.
	 */
	private RadioGroup rdogArrivalTime;
	private RadioButton rdoArrivalTime_1;
	private RadioButton rdoArrivalTime_2;
	// 机构代号
	private String n_jgdh = "";
	/**
	 * Shows the organ name c_jgmc; the code n_jgdh is kept apart and changes only through the
	 * settings fallback, the picker result or the clean button.
	 */
	private EditText txtOrgan;
	// 机构名称
	private String c_jgmc = "";
	// 线路名称
	private String c_ylmc = "";
	private EditText txtRoute;
	// 车牌号
	private String c_cph = "";
	private EditText txtCar;
	// 按鈕
	private ImageButton btnCleanOrgan;
	private ImageButton btnCleanRoute;
	private ImageButton btnCleanCar;

	/**
	 * The text field that the next picker result or text change is credited to; while it is null
	 * the TextWatcher ignores every change.
	 */
	private EditText nowEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statforecast_filter_activity);
		// A key absent from the extras gives null rather than "", so the settings fallback below
		// does not run for it and init checks no button for it.
		Bundle bundle=this.getIntent().getExtras();
		n_ddqk=bundle.getString("n_ddqk");
		n_gx=bundle.getString("n_gx");
		n_dzsj=bundle.getString("n_dzsj");
		n_jgdh=bundle.getString("n_jgdh");
		// The code and name fall back separately, each to the setting saved under the same key, so
		// one can come from the caller and the other from settings.
		if("".equals(n_jgdh)){
			n_jgdh=app.mDBService.getSettingData("n_jgdh");
		}
		c_jgmc=bundle.getString("c_jgmc");
		if("".equals(c_jgmc)){
			c_jgmc=app.mDBService.getSettingData("c_jgmc");
		}
		c_ylmc=bundle.getString("c_ylmc");
		c_cph=bundle.getString("c_cph");

		rdogArrivalStatus=(RadioGroup) this.findViewById(R.id.statforecastFilterActivity_rdogArrivalStatus);
		rdoArrivalStatus_0=(RadioButton) this.findViewById(R.id.statforecastFilterActivity_rdoArrivalStatus_0);
		rdoArrivalStatus_1=(RadioButton) this.findViewById(R.id.statforecastFilterActivity_rdoArrivalStatus_1);
		rdoArrivalStatus_2=(RadioButton) this.findViewById(R.id.statforecastFilterActivity_rdoArrivalStatus_2);
		rdoArrivalStatus_3=(RadioButton) this.findViewById(R.id.statforecastFilterActivity_rdoArrivalStatus_3);

		rdogRouteType=(HoldRadioGroup) this.findViewById(R.id.statforecastFilterActivity_rdogRouteTyle);
		rdoRouteType_0=(RadioButton) this.findViewById(R.id.statforecastFilterActivity_rdoRouteTyle_0);
		rdoRouteType_1=(RadioButton) this.findViewById(R.id.statforecastFilterActivity_rdoRouteTyle_1);
		rdoRouteType_2=(RadioButton) this.findViewById(R.id.statforecastFilterActivity_rdoRouteTyle_2);
		rdoRouteType_3=(RadioButton) this.findViewById(R.id.statforecastFilterActivity_rdoRouteTyle_3);

		rdogArrivalTime=(RadioGroup) this.findViewById(R.id.statforecastFilterActivity_rdogArrivalTime);
		rdoArrivalTime_1=(RadioButton) this.findViewById(R.id.statforecastFilterActivity_rdoArrivalTime_1);
		rdoArrivalTime_2=(RadioButton) this.findViewById(R.id.statforecastFilterActivity_rdoArrivalTime_2);

		txtOrgan=(EditText) this.findViewById(R.id.statforecastFilterActivity_txtOrgan);
		txtRoute=(EditText) this.findViewById(R.id.statforecastFilterActivity_txtRoute);
		txtCar=(EditText) this.findViewById(R.id.statforecastFilterActivity_txtCar);
		btnCleanOrgan=(ImageButton) this.findViewById(R.id.statforecastFilterActivity_btnCleanOrgan);
		btnCleanRoute=(ImageButton) this.findViewById(R.id.statforecastFilterActivity_btnCleanRoute);
		btnCleanCar=(ImageButton) this.findViewById(R.id.statforecastFilterActivity_btnCleanCar);

		// One listener serves all three groups because every button id is distinct, so the checked
		// id alone tells which filter to set.
		rdogArrivalStatus.setOnCheckedChangeListener(oChkChangelistener);
		rdogRouteType.setOutsideOnCheckedChangeListener(oChkChangelistener);
		rdogArrivalTime.setOnCheckedChangeListener(oChkChangelistener);

		txtOrgan.setOnFocusChangeListener(oFocusChangeListener);
		txtRoute.setOnFocusChangeListener(oFocusChangeListener);
		txtCar.setOnFocusChangeListener(oFocusChangeListener);

		txtOrgan.setOnClickListener(oClickListener);
		txtRoute.setOnClickListener(oClickListener);
		txtCar.setOnClickListener(oClickListener);
		
		((ImageButton) this.findViewById(R.id.statforecastFilterActivity_btnQueryRoute)).
			setOnClickListener(oCplClickListener);
		((ImageButton) this.findViewById(R.id.statforecastFilterActivity_btnQueryCar)).
			setOnClickListener(oCplClickListener);

		// Each clean button starts hidden or shown according to its field's text, since init's
		// setText runs the TextWatcher.
		btnCleanOrgan.setOnClickListener(oCleanClickListener);
		btnCleanRoute.setOnClickListener(oCleanClickListener);
		btnCleanCar.setOnClickListener(oCleanClickListener);
		
		txtOrgan.addTextChangedListener(oTextChangeListener);
		txtRoute.addTextChangedListener(oTextChangeListener);
		txtCar.addTextChangedListener(oTextChangeListener);
		// init must run after the listeners are attached: its setChecked calls go through
		// oChkChangelistener and its setText calls through the TextWatcher.
		init();
		
		((ImageButton) this.findViewById(R.id.statforecastFilterActivity_btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StationForecastFilterActivity.this.finish();
			}
		});
		
		((Button) this.findViewById(R.id.statforecastFilterActivity_btnSubmit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All seven filters go back, changed or not, so the caller gets the full filter
				// set from this one Intent.
				Intent data = new Intent();
				data.putExtra("n_ddqk", n_ddqk);
				data.putExtra("n_gx", n_gx);
				data.putExtra("n_dzsj", n_dzsj);
				data.putExtra("n_jgdh", n_jgdh);
				data.putExtra("c_jgmc", c_jgmc);
				data.putExtra("c_ylmc", c_ylmc);
				data.putExtra("c_cph", c_cph);
				// RESULT_FIRST_USER is also the code onActivityResult here expects back from the
				// picker.
				StationForecastFilterActivity.this.setResult(RESULT_FIRST_USER, data);
				StationForecastFilterActivity.this.finish();
			}
		});
		
		((Button) this.findViewById(R.id.statforecastFilterActivity_btnSubmit2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds exactly the same result as the first submit button.
				Intent data = new Intent();
				data.putExtra("n_ddqk", n_ddqk);
				data.putExtra("n_gx", n_gx);
				data.putExtra("n_dzsj", n_dzsj);
				data.putExtra("n_jgdh", n_jgdh);
				data.putExtra("c_jgmc", c_jgmc);
				data.putExtra("c_ylmc", c_ylmc);
				data.putExtra("c_cph", c_cph);
				StationForecastFilterActivity.this.setResult(RESULT_FIRST_USER, data);
				StationForecastFilterActivity.this.finish();
			}
		});
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// A value with no matching case leaves its group unchecked and the field as read; for
		// example n_ddqk "0" checks button 3, not button 0.
		if("".equals(n_ddqk)){
			rdoArrivalStatus_0.setChecked(true);
		}else if("1".equals(n_ddqk)){
			rdoArrivalStatus_1.setChecked(true);
		}else if("2".equals(n_ddqk)){
			rdoArrivalStatus_2.setChecked(true);
		}else if("0".equals(n_ddqk)){
			rdoArrivalStatus_3.setChecked(true);
		}
		
		if("".equals(n_gx)){
			rdoRouteType_0.setChecked(true);
		}else if("1".equals(n_gx)){
			rdoRouteType_1.setChecked(true);
		}else if("2".equals(n_gx)){
			rdoRouteType_2.setChecked(true);
		}else if("3".equals(n_gx)){
			rdoRouteType_3.setChecked(true);
		}
		
		if("1".equals(n_dzsj)){
			rdoArrivalTime_1.setChecked(true);
		}else if("0".equals(n_dzsj)){
			rdoArrivalTime_2.setChecked(true);
		}
		
		// nowEdit is set before each setText so the TextWatcher credits the text to the right
		// field and sets its clean button; it is reset to null so changes made while no field is
		// active are ignored.
		nowEdit=txtOrgan;
		txtOrgan.setText(c_jgmc);
		nowEdit=txtRoute;
		txtRoute.setText(c_ylmc);
		nowEdit=txtCar;
		txtCar.setText(c_cph);
		nowEdit=null;
	}
	
	/**
	 * RadioGroup選中選項事件
	 */
	private RadioGroup.OnCheckedChangeListener oChkChangelistener = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int rdoId) {
			// Also fires for init's setChecked calls, which write back the value just read.
			switch(rdoId){
			case R.id.statforecastFilterActivity_rdoArrivalStatus_0:
				n_ddqk="";
				break;
			case R.id.statforecastFilterActivity_rdoArrivalStatus_1:
				n_ddqk="1";
				break;
			case R.id.statforecastFilterActivity_rdoArrivalStatus_2:
				n_ddqk="2";
				break;
			case R.id.statforecastFilterActivity_rdoArrivalStatus_3:
				n_ddqk="0";
				break;
			case R.id.statforecastFilterActivity_rdoRouteTyle_0:
				n_gx="";
				break;
			case R.id.statforecastFilterActivity_rdoRouteTyle_1:
				n_gx="1";
				break;
			case R.id.statforecastFilterActivity_rdoRouteTyle_2:
				n_gx="2";
				break;
			case R.id.statforecastFilterActivity_rdoRouteTyle_3:
				n_gx="3";
				break;
			case R.id.statforecastFilterActivity_rdoArrivalTime_1:
				n_dzsj="1";
				break;
			case R.id.statforecastFilterActivity_rdoArrivalTime_2:
				n_dzsj="0";
				break;
			}
		}
	};
	
	/**
	 * 接收AutoCompleteActivity返回的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Any other result code, such as RESULT_CANCELED when the user backs out of the picker,
		// leaves every field and its text as they were.
		if(resultCode==RESULT_FIRST_USER){
			Bundle bundle = data.getExtras();
			// nowEdit decides which filter the result belongs to, so the listener that opened the
			// picker must set it before the launch.
			switch(nowEdit.getId()){
			case R.id.statforecastFilterActivity_txtOrgan:
				// For the organ field the picker's key becomes the code n_jgdh and its value
				// becomes the name c_jgmc. Route and car take the key, then, through the watcher,
				// the value the field shows; their pickers open with kvSame, so the two match.
				n_jgdh=bundle.getString("key");
				c_jgmc=bundle.getString("value");
				break;
			case R.id.statforecastFilterActivity_txtRoute:
				c_ylmc=bundle.getString("key");
				break;
			case R.id.statforecastFilterActivity_txtCar:
				c_cph=bundle.getString("key");
				break;
			}
			// For the organ field this only toggles its clean button, because the TextWatcher does
			// not change the organ code or name.
			nowEdit.setText(bundle.getString("value"));
		}
	}
	
	/**
	 * 焦點事件
	 */
	private View.OnFocusChangeListener oFocusChangeListener =new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus is ignored. The route and car fields only become the target for typed
			// text, while the organ field opens the picker at once.
			if(hasFocus){
				Map<String, String> param = new HashMap<String, String>();
				switch(v.getId()){
				case R.id.statforecastFilterActivity_txtOrgan:
					nowEdit=txtOrgan;
					param.put("cplType", "1");
					param.put("rule", "1");
					param.put("kvSame", "false");
					// Every picker launch uses request code 99; onActivityResult ignores
					// requestCode and relies on nowEdit instead.
					startSwitchActivityForResult(StationForecastFilterActivity.this, AutoCompleteActivity.class, param, false, 99, 0);
					break;
				case R.id.statforecastFilterActivity_txtRoute:
					nowEdit=txtRoute;
					break;
				case R.id.statforecastFilterActivity_txtCar:
					nowEdit=txtCar;
					break;
				}
			}
		}
	};
	
	/**
	 * 單擊事件
	 */
	private View.OnClickListener oClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Repeats the focus listener's work, so a click on a field that already has focus
			// still opens the organ picker or retargets nowEdit.
			Map<String, String> param = new HashMap<String, String>();
			switch(v.getId()){
			case R.id.statforecastFilterActivity_txtOrgan:
				nowEdit=txtOrgan;
				param.put("cplType", "1");
				param.put("rule", "1");
				param.put("kvSame", "false");
				startSwitchActivityForResult(StationForecastFilterActivity.this, AutoCompleteActivity.class, param, false, 99, 0);
				break;
			case R.id.statforecastFilterActivity_txtRoute:
				nowEdit=txtRoute;
				break;
			case R.id.statforecastFilterActivity_txtCar:
				nowEdit=txtCar;
				break;
			}
		}
	};
	
	/**
	 * 線路、車牌號查詢按鈕點擊事件
	 */
	private View.OnClickListener oCplClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The route and car pickers open only from these buttons, with kvSame "true" and
			// cplType "2" or "3".
			Map<String, String> param = new HashMap<String, String>();
			switch(v.getId()){
			case R.id.statforecastFilterActivity_btnQueryRoute:
				nowEdit=txtRoute;
				param.put("cplType", "2");
				param.put("rule", "1");
				param.put("kvSame", "true");
				startSwitchActivityForResult(StationForecastFilterActivity.this, AutoCompleteActivity.class, param, false, 99, 0);
				break;
			case R.id.statforecastFilterActivity_btnQueryCar:
				nowEdit=txtCar;
				param.put("cplType", "3");
				param.put("rule", "1");
				param.put("kvSame", "true");
				startSwitchActivityForResult(StationForecastFilterActivity.this, AutoCompleteActivity.class, param, false, 99, 0);
				break;
			}
		}
	};
	
	/**
	 * clean按鈕事件
	 */
	private View.OnClickListener oCleanClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.statforecastFilterActivity_btnCleanOrgan:
				// nowEdit is pointed at the field before it is cleared so the TextWatcher hides
				// its clean button; the organ code and name must be emptied here because the
				// watcher never touches them.
				nowEdit=txtOrgan;
				txtOrgan.setText("");
				n_jgdh="";
				c_jgmc="";
				break;
			case R.id.statforecastFilterActivity_btnCleanRoute:
				nowEdit=txtRoute;
				txtRoute.setText("");
				c_ylmc="";
				break;
			case R.id.statforecastFilterActivity_btnCleanCar:
				nowEdit=txtCar;
				txtCar.setText("");
				c_cph="";
				break;
			}
		}
	};
	
	/**
	 * 值更改事件
	 */
	private TextWatcher oTextChangeListener= new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Text in the route and car fields, typed or picked, becomes c_ylmc or c_cph. The organ
			// keeps the code and name of its picker result or clean button.
			if(nowEdit!=null){
				// Each branch hides the field's clean button when its text is empty and shows it
				// otherwise.
				switch(nowEdit.getId()){
				case R.id.statforecastFilterActivity_txtOrgan:
					if("".equals(s.toString())){
						btnCleanOrgan.setVisibility(View.GONE);
					}else{
						btnCleanOrgan.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.statforecastFilterActivity_txtRoute:
					// Typing "" here empties the route filter, so a cleared field sends c_ylmc ""
					// back on submit.
					c_ylmc=s.toString();
					if("".equals(s.toString())){
						btnCleanRoute.setVisibility(View.GONE);
					}else{
						btnCleanRoute.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.statforecastFilterActivity_txtCar:
					c_cph=s.toString();
					if("".equals(s.toString())){
						btnCleanCar.setVisibility(View.GONE);
					}else{
						btnCleanCar.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		}
	};
}
