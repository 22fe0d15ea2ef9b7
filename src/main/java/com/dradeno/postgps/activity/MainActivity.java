package com.dradeno.postgps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeno.postgps.net.NetHandler;
import com.dradeno.postgps.net.NetThread;
import com.dradeno.postgps.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录主界面  
 */
public class MainActivity extends BaseActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		//邮路点名
		((ImageButton) findViewById(R.id.mainActivity_btnYldm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("cplType", "2");
				param.put("rule", "1");
				param.put("kvSame", "false");
				param.put("title", "邮路点名 - 请输入邮路名称");
				startSwitchActivityForResult(MainActivity.this, AutoCompleteActivity.class, param, false,2,0);
			}
		});
		//当前位置
		((ImageButton) findViewById(R.id.mainActivity_btnDqsb)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSwitchActivityForResult(MainActivity.this, DqsbActivity.class, null, false,0,0);
			}
		});

		//异常事件
		((ImageButton) findViewById(R.id.mainActivity_btnYcsj)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSwitchActivityForResult(MainActivity.this, YcsjActivity.class, null, false,0,0);
			}
		});

		//车辆状态
		((ImageButton) findViewById(R.id.mainActivity_btnClzt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSwitchActivityForResult(MainActivity.this, ClztActivity.class, null, false,0,0);
			}
		});

		//车辆点名
		((ImageButton) findViewById(R.id.mainActivity_btnCldm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("cplType", "3");
				param.put("rule", "1");
				param.put("kvSame", "false");
				param.put("title", "车辆点名 - 请输入出牌号码");
				startSwitchActivityForResult(MainActivity.this, AutoCompleteActivity.class, param, false,1,0);
			}
		});

		//离线地图
		((ImageButton) findViewById(R.id.mainActivity_btnOfflinemap)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSwitchActivityForResult(MainActivity.this, OfflineMapActivity.class, null, false,0,0);
			}
		});

		((TextView) findViewById(R.id.mainActivity_txtJgmc)).setText(this.app.mDBService.getSettingData("c_jgmc"));
		((TextView) findViewById(R.id.mainActivity_txtYhmc)).setText(this.app.mDBService.getSettingData("c_yhmc"));

		Map<String, String> param = new HashMap<String, String>();
		param.put("n_cldh", "81504");
		param.put("c_cph", "湘潭A123");
		param.put("n_jgdh", "");
		param.put("bj_c_bjms","发生了什么什么是报警啊啊 啊啊啊啊啊啊啊啊啊");
		param.put("bj_n_bjlx", "1101");
		param.put("bj_o_bjlx", "某某报警");
		param.put("bj_c_jd", "121.143685");
		param.put("bj_c_wd", "41.124094");
		runYcsjNoReadCountThread();
  
	}


	/**
	 * 未读异常事件数量显示消息机制定义
	 */
	private Handler mYcsjnoReadCountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			MainActivity.this.refreshYcsjNoReadCount();
		}
	};
	/**
	 * 未读异常事件数量显示
	 */
	private void refreshYcsjNoReadCount() {

		if (app.noReadAlarmCount == 0) {
			((LinearLayout)findViewById(R.id.linearlayout_ycsj_count_noread)).setVisibility(View.GONE);
		}else{
			((LinearLayout)findViewById(R.id.linearlayout_ycsj_count_noread)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.textview_ycsj_count_noread)).setText(String.valueOf(app.noReadAlarmCount));
		}

	}
	/**
	 * 更新未读异常事件数量
	 */
	private void runYcsjNoReadCountThread() {
		// 请求数据线程
		ycsjNoReadCountThread = new Thread() {
			public void run() {
				//后台循环发送消息
				while (true) {
					mYcsjnoReadCountHandler.sendEmptyMessage(1);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						// onDestroy interrupts the thread to end it.
						return;
					}
				}

			}
		};
		ycsjNoReadCountThread.start();
	}

	private Thread ycsjNoReadCountThread;

	@Override
	protected void onDestroy() {
		ycsjNoReadCountThread.interrupt();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showConfirmDialog(
					getString(R.string.mainActivity_isLogout),
					null,
					getString(R.string.Ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							if(AppUtil.isNetwork(MainActivity.this)){
							new NetThread(null) {

								@Override
								public void run() {

									mHandler.sendEmptyMessage(3);

									app.mNetService.doLogout();

									mHandler.sendEmptyMessage(4);
								}

							}.start();
								}else{
								app.Token = null;
								finish();
								   }
						}
					}, null, null, getString(R.string.Cancel), null);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 消息处理机制
	 */
	private NetHandler mHandler = new NetHandler(this) {

		@Override
		protected void call_LOGIN_DO_LOGOUT(Bundle b) {
			MainActivity.this.showDialog(3);
		}

		@Override
		protected void back_LOGIN_DO_LOGOUT(Bundle b) {
			MainActivity.this.app.Token = null;
			MainActivity.this.finish();
			MainActivity.this.removeDialog(3);
		}
	};


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case 3:
				progressDialog.setMessage(MainActivity.this.getString(R.string.mainActivity_logoutingAcc));
				dialog = progressDialog;
				break;
		}

		return dialog;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//启动车辆定位地图
		if (requestCode == 1 && resultCode == RESULT_FIRST_USER) {
            //取提交数据
			Bundle bundle = data.getExtras();
			String key = bundle.getString("key");
			String value = bundle.getString("value");
			//提交数据定义
			Map<String, String> param = new HashMap<String, String>();
			param.put("n_cldh", key);
			param.put("c_cph", value);
			param.put("n_jgdh", "");

			startSwitchActivity(this, com.dradeno.postgps.activity2015.DtjkActivity.class, param,false,0);
		}
		//启动邮路定位地图
		if (requestCode == 2 && resultCode == RESULT_FIRST_USER) {
			//测试向邮路提交点名信息
			Bundle bundle = data.getExtras();
			String key = bundle.getString("key");
			String value = bundle.getString("value");
			//提交数据定义
			Map<String, String> param = new HashMap<String, String>();
			param.put("n_cldh", "");
			param.put("c_cph", "");
			param.put("n_jgdh", "");
			param.put("n_yldh", key);
			param.put("c_ylmc", value);
			startSwitchActivity(this, com.dradeno.postgps.activity2015.DtjkActivity.class, param,false,0);

		}
	}

	/**
	 *返回activity执行刷新
	 */

	@Override
	protected void onResume() {
		refreshYcsjNoReadCount();
		super.onResume();
	}
}
