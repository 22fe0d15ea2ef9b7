package com.dradeno.postgps;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.custom.adapter.AutoUpdateArrayAdapter;
import com.dradeno.postgps.db.DBService;
import com.dradeno.postgps.log.LogService;
import com.dradeno.postgps.misc.MiscService;
import com.dradeno.postgps.net.NetService;
import com.dradeno.postgps.picture.PicService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 应用程序: holds the services and the state the screens share.
 */
public class MyApplication extends Application {
	private static final String TAG = MyApplication.class.getSimpleName();
	private static MyApplication mInstance = null;

	/** 下载数据线程开关 */
	public static boolean mDownDataThreadFlag = true;
	/** 下载数据间隔时间(毫秒) */
	public static long mDownDataIntervalTime = 60000;

	public DBService mDBService = null;
	public NetService mNetService = null;
	public PicService mPicService = null;
	public LogService mLogService = null;
	public MiscService mMiscService = null;
	/** Made by the first map screen. */
	public BMapManager mBMapManager = null;

	/** Set by login, cleared by logout. */
	public String Token = null;
	/** 机构级别名称 */
	public String orgTypeStr = "本单位";
	/** 预测时效(小时) */
	public String forecastTime = "2";
	/** 提醒开关 */
	public boolean isRemind = false;
	/** 主文件夹 */
	public String MainDirPath = "";

	public int noReadAlarmCount = 0;
	public int noReadAttentionCount = 0;
	public List<Map<String, Object>> localAlarmData = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> localAttentionData = new ArrayList<Map<String, Object>>();
	public AutoUpdateArrayAdapter localAlarmAdapter = null;
	public AutoUpdateArrayAdapter localAttentionAdapter = null;
	public JSONObject mJsonO_todayAlarmCount = null;

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mDBService = new DBService(this);
		mNetService = new NetService(this, getString(R.string.server_url));
		String t = mDBService.getSettingData("forecastTime");
		if (!"".equals(t)) {
			forecastTime = t;
		}
		isRemind = Boolean.parseBoolean(mDBService.getSettingData("isRemind"));
		// PicService creates the main folder, which the log service and downloads need.
		mPicService = new PicService(this);
		MainDirPath = mPicService.getMainDirPath();
		mLogService = new LogService(MainDirPath);
		mMiscService = new MiscService(this);
	}

	/**
	 * 地图SDK的事件: reports network and key errors.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.w(TAG, "map network error: " + iError);
			Toast.makeText(mInstance, "网络出错啦！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.w(TAG, "map key error: " + iError);
			Toast.makeText(mInstance, "地图授权失败，请检查key", Toast.LENGTH_LONG).show();
		}
	}
}
