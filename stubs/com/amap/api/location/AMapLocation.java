/*
 * A stand-in for the location service's location type (AMapLocation): a plain android.location.Location
 * carrying the provider it came from.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}
}
