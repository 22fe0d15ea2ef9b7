/*
 * Shows five tappable rows, one per alarm category, each with today's count for that category.
 * Tapping a row opens YcsjListActivity with two parameters: n_lx holds the category number from 1
 * to 5 and c_lx holds its Chinese label, so the list screen gets both the code and the text. The
 * counts come from app.mJsonO_todayAlarmCount. They are read once while the view is set up, so
 * they reflect that shared object as it stood when onCreate ran.
 */
package com.dradeno.postgps.activity2015;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YcsjMainActivity extends BaseActivity {

	private final String TAG = YcsjMainActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_ycsj_main);
		initView();
	}

	private void initView() {
		findViewById(R.id.layout_ycsj_zdwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a fresh map, so one row's parameters cannot leak into another.
				// The five listeners differ only in the n_lx number and c_lx label they put here.
				Map<String, String> para =new HashMap<String, String>();
				para.put("n_lx", "1");
				para.put("c_lx", "到达晚点");
				
				startSwitchActivityForResult(YcsjMainActivity.this,
						YcsjListActivity.class, para, false, 1, 0);
			}
		});
		
		findViewById(R.id.layout_ycsj_fcwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> para =new HashMap<String, String>();
				para.put("n_lx", "2");
				para.put("c_lx", "实际发车晚点");
				
				startSwitchActivityForResult(YcsjMainActivity.this,
						YcsjListActivity.class, para, false, 1, 0);
			}
		});
		
		findViewById(R.id.layout_ycsj_cs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> para =new HashMap<String, String>();
				para.put("n_lx", "3");
				para.put("c_lx", "超速");
				
				startSwitchActivityForResult(YcsjMainActivity.this,
						YcsjListActivity.class, para, false, 1, 0);
			}
		});
		
		findViewById(R.id.layout_ycsj_ylpy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> para =new HashMap<String, String>();
				para.put("n_lx", "4");
				para.put("c_lx", "偏离");
				
				startSwitchActivityForResult(YcsjMainActivity.this,
						YcsjListActivity.class, para, false, 1, 0);
			}
		});
		
		findViewById(R.id.layout_ycsj_ylsb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> para =new HashMap<String, String>();
				para.put("n_lx", "5");
				para.put("c_lx", "失步");
				
				startSwitchActivityForResult(YcsjMainActivity.this,
						YcsjListActivity.class, para, false, 1, 0);
			}
		});
	
		
		// When the shared count object is null nothing is filled in, and the count views keep
		// whatever text the layout gives them.
		JSONObject jSO_data= app.mJsonO_todayAlarmCount;
		if(jSO_data!=null)
		{
			
			try {
				// All five reads happen before any text is set. If one key is missing, get throws
				// JSONException and none of the five counts are shown, not just the missing one.
				Integer zdwd=(Integer)jSO_data.get("zdwd");
				Integer fcwd=(Integer)jSO_data.get("fcwd");
				Integer cs=(Integer)jSO_data.get("cs");
				Integer pl=(Integer)jSO_data.get("pl");
				Integer sb=(Integer)jSO_data.get("sb");
				
				((TextView)findViewById(R.id.textview_ycsj_zdwd_count)).setText(String.valueOf(zdwd));
				((TextView)findViewById(R.id.textview_ycsj_fcwd_count)).setText(String.valueOf(fcwd));
				((TextView)findViewById(R.id.textview_ycsj_cs_count)).setText(String.valueOf(cs));
				((TextView)findViewById(R.id.textview_ycsj_pl_count)).setText(String.valueOf(pl));
				((TextView)findViewById(R.id.textview_ycsj_sb_count)).setText(String.valueOf(sb));
				
				
			} catch (JSONException e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	


}
