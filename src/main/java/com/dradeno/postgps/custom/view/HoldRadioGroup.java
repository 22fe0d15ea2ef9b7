package com.dradeno.postgps.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A RadioGroup that keeps setOnCheckedChangeListener for itself and passes each check on to the
 * listener set by setOutsideOnCheckedChangeListener.
 */
public class HoldRadioGroup extends RadioGroup {
	private OnCheckedChangeListener outsideListener;

	public HoldRadioGroup(Context context) {
		super(context);
		init();
	}

	public HoldRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (outsideListener != null) {
					outsideListener.onCheckedChanged(group, checkedId);
				}
			}
		});
	}

	public void setOutsideOnCheckedChangeListener(OnCheckedChangeListener listener) {
		outsideListener = listener;
	}
}
