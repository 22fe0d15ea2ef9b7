// Stand-in for the map SDK's offline maps: a catalogue from offline_cities.txt; a download rises to 100% in a few steps on the main thread.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private static final int PROVINCE = 1;
	private static final int CITY = 2;
	private static final int STEP = 25;

	// Kept for the process: the catalogue's top-level records, every record and centre by id,
	// the packages on the device and which instance hears about each running download.
	private static ArrayList<MKOLSearchRecord> catalogue;
	private static final Map<Integer, MKOLSearchRecord> records = new HashMap<Integer, MKOLSearchRecord>();
	private static final Map<Integer, GeoPoint> centres = new HashMap<Integer, GeoPoint>();
	private static final Map<Integer, MKOLUpdateElement> local = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private static final Map<Integer, MKOfflineMap> downloading = new HashMap<Integer, MKOfflineMap>();

	private MKOfflineMapListener listener;

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public void destroy() {
		listener = null;
	}

	// There are no packages on storage to import, so none is found.
	public int scan(boolean b) {
		return 0;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>(catalogue());
	}

	// The provinces and cities whose name contains the given text, in catalogue order.
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();
		if (name == null) {
			return found;
		}
		for (MKOLSearchRecord r : catalogue()) {
			if (r.cityName.contains(name)) {
				found.add(r);
			}
			if (r.childCities != null) {
				for (MKOLSearchRecord c : r.childCities) {
					if (c.cityName.contains(name)) {
						found.add(c);
					}
				}
			}
		}
		return found;
	}

	// False for an id not in the catalogue. Progress reaches this instance's listener.
	public boolean start(int id) {
		catalogue();
		MKOLSearchRecord r = records.get(id);
		if (r == null) {
			return false;
		}
		if (!local.containsKey(id)) {
			MKOLUpdateElement e = new MKOLUpdateElement();
			e.cityID = r.cityID;
			e.cityName = r.cityName;
			e.serversize = r.size;
			e.geoPt = centres.get(id);
			e.level = r.cityType == PROVINCE ? 8 : 11;
			local.put(id, e);
		}
		boolean running = downloading.containsKey(id);
		downloading.put(id, this);
		if (!running) {
			post(id);
		}
		return true;
	}

	public boolean remove(int id) {
		downloading.remove(id);
		return local.remove(id) != null;
	}

	public MKOLUpdateElement getUpdateInfo(int id) {
		return local.get(id);
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return new ArrayList<MKOLUpdateElement>(local.values());
	}

	private static void post(final int id) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				step(id);
			}
		});
	}

	private static void step(int id) {
		MKOLUpdateElement e = local.get(id);
		MKOfflineMap owner = downloading.get(id);
		if (e == null || owner == null) {
			// Removed meanwhile.
			downloading.remove(id);
			return;
		}
		// Progress rises in fixed 25 percent steps on the main looper, giving four callbacks per
		// download: serversize 1000 gives size 250, 500, 750 and 1000. The SDK instead reports as
		// the real download proceeds.
		e.ratio = Math.min(100, e.ratio + STEP);
		e.size = (int) ((long) e.serversize * e.ratio / 100);
		if (e.ratio < 100) {
			post(id);
		} else {
			downloading.remove(id);
		}
		if (owner.listener != null) {
			owner.listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, id);
		}
	}

	private static synchronized ArrayList<MKOLSearchRecord> catalogue() {
		if (catalogue != null) {
			return catalogue;
		}
		ArrayList<MKOLSearchRecord> top = new ArrayList<MKOLSearchRecord>();
		InputStream in = MKOfflineMap.class.getResourceAsStream("offline_cities.txt");
		if (in == null) {
			throw new IllegalStateException("offline_cities.txt is not on the class path");
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			MKOLSearchRecord parent = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				String[] f = line.trim().split("\\|");
				MKOLSearchRecord r = new MKOLSearchRecord();
				r.cityID = Integer.parseInt(f[0]);
				r.cityName = f[1];
				r.size = Integer.parseInt(f[2]);
				r.cityType = CITY;
				records.put(r.cityID, r);
				centres.put(r.cityID, new GeoPoint((int) Math.round(Double.parseDouble(f[4]) * 1E6),
						(int) Math.round(Double.parseDouble(f[3]) * 1E6)));
				if (Character.isWhitespace(line.charAt(0))) {
					if (parent.childCities == null) {
						parent.childCities = new ArrayList<MKOLSearchRecord>();
						parent.cityType = PROVINCE;
					}
					parent.childCities.add(r);
				} else {
					top.add(r);
					parent = r;
				}
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		catalogue = top;
		return catalogue;
	}
}
