// Stand-in for the map SDK's map view listener: the map's events (the stand-in raises none).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onClickMapPoi(MapPoi poi);

	void onGetCurrentMap(Bitmap b);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}
