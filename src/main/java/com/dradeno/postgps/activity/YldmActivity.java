/*
 * Displays the static layout activity_yldm and has no behaviour of its own.
 */
package com.dradeno.postgps.activity;

import android.os.Bundle;

public class YldmActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yldm);
	}
}
