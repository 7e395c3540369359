/*
 * A stand-in for the location service's manager (LocationManagerProxy): only the calls the app
 * makes. It delivers a location every minTime milliseconds to each registered listener, on the
 * main thread, taken from the settings pridalia.longitude / pridalia.latitude (system properties)
 * when both are set, otherwise from Android's LocationManager (the most recent last known
 * location of its enabled providers). A location is delivered again only after it has moved by
 * at least minDistance metres. Nothing is delivered while no location is known.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private static final String LONGITUDE_PROPERTY = "pridalia.longitude";
	private static final String LATITUDE_PROPERTY = "pridalia.latitude";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Request> requests = new HashMap<>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
	}

	/** Each caller gets its own proxy, so destroying one does not stop another's updates. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		removeUpdates(listener);
		Request request = new Request(provider, Math.max(minTime, 0), minDistance, listener);
		requests.put(listener, request);
		handler.post(request);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Request request = requests.remove(listener);
		if (request != null) {
			handler.removeCallbacks(request);
		}
	}

	public void destory() {
		for (Request request : requests.values()) {
			handler.removeCallbacks(request);
		}
		requests.clear();
	}

	/** The current location, or null when none is known. */
	private Location currentLocation(String provider) {
		String longitude = System.getProperty(LONGITUDE_PROPERTY);
		String latitude = System.getProperty(LATITUDE_PROPERTY);
		if (longitude != null && latitude != null) {
			try {
				Location location = new Location(provider);
				location.setLongitude(Double.parseDouble(longitude.trim()));
				location.setLatitude(Double.parseDouble(latitude.trim()));
				location.setTime(System.currentTimeMillis());
				return location;
			} catch (NumberFormatException e) {
				// not a usable setting: fall back to the system's location
			}
		}
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String name : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(name);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return best;
	}

	private class Request implements Runnable {
		final String provider;
		final long minTime;
		final float minDistance;
		final AMapLocationListener listener;
		Location lastDelivered;

		Request(String provider, long minTime, float minDistance, AMapLocationListener listener) {
			this.provider = provider;
			this.minTime = minTime;
			this.minDistance = minDistance;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (requests.get(listener) != this) {
				return;
			}
			Location location = currentLocation(provider);
			if (location != null && (lastDelivered == null
					|| lastDelivered.distanceTo(location) >= minDistance)) {
				lastDelivered = location;
				AMapLocation aMapLocation = new AMapLocation(location);
				listener.onLocationChanged(aMapLocation);
			}
			// the listener may have removed itself while being called
			if (requests.get(listener) == this && minTime > 0) {
				handler.postDelayed(this, minTime);
			}
		}
	}
}
