/* Stand-in for the Baidu location SDK (a device service): positions come from Android's LocationManager. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** start() takes fixes from the GPS provider, else the network provider, and hands each listener a BDLocation. */
public class LocationClient {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener fixes = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		String provider = option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			// A scanSpan of zero or less here asks the LocationManager for continuous updates as
			// often as the provider allows, whereas the Baidu SDK takes a scanSpan under 1000 ms
			// to mean a single fix.
			manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, fixes, Looper.getMainLooper());
			final Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				handler.post(new Runnable() {
					public void run() {
						deliver(last);
					}
				});
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(fixes);
	}

	public boolean isStarted() {
		return started;
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(new BDLocation(location.getLatitude(), location.getLongitude()));
		}
	}
}
