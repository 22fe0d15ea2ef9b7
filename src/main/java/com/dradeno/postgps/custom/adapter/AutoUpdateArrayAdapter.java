package com.dradeno.postgps.custom.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 自动更新的列表适配器: shows the caller's own list of rows, so rows added to it show after
 * notifyDataSetChanged. Subclasses write getView.
 */
public abstract class AutoUpdateArrayAdapter extends BaseAdapter {
	private List<Map<String, Object>> data;
	/** The field that identifies a row. */
	protected String keyName;

	public AutoUpdateArrayAdapter(Context context, List<Map<String, Object>> data, String keyName) {
		this.data = data;
		this.keyName = keyName;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 刷新数据: shows the given list from now on.
	 */
	public void refreshDatas(List<Map<String, Object>> data) {
		this.data = data;
	}
}
