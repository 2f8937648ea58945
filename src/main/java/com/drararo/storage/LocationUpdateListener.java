package com.drararo.storage;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/*
 * HANDS EACH LOCATION FIX TO THE TRACKER, WHICH DECIDES WHETHER TO KEEP IT.
 */

class LocationUpdateListener implements LocationListener
{
	final LocationTracker tracker;

	LocationUpdateListener(LocationTracker tracker)
	{
		this.tracker = tracker;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		tracker.updateLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
};
