/*
 * A stand-in for the location service's listener (AMapLocationListener). It extends Android's own
 * LocationListener, so a listener also gets the plain callbacks.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
