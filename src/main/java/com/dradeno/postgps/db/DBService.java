package com.dradeno.postgps.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Map;

/**
 * 数据库服务层: settings kept across restarts (the last account, the forecast hours, the reminder).
 */
public class DBService {
	private DBHelper dbHelper = null;

	public DBService(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 获取设置值, "" when absent.
	 */
	public String getSettingData(String key) {
		Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT c_value FROM setting WHERE c_key = ?",
				new String[] { key });
		try {
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	private void setSettingData(String key, String value) {
		ContentValues v = new ContentValues();
		v.put("c_key", key);
		v.put("c_value", value);
		dbHelper.getWritableDatabase().replace("setting", null, v);
	}

	/**
	 * 保存最后登录的帐号: each entry (n_yhdh, c_yhdm, c_yhmc, n_jgdh, n_jglx, c_jgdm, c_jgmc) as text.
	 */
	public void setLastUserInfo(Map<String, Object> accMap) {
		for (Map.Entry<String, Object> e : accMap.entrySet()) {
			setSettingData(e.getKey(), String.valueOf(e.getValue()));
		}
	}

	public String getLastOrganCode() {
		return getSettingData("c_jgdm");
	}

	public String getLastUserCode() {
		return getSettingData("c_yhdm");
	}

	public void setForecastTime(String forecastTime) {
		setSettingData("forecastTime", forecastTime);
	}

	public void setIsRemind(boolean isRemind) {
		setSettingData("isRemind", String.valueOf(isRemind));
	}
}
