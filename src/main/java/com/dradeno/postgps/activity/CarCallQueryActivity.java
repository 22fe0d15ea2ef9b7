/*
 * Lets the user pick a vehicle and then opens DtjkActivity for it. Focusing or tapping the text
 * field starts AutoCompleteActivity with request code 99. onActivityResult stores the returned key
 * and value in n_cldh and c_cph and shows the value in the field. The query button goes on only
 * when n_cldh is non-empty. The clear button resets the field and n_cldh, and the TextWatcher
 * shows the clear button only while the field has text.
 */
package com.dradeno.postgps.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user pick a vehicle through AutoCompleteActivity, then opens DtjkActivity with
 * the key and text of the pick.
 */
public class CarCallQueryActivity extends BaseActivity {
	private EditText txtCar;
	private ImageButton btnCleanCar;
	/**
	 * Empty means no vehicle is picked yet, or the pick was cleared. The query button checks only
	 * this field, not c_cph.
	 */
	private String n_cldh = "";
	private String c_cph = "";
	private View.OnFocusChangeListener oFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus does nothing. Only gaining focus opens the picker.
			if (hasFocus) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("cplType", "3");
				param.put("rule", "1");
				param.put("kvSame", "false");
				startSwitchActivityForResult(CarCallQueryActivity.this, AutoCompleteActivity.class, param, false, 99,
						0);
			}
		}
	};

	private View.OnClickListener oClickListener = new View.OnClickListener() {
		// Opens the same picker with the same parameters as the focus listener. A tap on a field
		// that already has focus brings no focus change, so without this it would not reopen the
		// picker.
		public void onClick(View v) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("cplType", "3");
			param.put("rule", "1");
			param.put("kvSame", "false");
			startSwitchActivityForResult(CarCallQueryActivity.this, AutoCompleteActivity.class, param, false, 99, 0);
		}
	};
	private View.OnClickListener oCleanClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			txtCar.setText("");
			// c_cph keeps its old value here. That is harmless because the next pick overwrites it
			// and the query is gated on n_cldh alone.
			n_cldh = "";
		}
	};
	private TextWatcher oTextChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// This also runs when onActivityResult or the clear button sets the text. A non-empty
			// pick shows the clear button and a clear hides it.
			if ("".equals(s.toString())) {
				btnCleanCar.setVisibility(View.GONE);
			} else {
				btnCleanCar.setVisibility(View.VISIBLE);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carcall_query_activity);
		this.txtCar = (EditText) findViewById(R.id.carCallQueryActivity_txtCarNo);
		this.btnCleanCar = (ImageButton) findViewById(R.id.carCallQueryActivity_btnCleanCar);
		this.txtCar.setOnFocusChangeListener(oFocusChangeListener);
		this.txtCar.setOnClickListener(oClickListener);
		this.btnCleanCar.setOnClickListener(oCleanClickListener);
		this.txtCar.addTextChangedListener(oTextChangeListener);
		((ImageButton) findViewById(R.id.carCallQueryActivity_btnBack)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.carCallQueryActivity_btnQuery)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty n_cldh shows a toast instead of opening DtjkActivity.
				if ("".equals(n_cldh)) {
					Toast.makeText(CarCallQueryActivity.this, R.string.carCallQueryActivity_needCondition,
							Toast.LENGTH_LONG).show();
				} else {
					Map<String, String> param = new HashMap<String, String>();
					param.put("n_cldh", n_cldh);
					param.put("c_cph", c_cph);
					// n_jgdh is always sent empty from this screen. Clzt_detailsActivity fills it
					// from the row's n_sydwdh instead.
					param.put("n_jgdh", "");
					startSwitchActivity(CarCallQueryActivity.this, com.dradeno.postgps.activity2015.DtjkActivity.class, param, false, 0);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any result with RESULT_FIRST_USER is taken as a
		// pick. Other result codes, such as a cancel, keep the previous pick. The extras must
		// carry "key" and "value".
		if (resultCode == Activity.RESULT_FIRST_USER) {
			Bundle b = data.getExtras();
			n_cldh = b.getString("key");
			c_cph = b.getString("value");
			txtCar.setText(c_cph);
		}
	}
}
