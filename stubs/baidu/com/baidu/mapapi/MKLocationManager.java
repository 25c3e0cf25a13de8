// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Baidu map SDK's MKLocationManager. It hands on Android's own locations
 * (LocationManager) from the enabled providers, 0 = GPS and 1 = network, to the registered
 * listeners while the BMapManager is started.
 */
public class MKLocationManager {
	private static final long MIN_TIME = 5000;

	private final LocationManager mManager;
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
	private final Set<String> mProviders = new HashSet<String>();
	private boolean mRunning;

	private final android.location.LocationListener mForwarder = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener l : new ArrayList<LocationListener>(mListeners)) {
				l.onLocationChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	MKLocationManager(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mProviders.add(LocationManager.GPS_PROVIDER);
		mProviders.add(LocationManager.NETWORK_PROVIDER);
	}

	/** The newest last known location of the enabled providers, or null if there is none. */
	public Location getLocationInfo() {
		Location best = null;
		for (String provider : providers()) {
			Location l = mManager.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
		update();
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
		update();
	}

	public void enableProvider(int provider) {
		mProviders.add(name(provider));
		update();
	}

	public void disableProvider(int provider) {
		mProviders.remove(name(provider));
		update();
	}

	void setRunning(boolean running) {
		mRunning = running;
		update();
	}

	private static String name(int provider) {
		return provider == 0 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	/** The enabled providers that this device has. */
	private List<String> providers() {
		List<String> providers = new ArrayList<String>(mManager.getAllProviders());
		providers.retainAll(mProviders);
		return providers;
	}

	private void update() {
		mManager.removeUpdates(mForwarder);
		if (mRunning && !mListeners.isEmpty()) {
			for (String provider : providers()) {
				mManager.requestLocationUpdates(provider, MIN_TIME, 0, mForwarder, Looper.getMainLooper());
			}
		}
	}
}
