// Stand-in for the map SDK's manager: keeps the key it is given; init always succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private String key;

	public BMapManager(Context context) {
	}

	// The stand-in checks no key and reaches no network, so the listener is never told of an error.
	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		return true;
	}
}
