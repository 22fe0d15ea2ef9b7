/*
 * Lets the user pick cities whose offline map data should be downloaded, and manage the maps
 * already stored on the device. onCreate ties an MKOfflineMap to the controller of an off-screen
 * MapView and registers this activity as its listener, and initView then builds two panels on one
 * screen. The first panel is an expandable list of cities, where groups may hold child cities. The
 * second is a flat list backed by localMapList. A download starts from a row button or from the
 * name field, and each path calls mOfflineMap.start and then shows the local panel. Progress
 * arrives through onGetOfflineMapState, which calls updateView to re-read the stored maps and
 * refresh that list.
 */
package com.dradeno.postgps.activity2015.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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
import com.dradeno.postgps.activity.R;

import java.util.ArrayList;

public class Offline_MapActivity extends Activity implements MKOfflineMapListener{
	
	private String TAG = Offline_MapActivity.class.getSimpleName();
	/**
	 * Never added to the layout; it exists only so its controller can be passed to
	 * MKOfflineMap.init, and it is destroyed in onDestroy.
	 */
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MKOfflineMap mOfflineMap = null;
	/**
	 * Reassigned on every updateView and never left null after initView, because
	 * LocalMapAdapter.getCount calls size() on it directly.
	 */
	private ArrayList<MKOLUpdateElement> localMapList = null;
	private LocalMapAdapter lAdapter = null;
	
	private EditText  edittext_cityname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2015_offline_map);
		
		mMapView = new MapView(this);
		mMapController = mMapView.getController();
		mOfflineMap = new MKOfflineMap();
		// Must run before initView, which reads the city list and the update info from this same
		// object.
		mOfflineMap.init(mMapController, this);
		mOfflineMap.scan(true);
		
		initView();
	}
	
	private void initView(){
		edittext_cityname = (EditText)findViewById(R.id.edittext_offline_map_city);
		
		ExpandableListView listview_allcity = (ExpandableListView)findViewById(R.id.listview_offline_map_allcity);
		
		// Read once; the adapter below serves this captured list and never queries the offline map
		// again.
		final ArrayList<MKOLSearchRecord> offlineCityList = mOfflineMap.getOfflineCityList();
		
		final ExpandableListAdapter adapter = new BaseExpandableListAdapter() {
			
			@Override
			public int getGroupCount() {
				return offlineCityList.size();
			}
			@Override
			public Object getGroup(int groupPosition) {
				return offlineCityList.get(groupPosition);
			}
			@Override
			public long getGroupId(int groupPosition) {
				// Group and child ids are the city ids, which is what lets hasStableIds return
				// true.
				return ((MKOLSearchRecord)getGroup(groupPosition)).cityID;
			}
			@Override
			public int getChildrenCount(int groupPosition) {
				// A null childCities counts as zero, so the group has no children and its name
				// gets no count suffix.
				Integer result = 0;
				
				if(offlineCityList.get(groupPosition).childCities != null)
					result = offlineCityList.get(groupPosition).childCities.size();
				
				return result;
			}
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				// Only called for positions below getChildrenCount, so a group whose childCities
				// is null never reaches this line.
				return offlineCityList.get(groupPosition).childCities.get(childPosition);
			}
			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return ((MKOLSearchRecord)getChild(groupPosition, childPosition)).cityID;
			}
			@Override
			public boolean hasStableIds() {
				return true;
			}
			@Override
			public View getGroupView(final int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				
				// Held final so the click listener below captures this row's city; tapping the
				// group row toggles expansion, while the button starts the download.
				final Integer cityId = ((MKOLSearchRecord)getGroup(groupPosition)).cityID;
				final String cityName = ((MKOLSearchRecord)getGroup(groupPosition)).cityName;
				Integer childCount = getChildrenCount(groupPosition);
				String fileSize = formatDataSize(((MKOLSearchRecord)getGroup(groupPosition)).size);
				
				// A new row is inflated on every call and convertView is ignored, so the
				// ViewHolder stored by setTag is never read back and each row gets its own
				// listener.
				convertView = getLayoutInflater().inflate(R.layout.list_item_offline_map_city, null);
				
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.offline_map_city_name = (TextView)convertView.findViewById(R.id.offline_map_city_name);
				viewHolder.offline_map_city_size = (TextView)convertView.findViewById(R.id.offline_map_city_size);
				viewHolder.offline_map_city_btnStart = (Button)convertView.findViewById(R.id.offline_map_city_btnStart);
				viewHolder.offline_map_city_btnStart.setTag(cityId);
				
				Log.d(TAG, "groupPosition："+groupPosition+" | cityId："+cityId+" | cityName："+cityName);
				
				viewHolder.offline_map_city_btnStart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startDown(cityId, cityName);
						Log.d(TAG, "groupPosition："+groupPosition+" | cityId："+String.valueOf(cityId)+" | cityName："+cityName);
					}
				});
				
				convertView.setTag(viewHolder);
				
				// For example, a group with 12 child cities is shown as its name followed by
				// "(12)".
				viewHolder.offline_map_city_name.setText(cityName+(childCount > 0 ? ("("+childCount+")") : ""));
				viewHolder.offline_map_city_size.setText(fileSize);
				
				return convertView;
			}
			
			@Override
			public View getChildView(final int groupPosition, final int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				
				// Same binding as a group row, but the name carries no count because children have
				// no further level.
				final Integer cityId = ((MKOLSearchRecord)getChild(groupPosition, childPosition)).cityID;
				final String cityName = ((MKOLSearchRecord)getChild(groupPosition, childPosition)).cityName;
				String fileSize = formatDataSize(((MKOLSearchRecord)getChild(groupPosition, childPosition)).size);
				
				convertView = getLayoutInflater().inflate(R.layout.list_item_offline_map_city, null);
				
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.offline_map_city_name = (TextView)convertView.findViewById(R.id.offline_map_city_name);
				viewHolder.offline_map_city_size = (TextView)convertView.findViewById(R.id.offline_map_city_size);
				viewHolder.offline_map_city_btnStart = (Button)convertView.findViewById(R.id.offline_map_city_btnStart);
				viewHolder.offline_map_city_btnStart.setTag(cityId);
				
				Log.d(TAG, "groupPosition："+groupPosition+" | childPosition："+childPosition+" | cityId："+cityId+" | cityName："+cityName);
				
				viewHolder.offline_map_city_btnStart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startDown(cityId, cityName);
						Log.d(TAG, "groupPosition："+groupPosition+" | childPosition："+childPosition+" | cityId："+String.valueOf(cityId)+" | cityName："+cityName);
					}
				});
				
				convertView.setTag(viewHolder);
				
				viewHolder.offline_map_city_name.setText(cityName);
				viewHolder.offline_map_city_size.setText(fileSize);
				
				return convertView;
			}
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
			
			class ViewHolder{
				public TextView offline_map_city_name;
				public TextView offline_map_city_size;
				public Button offline_map_city_btnStart;
			}
		};
		
		listview_allcity.setAdapter(adapter);
		
		LinearLayout layout_offline_map_citylist = (LinearLayout)findViewById(R.id.layout_offline_map_citylist);
		LinearLayout layout_offline_map_localmap = (LinearLayout)findViewById(R.id.layout_offline_map_localmap);
		// The city list is the panel shown first; the local-map panel stays hidden until a
		// download starts or its button is pressed.
		layout_offline_map_localmap.setVisibility(View.GONE);
		layout_offline_map_citylist.setVisibility(View.VISIBLE);
		
		// A null result means there are no local maps; it becomes an empty list so the adapter
		// reports zero rows.
		localMapList = mOfflineMap.getAllUpdateInfo();
		if(localMapList == null){
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		
		ListView listview_localMap = (ListView)findViewById(R.id.listview_offline_map_localmap);
		lAdapter = new LocalMapAdapter();
		listview_localMap.setAdapter(lAdapter);
		updateView();
	}
	
	/**
	 * Takes a View so it can serve as a click handler; startDown and offline_map_start pass null,
	 * which neither panel toggle reads.
	 */
	public void clickCityListButton(View v){
		LinearLayout layout_offline_map_citylist = (LinearLayout)findViewById(R.id.layout_offline_map_citylist);
		LinearLayout layout_offline_map_localmap = (LinearLayout)findViewById(R.id.layout_offline_map_localmap);
		
		layout_offline_map_localmap.setVisibility(View.GONE);
		layout_offline_map_citylist.setVisibility(View.VISIBLE);
	}
	
	public void clickLocalMapListButton(View v){
		LinearLayout layout_offline_map_citylist = (LinearLayout)findViewById(R.id.layout_offline_map_citylist);
		LinearLayout layout_offline_map_localmap = (LinearLayout)findViewById(R.id.layout_offline_map_localmap);
		
		layout_offline_map_localmap.setVisibility(View.VISIBLE);
		layout_offline_map_citylist.setVisibility(View.GONE);
	}
	
	/**
	 * Switches to the local panel right after starting the download so its progress rows are
	 * visible.
	 */
	private void startDown(Integer mCityId, String mCityName){
		mOfflineMap.start(mCityId);
		clickLocalMapListButton(null);
		Toast.makeText(this, "开始下载离线地图: "+mCityName, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Starts a download only when the search returns exactly one record; null, zero or several
	 * matches do nothing and show no message.
	 */
	public void offline_map_start(View v){
		String mCityNameInput = edittext_cityname.getText().toString();
		
		ArrayList<MKOLSearchRecord> searchRecord = mOfflineMap.searchCity(mCityNameInput);
		
		if(searchRecord != null && searchRecord.size() == 1){
			Integer mCityId = searchRecord.get(0).cityID;
			String mCityName = searchRecord.get(0).cityName;
			
			mOfflineMap.start(mCityId);
			clickLocalMapListButton(null);
			Toast.makeText(this, "开始下载离线地图: "+mCityName, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void importFromSDCard(View v){
		
	}
	
	/**
	 * Sums e.size over every stored map and shows the total through formatDataSize; when there are
	 * none, the list is emptied and the total text keeps its previous value.
	 */
	public void updateView() {
		localMapList = mOfflineMap.getAllUpdateInfo();
		
		if(localMapList != null){
			int localMapSize = 0;
			for(MKOLUpdateElement e:localMapList){
				localMapSize += e.size;
			}
			TextView textview_offline_map_yxzcslb = (TextView)findViewById(R.id.textview_offline_map_yxzcslb);
			textview_offline_map_yxzcslb.setText(formatDataSize(localMapSize));
		}else{
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		
		// Must follow the reassignment of localMapList above, because the adapter reads that field
		// rather than keeping its own copy.
		lAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Below 1 MiB it shows whole kilobytes, truncated, so 1500 gives "1K"; from 1 MiB up it shows
	 * one decimal, so 2621440 gives "2.5M". The decimal sign follows the default locale.
	 */
	public String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		// Releases the offline map before the MapView whose controller it was initialised with.
		mOfflineMap.destroy();
		mMapView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// For TYPE_DOWNLOAD_UPDATE, state is passed to getUpdateInfo as the city id, and the list
		// refreshes only when that id resolves to an element.
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: // download progress update
		{
			MKOLUpdateElement update = mOfflineMap.getUpdateInfo(state);
			if (update!=null) {
				updateView();
			}
		}
		break;
		case 6: // new offline package added
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the outer localMapList at call time, so it always shows whatever updateView last
	 * assigned.
	 */
	public class LocalMapAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return localMapList.size();
		}

		@Override
		public Object getItem(int position) {
			return localMapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup vg) {
			MKOLUpdateElement e = (MKOLUpdateElement) getItem(position);
			View view = View.inflate(Offline_MapActivity.this,
					R.layout.list_item_offline_map_local, null);
			initViewItem(view, e);
			return view;
		}

		void initViewItem(View view, final MKOLUpdateElement e) {
			Button display = (Button) view.findViewById(R.id.offline_map_display);
			Button remove = (Button) view.findViewById(R.id.offline_map_remove);
			TextView title = (TextView) view.findViewById(R.id.offline_map_title);
			TextView update = (TextView) view.findViewById(R.id.offline_map_update);
			TextView ratio = (TextView) view.findViewById(R.id.offline_map_ratio);
			
			// A ratio of 100 marks a finished download, which shows its size; otherwise the
			// percentage is shown, e.g. "37%". The same test enables the display button.
			if(e.ratio == 100){
				ratio.setText(formatDataSize(e.size));
			}else{
				ratio.setText(e.ratio+"%");
			}

			title.setText(e.cityName);
			// The label is shown only when the element reports an update; otherwise it is hidden.
			if (e.update) {
				update.setText("可更新");
			} else {
				update.setText("最新");
				update.setVisibility(View.GONE);
			}

			if(e.ratio!=100){
				display.setEnabled(false);
			} else {
				display.setEnabled(true);
			}
			
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Removes the map by cityID and then re-reads the stored maps, so both the row
					// and the total size update.
					mOfflineMap.remove(e.cityID);
					updateView();
				}
			});
			
			display.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Packs the element's centre as longitude and latitude in microdegrees (the E6
					// getters) and its level as zoom_level.
					Intent intent = new Intent();
					intent.putExtra("center_x", e.geoPt.getLongitudeE6());
					intent.putExtra("center_y", e.geoPt.getLatitudeE6());
					intent.putExtra("zoom_level", e.level);
				}
			});
		}
	}
	
	/**
	 * Opens Offline_Map_HelpActivity on top of this screen.
	 */
	public void onClickViewHelp(View v){
		Intent intent = new Intent();
		intent.setClass(this, Offline_Map_HelpActivity.class);
		startActivity(intent);
	}
	
	public void offlinemap_activity_back(View v){
		finish();
	}
}
