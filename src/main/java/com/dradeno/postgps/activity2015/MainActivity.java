/*
 * Home screen of the app. It wires seven tiles and three monitoring buttons to other screens, and
 * shows five statistics that a background worker downloads. It also keeps a counter of unread
 * followed items current. onCreate starts two looping threads: one calls loadPageData every
 * MyApplication.mDownDataIntervalTime ms, and one posts to mWdgzNoReadCountHandler every 2 s.
 * loadPageData's worker reports each result to mHandler as a Message with codes 2000 to 2005, and
 * call_comm turns those codes into label text on the UI thread. onDestroy interrupts both loops.
 * The back key asks for confirmation, then logs out and finishes, and onActivityResult opens a
 * detail screen from the pickers' results.
 */
package com.dradeno.postgps.activity2015;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.MyApplication;
import com.dradeno.postgps.activity.AutoCompleteActivity;
import com.dradeno.postgps.activity.BaseActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.net.NetHandler;
import com.dradeno.postgps.net.NetThread;
import com.dradeno.postgps.util.AppUtil;
import com.dradeno.postgps.util.PublicUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主窗口
 * 
 */
public class MainActivity extends BaseActivity {

	/**
	 * Tag for the error and debug lines written by the download threads and the loadPageData
	 * worker.
	 */
	private static final String TAG = MainActivity.class.getSimpleName();
	
	/** 布局*/
	LinearLayout l_fn1, l_fn2, l_fn3, l_fn4, l_fn5, l_fn6, l_fn7;
	
	/** 功能6界面 */
	ImageButton t_fn6_1, t_fn6_2, t_fn6_3;
	
	
	
	/**
	 * 主窗口创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain every id looked up below; a missing id gives null, and the
		// setOnClickListener or setText call on it throws.
		setContentView(R.layout.activity2015_main_activity);
		
		// 获取控件
		l_fn1 = (LinearLayout)findViewById(R.id.l_fn1);
		l_fn2 = (LinearLayout)findViewById(R.id.l_fn2);
		l_fn3 = (LinearLayout)findViewById(R.id.l_fn3);
		l_fn4 = (LinearLayout)findViewById(R.id.l_fn4);
		l_fn5 = (LinearLayout)findViewById(R.id.l_fn5);
		l_fn6 = (LinearLayout)findViewById(R.id.l_fn6);
		l_fn7 = (LinearLayout)findViewById(R.id.l_fn7);
		t_fn6_1 = (ImageButton)findViewById(R.id.t_fn6_1);
		t_fn6_2 = (ImageButton)findViewById(R.id.t_fn6_2);
		t_fn6_3 = (ImageButton)findViewById(R.id.t_fn6_3);
		
		l_fn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Request code 0 matches no branch in onActivityResult, so results from this
				// screen and the other code-0 launches are ignored.
				startSwitchActivityForResult(MainActivity.this, StationForecastActivity.class, null, false, 0, 0);
			}
		});
		l_fn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Request code 1 shares the first onActivityResult branch, so a RESULT_FIRST_USER
				// reply from this screen also opens ZdddYbmxActivity with its "key" and "value"
				// extras.
				startSwitchActivityForResult(MainActivity.this, YcsjMainActivity.class, null, false, 1, 0);
			}
		});
		l_fn3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startSwitchActivityForResult(MainActivity.this, PredictActivity.class, null, false, 0, 0);
			}
		});
		l_fn4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startSwitchActivityForResult(MainActivity.this, CllcActivity.class, null, false, 0, 0);
			}
		});
		l_fn5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startSwitchActivityForResult(MainActivity.this, LateTaskActivity.class, null, false, 0, 0);
			}
		});
		l_fn6.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tile 6 only shows a toast; the actions under it are the three t_fn6 buttons
				// wired below.
				Toast.makeText(getApplicationContext(), "功能6", Toast.LENGTH_LONG).show();
			}
		});
		
		l_fn7.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startSwitchActivityForResult(MainActivity.this, SoftwareSettingActivity.class, null, false, 0, 0);
			}
		});
		
		// 功能6界面事件"车辆"
		t_fn6_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> param = new HashMap<String, String>();
		        param.put("cplType", "3");  // 车牌类型
		        param.put("rule", "1");  // 规则
		        param.put("kvSame", "false");  // true or false
		        param.put("title", "车辆监控 - 请输入出牌号码");  // 标题
		        // Request code 1 sends the picked entry to onActivityResult, which passes "key" as
		        // n_cldh and "value" as c_cph.
		        startSwitchActivityForResult(MainActivity.this, AutoCompleteActivity.class, param, false, 1, 0);
			}
		});
		
		// 功能6界面事件"邮路"
		t_fn6_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> param = new HashMap<String, String>();
		        param.put("cplType", "2");  // 线路类型
		        param.put("rule", "1");  // 规则
		        param.put("kvSame", "false");  // true or false
		        param.put("title", "邮路监控 - 请输入邮路名称");  // 标题
		        // Request code 2 selects the second onActivityResult branch, which reads both the
		        // route extras and the car extras.
		        startSwitchActivityForResult(MainActivity.this, AutoCompleteActivity.class, param, false, 2, 0);
			} 
		});
		
		// 功能6界面事件"我的关注"
		t_fn6_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launched with request code 1, the same code as the vehicle picker, so its
				// RESULT_FIRST_USER reply is handled as a vehicle choice.
				startSwitchActivityForResult(MainActivity.this, WdgzActivity.class, null, false, 1, 0);
			}
		});
		
		// 刷新按钮，刷新加载数据
		ImageButton mainActivity_btnReload = (ImageButton) findViewById(R.id.mainActivity_btnReload);
		mainActivity_btnReload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Runs the same loadPageData as the timer thread. Each call starts its own worker,
				// so a manual refresh can run alongside an automatic pass.
				loadPageData();
			}
		});

        // 填充机构名称、用户名称
        TextView mainActivity_txtJgmc = (TextView)findViewById(R.id.mainActivity_txtJgmc);
        // Organisation and user names come from the local settings store and are set once here;
        // they are not refreshed after that.
        mainActivity_txtJgmc.setText(app.mDBService.getSettingData("c_jgmc"));
        TextView mainActivity_txtYhmc = (TextView)findViewById(R.id.mainActivity_txtYhmc);
        mainActivity_txtYhmc.setText(app.mDBService.getSettingData("c_yhmc"));
		
		// 开启下载数据线程
		runDownDataThread();
		// Both polling threads start here and are kept in fields so onDestroy can interrupt them.
		runWdgzNoReadCountThread();
	}
	
	/** 刷新我的关注未读数量的Handler对象 */ 
    private Handler mWdgzNoReadCountHandler = new Handler(){
    	// This handler is built in a field initializer, which runs on the main thread, so
    	// handleMessage runs on the UI thread and may touch views.
    	@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			refreshWdgzNoReadCount();
		}
    };
	
	/**
	 * 开启下载数据线程
	 */
	private void runDownDataThread(){
		// Kept in a field so onDestroy can interrupt it.
		downDataThread = new Thread(){	
			@Override
			public void run(){
				// This loop ends when onDestroy interrupts it. Each pass calls loadPageData only
				// while mDownDataThreadFlag is true, then sleeps. Any other exception is logged and
				// the loop goes on with the next pass.
				while (true){
					try{
						// 下载数据
						if (MyApplication.mDownDataThreadFlag == true){
							// loadPageData only spawns a worker and returns. The interval is
							// therefore timed from the start of each pass, and a new pass can
							// begin before the previous requests have finished.
							loadPageData();
						}
						// 休眠
						Thread.sleep(MyApplication.mDownDataIntervalTime);
					}catch (InterruptedException e){
						// Thread.sleep throws at once if the interrupt flag is already set, so an
						// interrupt that arrives during loadPageData still ends the loop at the
						// next sleep.
						return;
					}catch (Exception e){
						Log.e(TAG, "下载数据线程报错");
						e.printStackTrace();
					}
				}
			}
		};
		downDataThread.start();
	}

	private Thread downDataThread, wdgzNoReadCountThread;
	
	
	/**
     * 加载页面数据
     * 
     */
    private void loadPageData(){
    	
    	// 判断是否有网络
        if (AppUtil.isNetwork(this) == false){
        	// With no network nothing is sent, so the labels keep their last values and no
        	// placeholders appear.
        	return;
        }
    	
        // 线程
        new Thread(){
			public void run(){
				
		        Log.d(TAG, "调用下载数据线程开始！");
				
		        try{
		            
		        	// 今日待办任务
		        	Message msg1 = new Message();
					// Code 2000 is posted first so that all five labels show their placeholders
					// before the slow requests start.
					msg1.what = 2000;
					mHandler.sendMessage(msg1);

		        	// The five requests run one after another on this worker. Each map must hold a
		        	// "result" that parses as an int; "msg" and "data" go through String.valueOf,
		        	// so a missing value becomes the text "null".
		        	Map<String, Object> m = app.mNetService.getTodayTaskCount();
					Message msg2 = new Message();
					Bundle b2 = new Bundle();
					// A missing "result" throws here. The outer catch then skips every remaining
					// request, and those labels stay in their placeholder state.
					b2.putInt("result", Integer.valueOf(m.get("result").toString()));
					b2.putString("msg", String.valueOf(m.get("msg")));
					b2.putString("data", String.valueOf(m.get("data")));
					msg2.setData(b2);
					msg2.what = 2001;
					mHandler.sendMessage(msg2);
		        	
		        	// 今日异常事件统计
					m = app.mNetService.getToDayAlarmCount();
					msg2 = new Message();
					b2 = new Bundle();
					b2.putInt("result", Integer.valueOf(m.get("result").toString()));
					b2.putString("msg", String.valueOf(m.get("msg")));
					b2.putString("data", String.valueOf(m.get("data")));
					msg2.setData(b2);
					msg2.what = 2002;
					mHandler.sendMessage(msg2);
		        	
		        	// 预测时间内到达的车次及邮件量统计
					int forecastSeconds = Integer.valueOf(app.forecastTime) * 3600;
					m = app.mNetService.getYqddGl(forecastSeconds);
					msg2 = new Message();
					b2 = new Bundle();
					b2.putInt("result", Integer.valueOf(m.get("result").toString()));
					b2.putString("msg", String.valueOf(m.get("msg")));
					b2.putString("data", String.valueOf(m.get("data")));
					msg2.setData(b2);
					msg2.what = 2003;
					mHandler.sendMessage(msg2);
		        	
		        	// 本单位车辆今日已行驶总里程（公里）
					m = app.mNetService.getTodayAllMileage();
					msg2 = new Message();
					b2 = new Bundle();
					b2.putInt("result", Integer.valueOf(m.get("result").toString()));
					b2.putString("msg", String.valueOf(m.get("msg")));
					b2.putString("data", String.valueOf(m.get("data")));
					msg2.setData(b2);
					msg2.what = 2004;
					mHandler.sendMessage(msg2);
					
					// 昨日晚点待处理任务
					Date d = new Date(new Date().getTime() - DateUtils.DAY_IN_MILLIS);
					String datestr = PublicUtil.getDateForYYYYMMDD(d);
					m = app.mNetService.getYesterdayLateTaskCount(datestr);
					msg2 = new Message();
					b2 = new Bundle();
					b2.putInt("result", Integer.valueOf(m.get("result").toString()));
					b2.putString("msg", String.valueOf(m.get("msg")));
					b2.putString("data", String.valueOf(m.get("data")));
					msg2.setData(b2);
					msg2.what = 2005;
					mHandler.sendMessage(msg2);  		
					
		        }catch (Exception e){
		            // Failures are only logged; no message tells the screen, so the remaining
		            // labels keep their "查询中" placeholders.
		            Log.e(TAG, e.getLocalizedMessage());
		        }
				Log.d(TAG, "调用下载数据线程结束！");
			}
		}.start();
    }
    
    
    
    /**
     * call_comm branches on the codes 2000 to 2005 that loadPageData's worker sends. For each
     * code, result 1 shows the data, and any other result shows zero plus the server's "msg" text.
     */
    private NetHandler mHandler = new NetHandler(MainActivity.this){

    	// 通用消息
		@Override
		protected void call_comm(Message msg) {
			
			// 开始查询，显示查询中
			if (msg.what == 2000){
				// Code 2000 sets the placeholder text on all five labels, with "?" in place of
				// each number.
				TextView tv_qx = (TextView) findViewById(R.id.tv_jrztrw);
				tv_qx.setText("在途车辆 ? 台(查询中)");
				
				// 异常数据统计
				TextView tv = (TextView) findViewById(R.id.tv_jrycsj);
				tv.setText("今日异常事件 ? 个(查询中)");
				TextView v = (TextView) findViewById(R.id.wlnxsddbjbscc);
				v.setText("未来 " + app.forecastTime + " 小时内到达" + app.orgTypeStr + " ? 车次， ?吨邮件" + "(查询中)");
		    	// 行驶里程
				TextView tv_lc = (TextView) findViewById(R.id.cllctextinfo);
				tv_lc.setText("今日本单位车辆已行驶里程  ?公里(查询中)");
			    
			    // 昨日晚点待处理任务
			    TextView tv_zrwd = (TextView) findViewById(R.id.tv_zrwdylrw);
			    tv_zrwd.setText("昨日晚点邮路任务  ? 个(查询中)");
			}
			
			// 获取今日待办任务
			if (msg.what == 2001){
				if (msg.getData().getInt("result") == 1){
					// 任务数据统计
					TextView tv = (TextView) findViewById(R.id.tv_jrztrw);
					tv.setText("在途车辆 " + msg.getData().getString("data") + " 台");
				}else{
					// 任务数据统计
					TextView tv = (TextView) findViewById(R.id.tv_jrztrw);
					tv.setText("在途车辆 0 个" + "(出错!" + msg.getData().getString("msg") + ")");
				}
			}
			
			// 获取今日异常事件统计
			if (msg.what == 2002){
				if (msg.getData().getInt("result") == 1){
					// 异常数据统计
					try{
						// "data" must be a JSON object. It is stored in app.mJsonO_todayAlarmCount
						// before the counts are read, so the object is kept even if summing fails.
						JSONObject job = new JSONObject(msg.getData().getString("data"));
						// 将此数据保存起来
						app.mJsonO_todayAlarmCount = job;
						
						// The five counts are summed. For example zdwd 1, fcwd 2, cs 0, pl 3 and
						// sb 1 give 7. A missing key, or a value that is not an Integer, throws,
						// and the catch shows 0.
						Integer zdwd = (Integer) job.get("zdwd"); // 晚点
						Integer fcwd = (Integer) job.get("fcwd"); // 晚发
						Integer cs = (Integer) job.get("cs"); //超时
						Integer pl = (Integer) job.get("pl"); // 偏离
						Integer sb = (Integer) job.get("sb"); // 设备
						
						TextView tv = (TextView) findViewById(R.id.tv_jrycsj);
						tv.setText("今日异常事件  " + String.valueOf(zdwd + fcwd + cs + pl + sb) + " 个");
					}catch (Exception e){
						TextView tv = (TextView) findViewById(R.id.tv_jrycsj);
						tv.setText("今日异常事件 0 个");
					}
				}else{
					// 异常数据统计
					TextView tv = (TextView) findViewById(R.id.tv_jrycsj);
					tv.setText("今日异常事件 0 个" + "(出错!" + msg.getData().getString("msg") + ")");
				}
			}
			
			// 预测时间内到达的车次及邮件量统计
			if (msg.what == 2003){
				if (msg.getData().getInt("result") == 1){
					
					try{
						// zcsl is read as an int and zyjzl is shown as its raw string. Either key
						// missing goes to the catch, which shows 0 trips and 0 tonnes.
						JSONObject job = new JSONObject(msg.getData().getString("data"));
						TextView v = (TextView) findViewById(R.id.wlnxsddbjbscc);
						v.setText("未来 " + app.forecastTime + " 小时内到达" + app.orgTypeStr + " " + job.getInt("zcsl") + " 车次， " + job.getString("zyjzl") + "吨邮件");
			    	}catch (Exception e){
						TextView v = (TextView) findViewById(R.id.wlnxsddbjbscc);
						v.setText("未来 " + app.forecastTime + " 小时内到达" + app.orgTypeStr + " 0 车次， 0吨邮件");	
			    	}
					
				}else{
					TextView v = (TextView) findViewById(R.id.wlnxsddbjbscc);
					v.setText("未来 " + app.forecastTime + " 小时内到达" + app.orgTypeStr + " 0 车次， 0吨邮件" + "(出错!" + msg.getData().getString("msg") + ")");
				}
			}
			
			// 本单位车辆今日已行驶总里程（公里）
			if (msg.what == 2004){
				if (msg.getData().getInt("result") == 1){
					TextView v = (TextView) findViewById(R.id.cllctextinfo);
					// On success the "data" string is shown as is, with no number parsing, so any
					// text the server returns appears in the label.
					v.setText("今日本单位车辆已行驶里程   " + msg.getData().getString("data") + " 公里");
				}else{
					TextView v = (TextView) findViewById(R.id.cllctextinfo);
					v.setText("今日本单位车辆已行驶里程  0 公里" + "(出错!" + msg.getData().getString("msg") + ")");
				}
			}
			
			// 昨日晚点待处理任务
			if (msg.what == 2005){
				if (msg.getData().getInt("result") == 1){
					TextView v = (TextView) findViewById(R.id.tv_zrwdylrw);
					v.setText("昨日晚点邮路任务 " + msg.getData().getString("data") + " 个");
				}else{
					TextView v = (TextView) findViewById(R.id.tv_zrwdylrw);
					v.setText("昨日晚点邮路任务  0 个" + "(出错!" + msg.getData().getString("msg") + ")");
				}
			}
			
		}

		@Override
		protected void back_LOGIN_DO_LOGOUT(Bundle b) {
			// After logout the token is cleared and the activity closes, so it does not remain
			// open without a session.
			app.Token = null;
			finish();
			// 关闭等待框
			MainActivity.this.removeDialog(3);
		}

		@Override
		protected void call_LOGIN_DO_LOGOUT(Bundle b) {
			// showDialog(3) goes through onCreateDialog case 3, which returns the progress dialog
			// with the logout text.
			showDialog(3);
		}

		@Override
		protected void BACK_CLIENT_GET_TODAYALARMCOUNT(Bundle b) {
			
		}
    	
    };
	
	// 刷新未读消息
	private void refreshWdgzNoReadCount(){
		// Shows app.noReadAttentionCount as it is now; this class never writes that value, it only
		// re-reads it on each poll and on resume.
		TextView v = (TextView) findViewById(R.id.textview_wdgz_count_noread);
		v.setText(String.valueOf(app.noReadAttentionCount));
	}
	
	private void runWdgzNoReadCountThread(){
		wdgzNoReadCountThread = new Thread(){
			@Override
			public void run(){
				// Polls every 2 seconds until onDestroy interrupts it. The handler only re-reads
				// app.noReadAttentionCount, so the message code is not used.
				while (1 == 1){
					// The message is posted before the sleep, so the first refresh happens as soon
					// as the thread starts.
					mWdgzNoReadCountHandler.sendEmptyMessage(1);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return;
					}	
				}	
			}
		};
		wdgzNoReadCountThread.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 注销帐号
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The back key is always consumed and only opens the confirm dialog. The activity
			// closes only through the logout paths, and Cancel leaves it open.
			showConfirmDialog(getString(R.string.mainActivity_isLogout),
				null,
				getString(R.string.Ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 判断是否有网络
				        if (AppUtil.isNetwork(MainActivity.this) == false){
				        	// Offline, the server logout is skipped; only the local token is
				        	// cleared before finishing.
				        	app.Token = null;
				        	MainActivity.this.finish();
				        	return;
				        }
						// 线程
				        new NetThread(null){
							public void run(){
								// doLogout runs off the UI thread, between messages 3 and 4 posted
								// to mHandler.
								mHandler.sendEmptyMessage(3);
								app.mNetService.doLogout();
								mHandler.sendEmptyMessage(4);
							}
						}.start();
					}
				},
				null,
				null,
				getString(R.string.Cancel), null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 3 is handled. It reuses the progressDialog field with the logout text, and any
		// other id returns null.
		switch (id) {
			// 注销
			case 3:
				progressDialog.setMessage(getString(R.string.mainActivity_logoutingAcc));
				return progressDialog;
		}
		return null;
	}
	
	/**
     * 监控下级跳回的
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is also used for YcsjMainActivity and WdgzActivity, so RESULT_FIRST_USER
        // from any of them lands here. The returned data must carry extras, with "key" as the
        // vehicle id and "value" as the plate.
        if (requestCode == 1 && resultCode == RESULT_FIRST_USER) {
        	Bundle b = data.getExtras();
    		String key = b.getString("key");
    		String value = b.getString("value");
    	    // 跳转到详细界面
    		Map<String, String> param = new HashMap<String, String>();
    		param.put("n_cldh", key);
    		param.put("c_cph", value);
    		param.put("n_jgdh", "");
    		// Opens the detail screen with only the vehicle fields set; route fields are given
    		// only in the request code 2 branch.
    		startSwitchActivity(MainActivity.this, ZdddYbmxActivity.class, param, false, 0);
        }
        
        // For request 2 the car comes from the "n_cldh" and "c_cph" extras, the route from "key"/"value".
        if (requestCode == 2 && resultCode == RESULT_FIRST_USER) {
        	Bundle b = data.getExtras();
    		String key = b.getString("key");
    		String value = b.getString("value");
    	    // 跳转到详细界面
    		Map<String, String> param = new HashMap<String, String>();
    		param.put("n_cldh", b.getString("n_cldh"));
    		param.put("c_cph", b.getString("c_cph"));
    		param.put("n_yldh", key);
    		param.put("c_ylmc", value);
    		param.put("n_jgdh", "");
    		// Both branches open ZdddYbmxActivity with request code 0 and never finish this
    		// screen.
    		startSwitchActivity(MainActivity.this, ZdddYbmxActivity.class, param, false, 0);
        }
    }

    @Override
    protected void onResume(){
    	// Refreshing here shows the current unread count as soon as the screen returns, without
    	// waiting up to 2 s for the poller.
    	refreshWdgzNoReadCount();
    	super.onResume();
    }

    @Override
    protected void onDestroy(){
    	// Interrupting makes both loops leave at their next sleep.
    	downDataThread.interrupt();
    	wdgzNoReadCountThread.interrupt();
    	super.onDestroy();
    }
}
