package com.dradeno.postgps.activity;

import android.os.Bundle;

public class SkyYldmActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
