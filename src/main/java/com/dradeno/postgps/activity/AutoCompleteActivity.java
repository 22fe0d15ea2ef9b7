/*
 * Lets the user pick an organ code, organ number, route name or car number from server-side
 * matches and hands the chosen row back to the calling activity. The picker kind, match rule,
 * key/value mode and an optional title all arrive as string extras. cplType chooses the header
 * text, whether a full list is preloaded (routes and cars only), and which search the Search
 * button starts. Each request runs on a NetThread that posts a start message and then a result
 * message with result, msg and data to mHandler. The handler's call_ methods show progress dialog
 * 99, and its back_ methods turn the JSON array into rows in mData and refresh the adapter.
 */
package com.dradeno.postgps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.postgps.custom.adapter.AutoUpdateArrayAdapter;
import com.dradeno.postgps.net.NetHandler;
import com.dradeno.postgps.net.NetThread;
import com.dradeno.postgps.util.AppUtil;
import com.dradeno.postgps.util.PublicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动完成
 **/
public class AutoCompleteActivity extends BaseActivity {
	private ListView mList;
	private AutoUpdateArrayAdapter mAdapter;
	/**
	 * Stays -1 until onCreate. By the requests it selects, 0 is organ code, 1 is organ number, 2
	 * is route name and 3 is car number.
	 */
	private int cplType = -1;
	private EditText mSearchText;
	private InputMethodManager imm;
	/**
	 * Passed as the second argument to every search. onCreate overwrites it with the "rule" extra,
	 * so the "1" default does not survive onCreate.
	 */
	private String mRule = "1";
	/**
	 * When true, each row's "key" is copied from its display field instead of its id field, so the
	 * caller gets the same text back as both key and value.
	 */
	private boolean kvSame = false;
	/**
	 * Set on the UI thread before the search thread starts. The worker reads this field, not a
	 * local copy.
	 */
	private String mKeyword;

	/**
	 * The same list is given to the adapter at construction and again to refreshDatas. Every back_
	 * handler clears and refills it in place.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autocpl_activity);
		Bundle bundle = getIntent().getExtras();
		// The cplType extra must be decimal integer text, or Integer.parseInt throws.
		// Boolean.parseBoolean returns true only for "true" in any case, so a missing kvSame extra
		// means false.
		cplType = Integer.parseInt(bundle.getString("cplType"));
		mRule = bundle.getString("rule");
		kvSame = Boolean.parseBoolean(bundle.getString("kvSame"));

		// Cases 0 and 1 share the organ-code title and hint. Any other value keeps the texts from
		// the layout.
		switch (cplType) {
		case 0:
		case 1:
			((TextView) findViewById(R.id.autocplActivity_textView)).setText(R.string.autocplActivity_titleOrganCode);
			((TextView) findViewById(R.id.autocplActivity_txtSearch)).setHint(R.string.autocplActivity_hintOrganCode);
			break;
		case 2:
			((TextView) findViewById(R.id.autocplActivity_textView)).setText(R.string.autocplActivity_titleRouteName);
			((TextView) findViewById(R.id.autocplActivity_txtSearch)).setHint(R.string.autocplActivity_hintRouteName);
			break;
		case 3:
			((TextView) findViewById(R.id.autocplActivity_textView)).setText(R.string.autocplActivity_titleCarNo);
			((TextView) findViewById(R.id.autocplActivity_txtSearch)).setHint(R.string.autocplActivity_hintCarNo);
			break;

		default:
			break;
		}
		String t = bundle.getString("title");
		// A non-empty title extra replaces whatever header the switch set.
		if (t != null && !"".equals(t)) {
			((TextView) findViewById(R.id.autocplActivity_textView)).setText(t);
		}

		mList = (ListView) this.findViewById(R.id.autocplActivity_list);
		mAdapter = new AutoUpdateArrayAdapter(this, mData, "key") {

			// Caches the three child views in the row's tag so that a recycled row skips
			// findViewById.
			class ViewHolder {
				public TextView value;
				public TextView otherValue;
				public Button buttonGz;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.autocpl_activity_list, null);
					holder.value = (TextView) convertView.findViewById(R.id.autocplActivity_txtValue);
					holder.otherValue = (TextView) convertView.findViewById(R.id.autocplActivity_txtOtherValue);
					holder.buttonGz = (Button) convertView.findViewById(R.id.autocplActivity_buttonGz);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Rows from the organ and car-number handlers differ in which fields they fill. A
				// row with no otherValue entry passes null to setText, which leaves the text view
				// empty.
				holder.value.setText((String) mAdapter.getItem(position).get("value"));
				holder.otherValue.setText((String) mAdapter.getItem(position).get("otherValue"));
				// The listener is set again on every bind, so a recycled view acts on the position
				// it now shows, not the one it was first built for.
				final int p = position;
				holder.buttonGz.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						final String yldh = (String) mAdapter.getItem(p).get("n_yldh");
						// A missing or empty route id blocks the request. Organ rows store none and
						// car-number rows always store "", so their follow button always shows this
						// toast.
						if (yldh == null || "".equals(yldh)) {
							Toast.makeText(getApplication(), "没有邮路，不能关注", Toast.LENGTH_SHORT).show();
						} else {
							// Sends 25 before the follow request and 200 with its outcome after
							// it. call_comm handles 200.
							new NetThread(null){
								@Override
								public void run() {
									mHandler.sendEmptyMessage(25);
									Map<String, Object> rmap = app.mNetService.monitorTask(yldh);
									Message msg = new Message();
									msg.what = 200;
									Bundle data = new Bundle();
									// The service map must hold a "result" whose text parses as an
									// integer, or the thread throws before posting. "data" is
									// passed on as text only.
									data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
									data.putString("msg", String.valueOf(rmap.get("msg")));
									data.putString("data", String.valueOf(rmap.get("data")));
									msg.setData(data);
									mHandler.sendMessage(msg);
								}
							}.start();
						}					
					}
				});
				
				return convertView;
			}
		};
		mList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// Tapping a row ends the picker. Only tapping a row returns data; the back button finishes
		// with no result set.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> m = mAdapter.getItem(position);
				Intent data = new Intent();
				data.putExtra("key", (String) m.get("key"));
				data.putExtra("value", (String) m.get("value"));
				data.putExtra("n_cldh", (String) m.get("n_cldh"));
				data.putExtra("c_cph", (String) m.get("c_cph"));
				// RESULT_FIRST_USER carries key, value, n_cldh and c_cph. Rows that never stored
				// n_cldh or c_cph return those extras as null.
				setResult(RESULT_FIRST_USER, data);
				finish();
			}
		});

		// Starts the route or car preload before the search box is wired up. The worker threads
		// touch only mHandler and the service, not the views.
		initData();

		mSearchText = (EditText) findViewById(R.id.autocplActivity_txtSearch);
		// 键盘管理器
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 自动打开键盘
		imm.showSoftInput(mSearchText, InputMethodManager.SHOW_FORCED);

		Button btnNetSearch = (Button) this.findViewById(R.id.autocplActivity_btnNetSearch);
		btnNetSearch.setOnClickListener(btnNetSearchListener);

		((ImageButton) findViewById(R.id.autocplActivity_btnBack)).setOnClickListener(btnBackListener);
	}

	/**
	 * The values line up with the cplType cases in onCreate and in the search switch.
	 */
	final int METHOD_LOGIN_CPL_ORGANCODE = 0, METHOD_CLIENT_CPL_ORGANNO = 1, METHOD_CLIENT_CPL_POSTROADNAME = 2,
			METHOD_CLIENT_CPL_CARNO = 3;
	/**
	 * Sent as the only argument to both preload calls, getCarList and getPostRoadList.
	 */
	String type = "0";

	/**
	 * 初始化数据，联网获取数据
	 */
	private void initData() {
		// Only car (3) and route (2) pickers preload a list. Organ pickers stay empty until the
		// user searches.
		if (cplType == 3) {
			new NetThread(null) {
				@Override
				public void run() {
					// 79 goes out before the car list request and 80 carries its result.
					mHandler.sendEmptyMessage(79);
					Map<String, Object> rmap = app.mNetService.getCarList(type);
					Message msg = new Message();
					msg.what = 80;
					Bundle data = new Bundle();
					data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
					data.putString("msg", String.valueOf(rmap.get("msg")));
					data.putString("data", String.valueOf(rmap.get("data")));
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}.start();
		} else if (cplType == 2) {
			new NetThread(null) {
				@Override
				public void run() {
					// 81 goes out before the route list request and 82 carries its result.
					mHandler.sendEmptyMessage(81);
					Map<String, Object> rmap = app.mNetService.getPostRoadList(type);
					Message msg = new Message();
					msg.what = 82;
					Bundle data = new Bundle();
					data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
					data.putString("msg", String.valueOf(rmap.get("msg")));
					data.putString("data", String.valueOf(rmap.get("data")));
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private Button.OnClickListener btnBackListener = new Button.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private Button.OnClickListener btnNetSearchListener = new Button.OnClickListener() {
		public void onClick(View v) {
			// Checks the network first, then rejects an empty keyword with a toast. No thread
			// starts in either case.
			if (AppUtil.isNetwork(AutoCompleteActivity.this)) {
				mKeyword = mSearchText.getText().toString();
				if ("".equals(mKeyword)) {
					showCenterToast(getString(R.string.needKeyword));
					return;
				}
				new NetThread(null) {
					@Override
					public void run() {
						// Each picker kind sends its own pair of codes: 71/72 organ code, 73/74
						// organ number, 75/76 route name, 77/78 car number. Any other cplType
						// posts nothing, so no dialog opens.
						switch (cplType) {
						case 0: {
							mHandler.sendEmptyMessage(71);
							Map<String, Object> rmap = app.mNetService.cplOrganCode(mKeyword, mRule);
							Message msg = new Message();
							msg.what = 72;
							Bundle data = new Bundle();
							data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
							data.putString("msg", String.valueOf(rmap.get("msg")));
							data.putString("data", String.valueOf(rmap.get("data")));
							msg.setData(data);
							mHandler.sendMessage(msg);
							break;
						}
						case 1: {
							mHandler.sendEmptyMessage(73);
							Map<String, Object> rmap = app.mNetService.cplOrganNo(mKeyword, mRule);
							Message msg = new Message();
							msg.what = 74;
							Bundle data = new Bundle();
							data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
							data.putString("msg", String.valueOf(rmap.get("msg")));
							data.putString("data", String.valueOf(rmap.get("data")));
							msg.setData(data);
							mHandler.sendMessage(msg);
							break;
						}
						case 2: {
							mHandler.sendEmptyMessage(75);
							Map<String, Object> rmap = app.mNetService.cplPostRoadName(mKeyword, mRule);
							Message msg = new Message();
							msg.what = 76;
							Bundle data = new Bundle();
							data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
							data.putString("msg", String.valueOf(rmap.get("msg")));
							data.putString("data", String.valueOf(rmap.get("data")));
							msg.setData(data);
							mHandler.sendMessage(msg);
							break;
						}
						case 3: {
							mHandler.sendEmptyMessage(77);
							Map<String, Object> rmap = app.mNetService.cplCarNo(mKeyword, mRule);
							Message msg = new Message();
							msg.what = 78;
							Bundle data = new Bundle();
							data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
							data.putString("msg", String.valueOf(rmap.get("msg")));
							data.putString("data", String.valueOf(rmap.get("data")));
							msg.setData(data);
							mHandler.sendMessage(msg);
							break;
						}

						default:
							break;
						}

					}
				}.start();
			} else {
				showCenterToast(getString(R.string.needNetwork));
			}
		}
	};

	/**
	 * Every call_ override opens dialog 99, and every back_ override closes it on all paths. A
	 * result of 1 means success; anything else shows the server's msg text.
	 */
	private NetHandler mHandler = new NetHandler(this) {

		@Override
		public void call_CLIENT_GET_CARTASK(Bundle bundle) {
			showDialog(99);
		}

		@Override
		protected void call_comm(Message msg) {
			// Only the follow result (200) is handled here. A result of 1 shows the success toast,
			// any other value shows the failure toast, and both close the dialog.
			if (msg.what == 200) {
				int r = msg.getData().getInt("result");
				if (r == 1) {
					Toast.makeText(AutoCompleteActivity.this, "关注任务成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AutoCompleteActivity.this, "关注任务失败", Toast.LENGTH_LONG).show();
				}
				removeDialog(99);
			}
		}
		@Override
		protected void call_LOGIN_CPL_ORGANCODE(Bundle bundle) {
			showDialog(99);
		}

		@Override
		protected void back_LOGIN_CPL_ORGANCODE(Bundle bundle) {
			if (bundle.getInt("result") == 1) {
				try {
					// If the service returned no data, String.valueOf made it the text "null".
					// JSONArray rejects that text, so the user gets the parseParamFailed toast.
					JSONArray temp = new JSONArray(bundle.getString("data"));
					// The list is cleared only after the text parses as an array, so malformed
					// data keeps the previous rows on screen.
					mData.clear();
					for (int i = 0; i < temp.length(); i++) {
						JSONObject o = temp.getJSONObject(i);
						Map<String, Object> m = new HashMap<String, Object>();
						// For example, with kvSame true, an element {"key":"A1","value":"North"}
						// becomes key "North" and value "North". With kvSame false, the key is
						// "A1".
						if (kvSame) {
							m.put("key", PublicUtil.GetValidDataStr(o, "value", ""));
						} else {
							m.put("key", PublicUtil.GetValidDataStr(o, "key", ""));
						}
						m.put("value", PublicUtil.GetValidDataStr(o, "value", ""));
						mData.add(m);
					}
					mAdapter.refreshDatas(mData);
					mAdapter.notifyDataSetChanged();
					// A successful empty result still clears the list and tells the user nothing
					// matched.
					if (temp.length() == 0) {
						showCenterToast(getString(R.string.autocplActivity_notMatch));
					}
				} catch (JSONException e) {
					showCenterToast(getString(R.string.parseParamFailed));
				}
			} else {
				showCenterToast(bundle.getString("msg"));
			}
			// Runs after success, parse failure and server failure alike, so the dialog never
			// stays open after a reply.
			removeDialog(99);
		}

		@Override
		protected void call_CLIENT_CPL_ORGANNO(Bundle bundle) {
			showDialog(99);
		}

		@Override
		protected void back_CLIENT_CPL_ORGANNO(Bundle bundle) {
			// Builds rows exactly as the organ-code reply does: only "key" and "value", chosen by
			// kvSame.
			if (bundle.getInt("result") == 1) {
				try {
					JSONArray temp = new JSONArray(bundle.getString("data"));
					mData.clear();
					for (int i = 0; i < temp.length(); i++) {
						JSONObject o = temp.getJSONObject(i);
						Map<String, Object> m = new HashMap<String, Object>();
						if (kvSame) {
							m.put("key", PublicUtil.GetValidDataStr(o, "value", ""));
						} else {
							m.put("key", PublicUtil.GetValidDataStr(o, "key", ""));
						}
						m.put("value", PublicUtil.GetValidDataStr(o, "value", ""));
						mData.add(m);
					}
					mAdapter.refreshDatas(mData);
					mAdapter.notifyDataSetChanged();
					if (temp.length() == 0) {
						showCenterToast(getString(R.string.autocplActivity_notMatch));
					}
				} catch (JSONException e) {
					showCenterToast(getString(R.string.parseParamFailed));
				}
			} else {
				showCenterToast(bundle.getString("msg"));
			}
			removeDialog(99);
		}

		@Override
		protected void call_CLIENT_CPL_POSTROADNAME(Bundle bundle) {
			showDialog(99);
		}

		@Override
		protected void back_CLIENT_CPL_POSTROADNAME(Bundle bundle) {
			if (bundle.getInt("result") == 1) {
				try {
					JSONArray temp = new JSONArray(bundle.getString("data"));
					mData.clear();
					for (int i = 0; i < temp.length(); i++) {
						JSONObject o = temp.getJSONObject(i);
						Map<String, Object> m = new HashMap<String, Object>();
						// Route rows use the route name (c_ylmc) as the display value. The key is
						// either that name or the route id, depending on kvSame.
						if (kvSame) {
							m.put("key", PublicUtil.GetValidDataStr(o, "c_ylmc", ""));
						} else {
							m.put("key", PublicUtil.GetValidDataStr(o, "n_yldh", ""));
						}
						m.put("value", PublicUtil.GetValidDataStr(o, "c_ylmc", ""));
						// These ids are kept on the row so that the item click can return n_cldh
						// and c_cph and the follow button can read n_yldh.
						m.put("n_yldh", PublicUtil.GetValidDataStr(o, "n_yldh", ""));
						m.put("n_cldh", PublicUtil.GetValidDataStr(o, "n_cldh", ""));
						m.put("c_cph", PublicUtil.GetValidDataStr(o, "c_cph", ""));
						// The plate is shown as the second line. Here "--" is passed as the third
						// argument instead of "", unlike the other fields.
						m.put("otherValue", PublicUtil.GetValidDataStr(o, "c_cph", "--"));
						
						mData.add(m);
					}
					mAdapter.refreshDatas(mData);
					mAdapter.notifyDataSetChanged();
					if (temp.length() == 0) {
						showCenterToast(getString(R.string.autocplActivity_notMatch));
					}
				} catch (JSONException e) {
					showCenterToast(getString(R.string.parseParamFailed));
				}
			} else {
				showCenterToast(bundle.getString("msg"));
			}
			removeDialog(99);
		}

		@Override
		protected void call_CLIENT_CPL_CARNO(Bundle bundle) {
			showDialog(99);
		}

		@Override
		protected void back_CLIENT_CPL_CARNO(Bundle bundle) {
			if (bundle.getInt("result") == 1) {
				try {
					JSONArray temp = new JSONArray(bundle.getString("data"));
					mData.clear();
					for (int i = 0; i < temp.length(); i++) {
						JSONObject o = temp.getJSONObject(i);
						Map<String, Object> m = new HashMap<String, Object>();
						// Car-number rows keep the same key/value choice as the organ rows, and
						// they store no car id or plate fields.
						if (kvSame) {
							m.put("key", PublicUtil.GetValidDataStr(o, "value", ""));
						} else {
							m.put("key", PublicUtil.GetValidDataStr(o, "key", ""));
						}
						m.put("value", PublicUtil.GetValidDataStr(o, "value", ""));
						m.put("otherValue", "--");
						m.put("n_yldh", "");
						mData.add(m);
					}
					mAdapter.refreshDatas(mData);
					mAdapter.notifyDataSetChanged();
					if (temp.length() == 0) {
						showCenterToast(getString(R.string.autocplActivity_notMatch));
					}
				} catch (JSONException e) {
					showCenterToast(getString(R.string.parseParamFailed));
				}
			} else {
				showCenterToast(bundle.getString("msg"));
			}
			removeDialog(99);
		}

		@Override
		protected void call_CLIENT_CPL_CARBYORGAN(Bundle bundle) {
			showDialog(99);
		}

		@Override
		protected void back_CLIENT_CPL_CARBYORGAN(Bundle bundle) {
			if (bundle.getInt("result") == 1) {
				try {
					JSONArray temp = new JSONArray(bundle.getString("data"));
					mData.clear();
					for (int i = 0; i < temp.length(); i++) {
						JSONObject o = temp.getJSONObject(i);
						Map<String, Object> m = new HashMap<String, Object>();
						// Rows list cars for an organ. The display value is the plate, and the key
						// is the plate or the car id (n_cldh), depending on kvSame.
						m.put("n_jgdh", PublicUtil.GetValidDataStr(o, "n_jgdh", ""));
						m.put("c_jgmc", PublicUtil.GetValidDataStr(o, "c_jgmc", ""));
						m.put("value", PublicUtil.GetValidDataStr(o, "c_cph", ""));
						m.put("key", PublicUtil.GetValidDataStr(o, kvSame ? "c_cph" : "n_cldh", ""));
						m.put("n_yldh", PublicUtil.GetValidDataStr(o, "n_yldh", ""));
						m.put("c_ylmc", PublicUtil.GetValidDataStr(o, "c_ylmc", "--"));
						// The second line shows the route name, or whatever c_ylmc was set to
						// above.
						m.put("otherValue", m.get("c_ylmc"));
						mData.add(m);
					}
					mAdapter.refreshDatas(mData);
					// Unlike the search replies, an empty array here shows no "not matched" toast.
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					showCenterToast(getString(R.string.parseParamFailed));
				}
			} else {
				showCenterToast(bundle.getString("msg"));
			}
			removeDialog(99);
		}

		@Override
		protected void call_CLIENT_CPL_POSTROADBYORGAN(Bundle bundle) {
			showDialog(99);
		}

		@Override
		protected void back_CLIENT_CPL_POSTROADBYORGAN(Bundle bundle) {
			if (bundle.getInt("result") == 1) {
				try {
					JSONArray temp = new JSONArray(bundle.getString("data"));
					mData.clear();
					for (int i = 0; i < temp.length(); i++) {
						JSONObject o = temp.getJSONObject(i);
						Map<String, Object> m = new HashMap<String, Object>();
						m.put("n_jgdh", PublicUtil.GetValidDataStr(o, "n_jgdh", ""));
						m.put("c_jgmc", PublicUtil.GetValidDataStr(o, "c_jgmc", ""));
						// Rows list routes for an organ. The plate is shown as the second line,
						// and the key is the route name or route id, depending on kvSame.
						m.put("c_cph", PublicUtil.GetValidDataStr(o, "c_cph","--"));
						m.put("otherValue", m.get("c_cph"));
						m.put("n_cldh", PublicUtil.GetValidDataStr(o, "n_cldh", ""));
						m.put("key", PublicUtil.GetValidDataStr(o, kvSame ? "c_ylmc" : "n_yldh", ""));
						m.put("n_yldh", PublicUtil.GetValidDataStr(o, "n_yldh", ""));
						m.put("value", PublicUtil.GetValidDataStr(o, "c_ylmc", ""));
						mData.add(m);
					}
					mAdapter.refreshDatas(mData);
					// Like the car-by-organ reply, an empty array here gives no "not matched"
					// toast.
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					showCenterToast(getString(R.string.parseParamFailed));
				}
			} else {
				showCenterToast(bundle.getString("msg"));
			}
			removeDialog(99);
		}

	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 99 builds a dialog: it reuses the inherited progressDialog with the loading
		// text. Any other id returns null.
		ProgressDialog dialog = null;
		switch (id) {
		case 99:
			progressDialog.setMessage(getString(R.string.loading));
			dialog = progressDialog;
			break;
		}
		return dialog;
	}
}
