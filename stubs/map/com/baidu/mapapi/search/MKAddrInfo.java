// Stand-in for the map SDK's MKAddrInfo: a geocoding answer's type and address text.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public static final int MK_REVERSEGEOCODE = 1;

	public int type;
	public String strAddr;
}
