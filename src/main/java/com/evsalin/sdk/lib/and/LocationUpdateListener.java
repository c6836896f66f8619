/*
 * Registered for updates on a LocationManager and dropped after the first fix. It must be given
 * the same manager it was registered with, or removeUpdates cannot unregister it.
 */
package com.evsalin.sdk.lib.and;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * One-shot listener that stores the first fix and its time in EvsalinUtil, then unregisters itself.
 */
class LocationUpdateListener implements LocationListener {

	private final LocationManager locationManager;

	LocationUpdateListener(final LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	@Override
	public void onLocationChanged(final Location location) {
		EvsalinUtil.logMessage(null, Log.DEBUG, "Refreshing location");
		EvsalinUtil.lastLocation = location;
		// The stored time is when the callback ran, not the timestamp carried inside the fix.
		EvsalinUtil.lastLocationTime = System.currentTimeMillis();
		// Unregistering after the first fix makes each registration deliver at most one location.
		locationManager.removeUpdates(this);
	}

	/**
	 * The provider and status callbacks only log and do not change the stored location.
	 */
	@Override
	public void onProviderDisabled(final String provider) {
		EvsalinUtil.logMessage(null, Log.DEBUG, "location onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(final String provider) {
		EvsalinUtil.logMessage(null, Log.DEBUG, "location  onProviderEnabled");
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		EvsalinUtil.logMessage(null, Log.DEBUG, "location  onStatusChanged");
	}
}
