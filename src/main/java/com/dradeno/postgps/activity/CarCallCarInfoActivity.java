/*
 * Shows one vehicle's status fields and its current street address for the n_cldh passed in the
 * intent extras. onCreate must call initBdSearch before reqData, because the result handler uses
 * mSearch. reqData's NetThread posts message 21, fetches app.mNetService.getCarInfo and posts
 * message 22 with result, msg and data. mHandler's back_ override fills the text fields and, if
 * coordinates parse, starts a Baidu reverse geocode. The address comes back later in the
 * MKSearchListener's onGetAddrResult. Progress dialog 99 is shown by the call_ override and
 * removed once the response has been handled.
 */
package com.dradeno.postgps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dradeno.postgps.net.NetHandler;
import com.dradeno.postgps.net.NetThread;
import com.dradeno.postgps.util.PublicUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarCallCarInfoActivity extends BaseActivity{

	private String n_cldh;
	/**
	 * Created and bound to its listener in initBdSearch. It is used only from the response
	 * handler.
	 */
	MKSearch mSearch;
	
	private NetHandler mHandler=new NetHandler(this){
		@Override
		public void call_CLIENT_GET_CARINFO(Bundle b) {
			showDialog(99);
		}

		@Override
		public void back_CLIENT_GET_CARINFO(Bundle b) {
			int result=b.getInt("result");
			// A result of 1 is parsed. Any other value toasts the server's msg.
			if(result==1){
				try {
					JSONObject o=new JSONObject(String.valueOf(b.getString("data")));
					
					((TextView) findViewById(R.id.carCallCarInfoActivity_txtCarNo)).setText(PublicUtil.GetValidDataStr(o, "c_cph",""));
					((TextView) findViewById(R.id.carCallCarInfoActivity_txtDoorStatus)).setText(PublicUtil.GetValidDataStr(o, "c_xmzt",""));
					((TextView) findViewById(R.id.carCallCarInfoActivity_txtOrganName)).setText(PublicUtil.GetValidDataStr(o, "c_jgmc",""));
					((TextView) findViewById(R.id.carCallCarInfoActivity_txtEngineStatus)).setText(PublicUtil.GetValidDataStr(o, "c_yqzt",""));
					((TextView) findViewById(R.id.carCallCarInfoActivity_txtCarSpeed)).setText(PublicUtil.GetValidDataStr(o, "c_sd",""));
					((TextView) findViewById(R.id.carCallCarInfoActivity_txtCarAngle)).setText(PublicUtil.GetValidDataStr(o, "c_fx",""));
					
					((TextView) findViewById(R.id.carCallCarInfoActivity_txtLocTime)).setText(PublicUtil.GetDateForYYYY_MM_DD_HH_MI_SSFromYYYYMMDDHHMISSStr(PublicUtil.GetValidDataStr(o, "d_wzsj","")));
					((TextView) findViewById(R.id.carCallCarInfoActivity_txtLockStatus)).setText(PublicUtil.GetValidDataStr(o, "c_sxzt",""));
					
					
					// Nested try so that bad or missing coordinates lose only the address. The
					// status fields set above stay filled, and any exception here, not just
					// JSONException, ends in the address-failure toast.
					try{
						// GCJ-02 coordinates are converted to Baidu before the reverse geocode lookup
						GeoPoint p=new GeoPoint((int)(Double.valueOf(o.getString("c_wd"))*1E6),(int)(Double.valueOf(o.getString("c_jd"))*1E6));
						p=CoordinateConvert.fromGcjToBaidu(p);
						// Returns without the address. The lookup result arrives later in
						// onGetAddrResult.
						mSearch.reverseGeocode(p);
					}catch(Exception e){
						Toast.makeText(CarCallCarInfoActivity.this, getString(R.string.carCallCarInfoActivity_failedGetAddr), Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					Toast.makeText(CarCallCarInfoActivity.this, getString(R.string.parseParamFailed), Toast.LENGTH_LONG).show();
				}	
			}else{
				Toast.makeText(CarCallCarInfoActivity.this, b.getString("msg"), Toast.LENGTH_LONG).show();
			}
			
			// Runs after the success, failure and parse-error paths alike. It does not wait for
			// the reverse geocode.
			removeDialog(99);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carcall_carinfo_activity);
		n_cldh=getIntent().getExtras().getString("n_cldh");
		initBdSearch();
		reqData();
		
		((ImageButton) findViewById(R.id.carCallCarInfoActivity_btnBack)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CarCallCarInfoActivity.this.finish();
			}
		});
		
	}
	
	
	public void initBdSearch(){
		
    	mSearch=new MKSearch();
    	
    	// Only onGetAddrResult acts. The other listener callbacks are empty because this screen
    	// issues no other kind of search.
    	mSearch.init(app.mBMapManager, new MKSearchListener() {
    		
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
				
			}
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				
			}
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
				
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {
				
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A non-zero error toasts the failure text with the error number appended and
				// leaves the address field unchanged.
				if (error != 0) {
			        String str = getString(R.string.carCallCarInfoActivity_failedGetAddr) + ",错误号:" + error;
			        Toast.makeText(CarCallCarInfoActivity.this, str, Toast.LENGTH_LONG).show();
			        return;
			    }else{
			    	
			    	// Only reverse-geocode results write the address. Other result types are
			    	// ignored.
			    	if(res.type==MKAddrInfo.MK_REVERSEGEOCODE){
			    		((TextView) CarCallCarInfoActivity.this.findViewById(R.id.carCallCarInfoActivity_txtNowAddr)).setText(res.strAddr);
			    	}	
			    }
			}
		});

    }
	
	
	public void reqData(){	
		
		new NetThread(null) {
			
			@Override
			public void run() {
				// Posted before the blocking fetch so the loading dialog shows during it. Message
				// 22 then carries the outcome.
				mHandler.sendEmptyMessage(21);	
				Map<String,Object> rmap=app.mNetService.getCarInfo(n_cldh);
				
				Message msg=new Message();
				msg.what=22;
				Bundle data=new Bundle();
				// A non-numeric result throws here. A missing data value becomes the text "null"
				// and later fails JSON parsing.
				data.putInt("result", Integer.valueOf(rmap.get("result").toString()));
				data.putString("msg", String.valueOf(rmap.get("msg")));
				data.putString("data", String.valueOf(rmap.get("data")));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog=null;
		// Only id 99 is handled. Other ids return null.
		switch(id){
		case 99:
			this.progressDialog.setMessage(getString(R.string.loading));
			progressDialog=this.progressDialog;
			break;
		}
		return progressDialog;
	}
}
