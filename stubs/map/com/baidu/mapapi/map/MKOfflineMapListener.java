// Stand-in for the map SDK's offline map listener: told of a package's state (type 0: download progress, state: the package's id).
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
