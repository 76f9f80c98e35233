// Stand-in for the Baidu map SDK's MKSearch. There is no map service: each search is answered
// from its request, through the listener given to init, posted on the main looper.
// - drivingSearch/transitSearch/walkingSearch: one plan holding one route of one straight step
//   from start to end; the distance is the great-circle distance of the two points, the time that
//   distance at a fixed speed per mode. A node given only by name stands at the location setting
//   (system properties location.lat, location.lon).
// - reverseGeocode: the address of the location setting (location.city, location.addr).
// - poiSearchInCity: one place named by the keyword, at the location setting's position.
// An answer needing a location property that is unset is error MKEvent.ERROR_RESULT_NOT_FOUND
// with a null result.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKEvent;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKSearch {

	/** Result type of onGetPoiResult for a list of places. */
	public static final int TYPE_POI_LIST = 11;

	private static final int NOT_FOUND = MKEvent.ERROR_RESULT_NOT_FOUND;
	private static final double EARTH_RADIUS = 6371000;
	/** Speeds in metres per second: 30 km/h driving, 20 km/h by transit, 4.5 km/h walking. */
	private static final double DRIVE_SPEED = 30 / 3.6;
	private static final double TRANSIT_SPEED = 20 / 3.6;
	private static final double WALK_SPEED = 4.5 / 3.6;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKRoute route = route(start, end, "驾车", DRIVE_SPEED);
		return post(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(route == null ? null : new MKDrivingRouteResult(plans(route)),
						route == null ? NOT_FOUND : 0);
			}
		});
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKRoute route = route(start, end, "步行", WALK_SPEED);
		return post(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(route == null ? null : new MKWalkingRouteResult(plans(route)),
						route == null ? NOT_FOUND : 0);
			}
		});
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKRoute route = route(start, end, "乘公交", TRANSIT_SPEED);
		return post(new Runnable() {
			@Override
			public void run() {
				if (route == null) {
					listener.onGetTransitRouteResult(null, NOT_FOUND);
					return;
				}
				ArrayList<MKRoute> routes = new ArrayList<MKRoute>();
				routes.add(route);
				ArrayList<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();
				plans.add(new MKTransitRoutePlan(route.getTip(), route.getDistance(), route.getTime(),
						route.getStart(), route.getEnd(), routes, new ArrayList<MKLine>()));
				listener.onGetTransitRouteResult(new MKTransitRouteResult(plans), 0);
			}
		});
	}

	public int reverseGeocode(final GeoPoint pt) {
		final String city = System.getProperty("location.city");
		final String addr = System.getProperty("location.addr", "");
		return post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(city)) {
					listener.onGetAddrResult(null, NOT_FOUND);
					return;
				}
				MKGeocoderAddressComponent comp = new MKGeocoderAddressComponent();
				comp.province = "";
				comp.city = city;
				comp.district = "";
				// The street part is the address after the city, when the address starts with it.
				comp.street = addr.startsWith(city) ? addr.substring(city.length()) : addr;
				comp.streetNumber = "";
				MKAddrInfo info = new MKAddrInfo();
				info.strAddr = addr;
				info.geoPt = pt;
				info.addressComponents = comp;
				listener.onGetAddrResult(info, 0);
			}
		});
	}

	public int poiSearchInCity(final String city, final String key) {
		final GeoPoint pt = settingPoint();
		final String addr = System.getProperty("location.addr", "");
		return post(new Runnable() {
			@Override
			public void run() {
				if (pt == null) {
					listener.onGetPoiResult(null, TYPE_POI_LIST, NOT_FOUND);
					return;
				}
				MKPoiInfo poi = new MKPoiInfo();
				poi.name = key;
				poi.address = addr;
				poi.city = city;
				poi.pt = pt;
				ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
				pois.add(poi);
				listener.onGetPoiResult(new MKPoiResult(pois), TYPE_POI_LIST, 0);
			}
		});
	}

	/** Posts an answer; -1 (as the SDK) when init gave no listener. */
	private int post(Runnable answer) {
		if (listener == null) {
			return -1;
		}
		handler.post(answer);
		return 0;
	}

	private static ArrayList<MKRoutePlan> plans(MKRoute route) {
		ArrayList<MKRoute> routes = new ArrayList<MKRoute>();
		routes.add(route);
		ArrayList<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();
		plans.add(new MKRoutePlan(routes));
		return plans;
	}

	/** One straight route from start to end, or null when either end has no position. */
	private static MKRoute route(MKPlanNode start, MKPlanNode end, String mode, double speed) {
		GeoPoint a = position(start);
		GeoPoint b = position(end);
		if (a == null || b == null) {
			return null;
		}
		int distance = (int) Math.round(distance(a, b));
		int time = (int) Math.round(distance / speed);
		String content = "从" + name(start, "起点") + mode + "到" + name(end, "终点");
		ArrayList<MKStep> steps = new ArrayList<MKStep>();
		steps.add(new MKStep(content + "，约" + distance + "米", distance, time));
		return new MKRoute(a, b, distance, time, content, steps);
	}

	private static String name(MKPlanNode node, String fallback) {
		return TextUtils.isEmpty(node.name) ? fallback : node.name;
	}

	/** The node's point; a node with only a name stands at the location setting. */
	private static GeoPoint position(MKPlanNode node) {
		if (node == null) {
			return null;
		}
		if (node.pt != null) {
			return node.pt;
		}
		return TextUtils.isEmpty(node.name) ? null : settingPoint();
	}

	/** The point of system properties location.lat/location.lon, or null when unset. */
	private static GeoPoint settingPoint() {
		try {
			double lat = Double.parseDouble(System.getProperty("location.lat"));
			double lon = Double.parseDouble(System.getProperty("location.lon"));
			return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Great-circle (haversine) distance in metres. */
	private static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(Math.min(1, h)));
	}
}
