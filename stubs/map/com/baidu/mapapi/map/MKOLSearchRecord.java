// Stand-in for the map SDK's MKOLSearchRecord: one package of the offline catalogue (a province with its cities, or a city).
package com.baidu.mapapi.map;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	// Bytes.
	public int size;
	// 1: a province, its cities in childCities; 2: a city, childCities null.
	public int cityType;
	public ArrayList<MKOLSearchRecord> childCities;
}
