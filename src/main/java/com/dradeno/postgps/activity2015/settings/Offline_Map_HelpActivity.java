/*
 * Shows a static help screen for offline maps; its back handler only finishes the activity.
 */
package com.dradeno.postgps.activity2015.settings;

import android.os.Bundle;
import android.view.View;

import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.R;

public class Offline_Map_HelpActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_offline_map_help);
	}
	
	public void offlinemap_help_activity_back(View v){
		finish();
	}
}
