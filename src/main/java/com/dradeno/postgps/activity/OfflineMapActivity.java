package com.dradeno.postgps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.dradeno.postgps.custom.adapter.AutoUpdateArrayAdapter;
import com.dradeno.postgps.util.AppUtil;
import com.dradeno.postgps.util.PublicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线地图界面
 */
public class OfflineMapActivity extends BaseActivity implements MKOfflineMapListener{

	private LinearLayout layoutTitle = null;
	private LinearLayout layoutSearch = null;
	private EditText txtSearch = null;
	private InputMethodManager imm = null;
	
	private ListView listCity = null;
	private MapView mMapView = null;// BaiduMap组件
	private MapController mMapController = null;// BaiduMap组件
	private MKOfflineMap mOffline = null;// 离线地图控件
	
	private AutoUpdateArrayAdapter adapter = null;
	
	private ProgressDialog pDialog = null;
	
	private String cityID = null;
	private String cityName = null;
	
	StringBuffer sbUpdate = new StringBuffer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offlinemap_activity);
		
		this.layoutTitle = (LinearLayout)this.findViewById(R.id.offlinemapActivity_layoutTitle);
		this.layoutSearch = (LinearLayout)this.findViewById(R.id.offlinemapActivity_layoutSearch);
		this.txtSearch = (EditText)this.findViewById(R.id.offlinemapActivity_txtSearch);
		
		this.mMapView = new MapView(this);
		this.mMapController = mMapView.getController();
		this.mOffline = new MKOfflineMap();
		this.mOffline.init(mMapController,this);
		this.mOffline.scan(true);
		
		this.listCity = (ListView)this.findViewById(R.id.offlinemapActivity_list);
		this.adapter = new AutoUpdateArrayAdapter(this,getData(""),"cityID"){
			
	       	 final class ViewHolder {
				public TextView cityName;
				public TextView serversize;
				public TextView ratio;
				public TextView size;
				public LinearLayout layoutUpdate;
			 }  
	       	@Override
	 		public View getView(int position, View convertView, ViewGroup parent) {
	       		
	       		ViewHolder holder = null;
	       		
	       		if(convertView == null){
	       			holder = new ViewHolder();
	       			
	       			convertView = getLayoutInflater().inflate(R.layout.offlinemap_activity_list, null);

	       			holder.cityName = (TextView)convertView.findViewById(R.id.offlinemapActivity_txtCityName);
	       			holder.serversize = (TextView)convertView.findViewById(R.id.offlinemapActivity_txtServersize);
	       			holder.ratio = (TextView)convertView.findViewById(R.id.offlinemapActivity_txtRatio);
	       			holder.size = (TextView)convertView.findViewById(R.id.offlinemapActivity_txtSize);
	       			holder.layoutUpdate = (LinearLayout)convertView.findViewById(R.id.offlinemapActivity_layoutUpdate);
	       			
	       			convertView.setTag(holder);
	       		}else{
	       			holder = (ViewHolder) convertView.getTag();
	       		}

	       		holder.cityName.setText((String) adapter.getItem(position).get("cityName"));
	       		holder.serversize.setText((String) adapter.getItem(position).get("serversize"));
	       		holder.ratio.setText((String) adapter.getItem(position).get("ratio"));
	       		holder.size.setText((String) adapter.getItem(position).get("size"));
	       		
	       		if((Boolean)adapter.getItem(position).get("update") == true){
	       			holder.layoutUpdate.setVisibility(View.VISIBLE);
	       		}else{
	       			holder.layoutUpdate.setVisibility(View.GONE);
	       		}
	       		
	       		return convertView;
	       	}
		};
		this.listCity.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		this.listCity.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String,Object> item = adapter.getItem(position);
				cityID = (String) item.get("cityID");
				
				if("100".equals(item.get("ratio")) && !(Boolean) item.get("update")){// 已下载完成
					showConfirmDialog(
							getString(R.string.offlinemapActivity_mapPackDel),
							new StringBuilder(item.get("cityName").toString())
							.append("[").append(item.get("serversize").toString()).append("]").toString(),
							getString(R.string.Ok), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(mOffline.remove(Integer.parseInt(cityID))==true){
										mOffline.scan(true);
										
										String keyword = ((TextView)OfflineMapActivity.this
												.findViewById(R.id.offlinemapActivity_txtSearch))
												.getText()
												.toString();
										
										adapter.refreshDatas(getData(keyword));
										adapter.notifyDataSetChanged();
									}else{
										Toast.makeText(OfflineMapActivity.this, R.string.delFailed, Toast.LENGTH_LONG).show();
									}
								}
							}, 
							null, null, getString(R.string.Cancel),null);
				}else{// 未下载完成
					cityName = item.get("cityName").toString();
					showConfirmDialog(
							getString(R.string.offlinemapActivity_mapPackDown),
							new StringBuilder(item.get("cityName").toString())
							.append("[").append(item.get("serversize").toString()).append("]").append("\n")
							.append(getString(R.string.wifiAfterDown)).toString(),
							getString(R.string.toDowning), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									pDialog = new ProgressDialog(OfflineMapActivity.this);
									pDialog.setTitle(new StringBuilder(getString(R.string.offlinemapActivity_mapPackDown)).append(" ").append(cityName).toString());
									pDialog.setMessage("");
									pDialog.setIndeterminate(false);
									pDialog.setCancelable(false);
									pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								    pDialog.setMax(100);
								    pDialog.setProgress(0);
								    if(mOffline.start(Integer.parseInt(cityID))==false){
								    	pDialog.dismiss();
								    	Toast.makeText(OfflineMapActivity.this, R.string.downFailed, Toast.LENGTH_LONG).show();
								    }else{
								    	pDialog.show();
								    }
								}
							}, 
							null, 
							null,
							getString(R.string.Cancel),
							null);
				}
			}
		});
		
		this.imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		// 后退
		((ImageButton)this.findViewById(R.id.offlinemapActivity_btnBack))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 进入查询状态
		((ImageButton)this.findViewById(R.id.offlinemapActivity_btnSearch))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppUtil.isNetwork(OfflineMapActivity.this)){
					layoutTitle.setVisibility(View.GONE);
					layoutSearch.setVisibility(View.VISIBLE);
					
					// 设置控件获得焦点
					txtSearch.requestFocus();
					// 显示输入法
					imm.showSoftInput(txtSearch,InputMethodManager.SHOW_FORCED);
				}else{
					Toast.makeText(OfflineMapActivity.this, R.string.needNetwork, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// 按关键字搜索城市
		((Button)this.findViewById(R.id.offlinemapActivity_btnNetSearch))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppUtil.isNetwork(OfflineMapActivity.this)){
					String keyword = ((TextView)findViewById(R.id.offlinemapActivity_txtSearch))
					.getText().toString();
					
					if("".equals(keyword)){
						Toast.makeText(OfflineMapActivity.this, R.string.offlinemapActivity_needKeyword, Toast.LENGTH_LONG).show();
					}else{
						adapter.refreshDatas(getData(keyword));
						adapter.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(OfflineMapActivity.this, R.string.needNetwork, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		//取消查询
		((Button)this.findViewById(R.id.offlinemapActivity_btnCancel))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutTitle.setVisibility(View.VISIBLE);
				layoutSearch.setVisibility(View.GONE);
				
				txtSearch.setText("");
				
				txtSearch.clearFocus(); 
				imm.hideSoftInputFromWindow(txtSearch.getWindowToken(),0);
				
				adapter.refreshDatas(getData(""));
				adapter.notifyDataSetChanged();
			}
		});
	}
	// 离线地图状态变化
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:// 下载进度更新
		{
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);

			if(update!=null){
				sbUpdate.setLength(0);
			
				sbUpdate.append(PublicUtil.Bit2Amount(update.size))
				.append("/")
				.append(PublicUtil.Bit2Amount(update.serversize));
				
				pDialog.setMessage(sbUpdate.toString());
				pDialog.setProgress(update.ratio);
				
			    if(update.ratio==100){
			    	pDialog.dismiss();
			    	mOffline.scan(true);
					String keyword = ((TextView)OfflineMapActivity.this
							.findViewById(R.id.offlinemapActivity_txtSearch))
							.getText()
							.toString();
					adapter.refreshDatas(getData(keyword));
					adapter.notifyDataSetChanged();
			    }
			}
		}
			break;
		case 4:// 离线地图版本更新
		{
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			
			if(update!=null){
				Toast.makeText(this, 
						String.format(
								getString(R.string.offlinemapActivity_hasMapUpdate), 
								update.cityName), 
						Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case 6:
			Toast.makeText(this, getString(R.string.offlinemapActivity_mapPackLoad), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	private List<Map<String,Object>> getData(String keyword){
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();	

		if("".equals(keyword)){
			List<MKOLUpdateElement> localCity = mOffline.getAllUpdateInfo();
			if(localCity!=null){
				for(MKOLUpdateElement element : localCity){
					Map<String,Object> m = new HashMap<String,Object>();
					m.put("cityID", String.valueOf(element.cityID));
					m.put("cityName",element.cityName);
					m.put("serversize",PublicUtil.Bit2Amount(element.serversize));
					m.put("ratio", String.valueOf(element.ratio));
					m.put("size", PublicUtil.Bit2Amount(element.size));
					m.put("update", element.update);
					
					data.add(m);
				}
			}
		}else{
			List<MKOLSearchRecord> citys = mOffline.searchCity(keyword);
			
			if(citys!=null){
				if(citys.size()==1 && citys.get(0).cityType==1){
					citys = citys.get(0).childCities;
				}
				
				// 在线搜索结果
				Map<String,Integer> cityidIndex = new HashMap<String,Integer>();
				for(int i=0;i<citys.size();i++){
					MKOLSearchRecord record = citys.get(i);
					
					if(record.cityType!=1){
						Map<String,Object> m = new HashMap<String,Object>();
						m.put("cityID", String.valueOf(record.cityID));
						m.put("cityName",record.cityName);
						m.put("serversize",PublicUtil.Bit2Amount(record.size));
						m.put("ratio", String.valueOf(0));
						m.put("size",String.valueOf("0b"));
						m.put("update", false);
						data.add(m);
						// 记录在data中的位置
						cityidIndex.put(String.valueOf(record.cityID), data.size() - 1);
					}
				}
				
				// 更新离线地图已下载和下载百分比
				List<MKOLUpdateElement> localCity = mOffline.getAllUpdateInfo();
				
				if(localCity!=null){
					for(MKOLUpdateElement element : localCity){
						if(cityidIndex.containsKey(String.valueOf(element.cityID))){
							Map<String,Object> m = data.get(cityidIndex.get(String.valueOf(element.cityID)));
							
							if(m!=null){
								m.put("ratio", String.valueOf(element.ratio));
								m.put("size", PublicUtil.Bit2Amount(element.size));
								m.put("update", element.update);
							}
						}
					}
				}
			}
		}

		return data;
	}
	
	@Override
	protected void onDestroy() {
		mOffline.destroy();
		mMapView.destroy();
		
		
		super.onDestroy();
	}


}
