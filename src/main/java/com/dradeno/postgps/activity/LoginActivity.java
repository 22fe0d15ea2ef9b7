/*
 * Login runs on a NetThread that calls app.mNetService.doLogin with the organ code _c_jgdm and the
 * typed user and password, then posts codes 1 and 2 to mHandler. The handler's login callbacks
 * show and close progress dialog 1. On result 1 they store the account, set app.Token and open
 * MainActivity. The organ field shows a name while _c_jgdm keeps the code, and both come back from
 * AutoCompleteActivity through onActivityResult. When a version check reports a new version,
 * UpdateManager downloads an APK on its own thread and hands it to the installer. A second back
 * press within two seconds terminates the app.
 */
package com.dradeno.postgps.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.R;
import com.dradeno.postgps.net.NetHandler;
import com.dradeno.postgps.net.NetThread;
import com.dradeno.postgps.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. It prefills the last organ and user from mDBService and tries to log in as soon as
 * it opens; the password is never prefilled, so that try asks for it.
 */
public class LoginActivity extends BaseActivity {
	private EditText txtJgdm, txtYhdm, txtYhmm;
	private Button btnLogin;
	/**
	 * Account JSON from the last successful login; initAcc copies its fields into mDBService.
	 */
	private JSONObject oLoginAcc;
	/**
	 * Organ code sent to doLogin. It starts as the last stored code and is replaced by the key
	 * picked in AutoCompleteActivity, while txtJgdm only shows the organ name.
	 */
	private String _c_jgdm = "";
	/**
	 * Field that receives the next picker result; it is set just before AutoCompleteActivity is
	 * launched.
	 */
	private EditText nowEdit;
	/**
	 * Time of the last back press that showed the exit hint. Starting at zero makes the first
	 * press always show it.
	 */
	private long exitTime = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_activity);
		btnLogin = (Button) findViewById(R.id.loginActivity_btnLogin);
		txtJgdm = (EditText) findViewById(R.id.loginActivity_txtJgdm);
		txtYhdm = (EditText) findViewById(R.id.loginActivity_txtYhdm);
		txtYhmm = (EditText) findViewById(R.id.loginActivity_txtYhmm);
		TextView txtVersion = (TextView) findViewById(R.id.loginActivity_txtVersion);
		txtVersion.setText("v " + AppUtil.getVersionName(this));
		_c_jgdm = app.mDBService.getLastOrganCode();
		// The organ field shows the stored organ name, not the code; the code lives in _c_jgdm.
		txtJgdm.setText(app.mDBService.getSettingData("c_jgmc"));
		txtYhdm.setText(app.mDBService.getLastUserCode());
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AppUtil.isNetwork(LoginActivity.this)) {					
					Toast.makeText(LoginActivity.this, R.string.needNetwork,
							Toast.LENGTH_LONG).show();
				} else {
					// 登录
					String c_yhdm = txtYhdm.getText().toString().trim();
					String c_yhmm = txtYhmm.getText().toString().trim();					
					// _c_jgdm is checked rather than the organ field's text, so a name shown
					// without a code still counts as empty.
					if ("".equals(_c_jgdm) || "".equals(c_yhdm)
							|| "".equals(c_yhmm)) {
						Toast.makeText(
								LoginActivity.this,
								getString(R.string.loginActivity_plsInputAccPwd),
								Toast.LENGTH_LONG).show();
					} else {
						// Values travel through the NetThread map and are read back in run, since
						// the thread runs after this listener returns.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("c_yhdm", c_yhdm);
						map.put("c_yhmm", c_yhmm);
						new NetThread(map) {
							public void run() {
								String c_yhdm = String.valueOf(map.get("c_yhdm"));
								String c_yhmm = String.valueOf(map.get("c_yhmm"));
								// Posted before doLogin blocks this thread so the login progress
								// dialog is up during the call.
								mHandler.sendEmptyMessage(1);
								Map<String, Object> rmap = app.mNetService
										.doLogin(_c_jgdm, c_yhdm, c_yhmm);
								Message msg = new Message();
								msg.what = 2;
								Bundle data = new Bundle();
								data.putInt("result",
										Integer.valueOf(rmap.get("result")
												.toString()));
								data.putString("msg",
										String.valueOf(rmap.get("msg")));
								data.putString("data",
										String.valueOf(rmap.get("data")));
								msg.setData(data);
								mHandler.sendMessage(msg);
							}
						}.start();
					}
				}
			}
		});
		// Submits right away with the prefilled values. The same network and empty-field checks
		// apply, so a missing value, such as the password, only raises a toast.
		btnLogin.callOnClick();
		// 检测新版本更新
		if (AppUtil.isNetwork(this)&& false) {
			new NetThread(null) {
				public void run() {
					mHandler.sendEmptyMessage(7);
					Map<String, Object> rmap = app.mNetService.chkVersion();
					Message msg = new Message();
					msg.what = 8;
					Bundle data = new Bundle();
					data.putInt("result",
							Integer.valueOf(rmap.get("result").toString()));
					data.putString("msg", String.valueOf(rmap.get("msg")));
					data.putString("data", String.valueOf(rmap.get("data")));
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}.start();
		}

		txtJgdm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nowEdit = txtJgdm;
				Map<String, String> param = new HashMap<String, String>();
				// Passes picker options as string extras and asks for a result with request code
				// 99; nowEdit records which field receives the chosen value.
				param.put("cplType", "0");
				param.put("rule", "0");
				param.put("kvSame", "false");
				startSwitchActivityForResult(LoginActivity.this,
						AutoCompleteActivity.class, param, false,
						99, 0);
			}
		});

	}

	private NetHandler mHandler = new NetHandler(this) {
		@Override
		public void call_LOGIN_DO_LOGIN(Bundle b) {
			showDialog(1);
		}

		@Override
		public void back_LOGIN_DO_LOGIN(Bundle b) {
			// Result 1 means success; any other value shows the server's msg as a toast.
			int result = b.getInt("result");
			if (result == 1) {
				try {
					oLoginAcc = new JSONObject(b.getString("data"));
					// initAcc stores the account before the token is read; its boolean result is
					// not used here.
					initAcc();
					app.Token = String.valueOf(oLoginAcc.get("token"));
					// 跳转到主界面
					startSwitchActivity(LoginActivity.this,
							com.dradeno.postgps.activity2015.MainActivity.class,
							null, false, 0);
					// The password is cleared after the main screen starts, so returning to this
					// screen needs it typed again.
					txtYhmm.setText("");
				} catch (JSONException e) {
					Toast.makeText(LoginActivity.this,
							getString(R.string.parseParamFailed), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(LoginActivity.this, b.getString("msg"),
						Toast.LENGTH_LONG).show();
			}
			// Closes dialog 1 on every path, including a JSON parse failure.
			removeDialog(1);
		}

		public void call_LOGIN_CHK_DATE(Bundle b) {

		}

		public void back_LOGIN_CHK_DATE(Bundle b) {

		}

		public void call_LOGIN_CHK_VERSION(Bundle b) {
			showDialog(7);
		}

		public void back_LOGIN_CHK_VERSION(Bundle b) {
			int result = b.getInt("result");
			if (result == 1) {
				try {
					JSONObject o = new JSONObject(b.getString("data"));
					// Only flag "1" offers an update; the notice shows the version from v, and the
					// APK is fetched from url.
					if ("1".equals(o.getString("flag"))) {
						String updateMsg = getString(R.string.updateVersion)
								+ "：v" + o.getString("v");
						String apkUrl = o.getString("url");
						UpdateManager mUpdateManager = new UpdateManager(
								LoginActivity.this, updateMsg, apkUrl);
						mUpdateManager.showNoticeDialog();
					}
				} catch (Exception e) {
					Toast.makeText(LoginActivity.this,
							getString(R.string.parseParamFailed), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(LoginActivity.this, b.getString("msg"),
						Toast.LENGTH_LONG).show();
			}
			removeDialog(7);
		}
	};

	/** 初始化帐号信息 **/
	private boolean initAcc() {
		// Returns true only when oLoginAcc is set and all seven keys exist. JSONObject.get throws
		// on a missing key, which skips setLastUserInfo and leaves the result false.
		boolean b = false;
		try {
			if (oLoginAcc != null) {
				Map<String, Object> accMap = new HashMap<String, Object>();
				accMap.put("n_yhdh", oLoginAcc.get("n_yhdh"));
				accMap.put("c_yhdm", oLoginAcc.get("c_yhdm"));
				accMap.put("c_yhmc", oLoginAcc.get("c_yhmc"));
				accMap.put("n_jgdh", oLoginAcc.get("n_jgdh"));
				accMap.put("n_jglx", oLoginAcc.get("n_jglx"));
				accMap.put("c_jgdm", oLoginAcc.get("c_jgdm"));
				accMap.put("c_jgmc", oLoginAcc.get("c_jgmc"));
				// 设置帐号数据
				app.mDBService.setLastUserInfo(accMap);
				// Runs after setLastUserInfo and reads n_jglx from the mDBService settings.
				initOrgTypeStr();
				b = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}

	private void initOrgTypeStr() {
		// n_jglx "2" gives 本省, "1" leaves app.orgTypeStr unchanged, and any other value gives 本局;
		// for example "3" gives 本局.
		if ("2".equals(app.mDBService.getSettingData("n_jglx"))) {
			app.orgTypeStr = "本省";
		} else if (!"1".equals(app.mDBService.getSettingData("n_jglx"))) {
			app.orgTypeStr = "本局";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked. Any result with RESULT_FIRST_USER fills whichever field nowEdit
		// pointed at.
		if (resultCode == RESULT_FIRST_USER) {
			Bundle b = data.getExtras();
			_c_jgdm = b.getString("key");
			nowEdit.setText(b.getString("value"));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// exitTime starts at 0, so the first press shows the hint and stores the time. A
			// second press 1500 ms later is under 2000 and exits; one 2500 ms later shows the hint
			// again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(LoginActivity.this,
						getString(R.string.loginActivity_doubleExit),
						Toast.LENGTH_LONG).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Calls app.onTerminate, finishes the activity, then ends the process with
				// System.exit.
				app.onTerminate();
				this.finish();
				System.exit(0);
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Ids 1 and 7 match the showDialog and removeDialog calls in mHandler; both reuse the
		// inherited progressDialog and only change its message.
		case 1:
			progressDialog.setMessage(getString(R.string.loginActivity_loginingAcc));
			return progressDialog;
		case 7:
			progressDialog.setMessage(getString(R.string.loginActivity_chkingVersion));
			return progressDialog;
		}
		return null;
	}

	/**
	 * Offers, downloads and installs an APK. showNoticeDialog asks for confirmation, and
	 * showDownloadDialog opens a 0 to 100 bar and starts the download thread. That thread reports
	 * to the inner mHandler through the progress field and two message codes.
	 */
	public class UpdateManager {
		private Context mContext;
		private String updateMsg = "";
		private String apkUrl = "";
		private ProgressDialog pDialog;
		private int progress;
		private Thread downLoadThread;
		private final int DOWN_UPDATE = 1;
		private final int DOWN_OVER = 2;
		/**
		 * The APK is saved as glc.apk in a dl folder under app.MainDirPath; installApk reads the
		 * same path.
		 */
		private final String savePath = app.MainDirPath + "/dl/";
		private final String saveFileName = savePath + "glc.apk";
		private boolean interceptFlag = false;

		public UpdateManager(Context context, String updateMsg, String apkUrl) {
			this.mContext = context;
			this.updateMsg = updateMsg;
			this.apkUrl = apkUrl;
		}

		public void showNoticeDialog() {
			showConfirmDialog(mContext.getString(R.string.softUpdate),
					updateMsg + "\n"+mContext.getString(R.string.wifiAfterDown),
					mContext.getString(R.string.toDowning),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							showDownloadDialog();
						}
					}, null, null,
					mContext.getString(R.string.Cancel), null);
		}

		private void showDownloadDialog() {
			pDialog = new ProgressDialog(mContext);
			pDialog.setTitle(mContext.getString(R.string.softUpdate));
			pDialog.setMessage(mContext.getString(R.string.updating));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setMax(100);
			pDialog.setProgress(0);
			pDialog.show();
			// 下载文件
			downloadApk();
		}

		private Runnable mdownApkRunnable = new Runnable() {
			public void run() {
				try {
					URL url = new URL(apkUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Asking for identity encoding keeps the server from compressing the body, so
					// getContentLength matches the bytes counted for progress.
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(savePath);
					if (!file.exists()) {
						// mkdir creates only the last folder, so the dl folder is made only if
						// app.MainDirPath already exists.
						file.mkdir();
					}
					File apkFile = new File(saveFileName);

					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						count += numread;

						// Percent of the content length; for example, 51200 of 102400 bytes gives
						// 50.
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						// read returns -1 at end of stream, which posts DOWN_OVER to start the
						// install and leaves the loop.
						if (numread <= 0) {
							// 下载完成通知安装
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);
					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		};

		private void downloadApk() {
			downLoadThread = new Thread(mdownApkRunnable);
			downLoadThread.start();
		}

		/**
		 * A Handler built with no Looper argument binds to the thread that creates it, here the
		 * one constructing UpdateManager, so pDialog is updated on that thread.
		 */
		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_UPDATE:
					pDialog.setProgress(progress);
					break;
				case DOWN_OVER:
					installApk();
					break;
				default:
					break;
				}
			}

		};

		private void installApk() {
			File apkfile = new File(saveFileName);
			// If the APK file is absent, nothing happens and no message is shown.
			if (!apkfile.exists()) {
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			mContext.startActivity(i);
		}
	}

}
