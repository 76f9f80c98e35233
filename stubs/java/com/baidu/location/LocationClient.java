// Stand-in for the Baidu location SDK's LocationClient, a device stand-in. start() and, while
// started, requestLocation() each report one fix to the registered listeners, posted on the main
// looper and dropped if the client was stopped meanwhile. The fix is built from system properties
// location.lat and location.lon (degrees); when either is unset (or not a number) the fix fails.
// The scan span is not repeated: one request, one fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 when a fix is on its way, 1 when the client is not started (as the SDK). */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation locate() {
		try {
			double lat = Double.parseDouble(System.getProperty("location.lat"));
			double lon = Double.parseDouble(System.getProperty("location.lon"));
			return new BDLocation(lat, lon, 30f);
		} catch (RuntimeException e) {
			return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 0f);
		}
	}
}
