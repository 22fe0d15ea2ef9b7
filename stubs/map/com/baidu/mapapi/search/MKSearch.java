// Stand-in for the map SDK's MKSearch: reverse geocoding answers, on the main thread, an address made from the point.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKSearch {
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	// Returns 0 when the request is sent; the answer comes later through onGetAddrResult.
	public int reverseGeocode(GeoPoint point) {
		final MKAddrInfo info = new MKAddrInfo();
		info.type = MKAddrInfo.MK_REVERSEGEOCODE;
		info.strAddr = String.format(Locale.ROOT, "经度%.6f，纬度%.6f",
				point.getLongitudeE6() / 1E6, point.getLatitudeE6() / 1E6);
		final MKSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onGetAddrResult(info, 0);
				}
			}
		});
		return 0;
	}
}
