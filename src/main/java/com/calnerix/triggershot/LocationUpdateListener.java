/*
 * Forwards each location fix from the platform's location updates to the CameraController it was
 * built with, unchanged.
 */
package com.calnerix.triggershot;

import android.location.Location;
import android.location.LocationListener;

class LocationUpdateListener implements LocationListener {
	final CameraController owner;
	LocationUpdateListener(CameraController owner) {
		this.owner = owner;
	}

	@Override
	public void onLocationChanged(Location location) {
		owner.onNewLocation(location);
	}
}
