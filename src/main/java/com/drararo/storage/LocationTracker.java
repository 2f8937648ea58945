package com.drararo.storage;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationTracker 
{
	private LocationManager locationManager;
	private LocationListener locationListener;
	private Location lastLocation = null;
	
	public static LocationTracker instance = null;
	
	public LocationTracker(Object locationService)
	{
		locationManager = (LocationManager) locationService;
		locationListener = new LocationUpdateListener(this);
		// The most recently constructed tracker is the one setRecording controls.
		instance = this;
	}
	
	//Start/stop listening for location updates.
	public static void setRecording(boolean option)
	{
		// Before any tracker exists, this does nothing.
		if (instance != null)
		{
			if (option)
				instance.startUpdates();
			else
				instance.stopUpdates();
		}
	}
	
	private void startUpdates()
	{
		// 0 ms and 0 m ask for every update from both providers. Sharing one listener lets
		// removeUpdates stop both.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	}
	
	private void stopUpdates()
	{
		locationManager.removeUpdates(locationListener);
	}
	public Location getLastLocation(){
		return lastLocation;
	}
	
	/*
	 * CALLED BY LISTENER TO UPDATE LOCATION.
	 * ONLY THE BEST LOCATION REFLECTIVE OF CURRENT POSITION WILL BE KEPT.
	 */
	
	public void updateLocation(Location location)
	{
		if (this.lastLocation == null)
		{
			this.lastLocation = location;
		}
		else
		{
			//Replace the kept location if it is over a minute old or the new one is more accurate.
			boolean moreAccurate = (location.getAccuracy() - lastLocation.getAccuracy()) < 0;
			// Times are in milliseconds, and 60,000 ms is one minute. A fix over a minute newer
			// replaces the kept one even if it is less accurate.
			boolean tooOld = (location.getTime() - lastLocation.getTime()) > 1000 * 60;
			
			if (tooOld || moreAccurate)
			{
				this.lastLocation = location;
			}
		}
	}
}
