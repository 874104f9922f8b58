package com.alvilix.odoconuser.common;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.alvilix.odoconuser.State;

/**
 * Keeps State's last known location fresh from every enabled location provider (GPS, network,
 * passive), fused by keeping the newest fix. The caller keeps no reference, so updates start in
 * the constructor when startUpdates is true and run for the life of the process.
 */
public class FusedLocationService implements LocationListener {

	private static final long MIN_TIME = 10000;
	private static final float MIN_DISTANCE = 10;

	LocationManager locationManager;

	public FusedLocationService(Activity activity, boolean startUpdates) {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (startUpdates)
			startLocationUpdates();
	}

	private void startLocationUpdates() {
		try {
			for (String provider : locationManager.getProviders(true)) {
				onLocationChanged(locationManager.getLastKnownLocation(provider));
				locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
			}
			Log.d("ua", "fused location updates started .............");
		} catch (SecurityException e) {
			Log.d("ua", "no location permission " + e.getMessage());
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Location last = State.getState().getLastKnownLocation();
		if (location != null && (last == null || location.getTime() >= last.getTime())) {
			State.getState().setLastKnownLocation(location);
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
}
