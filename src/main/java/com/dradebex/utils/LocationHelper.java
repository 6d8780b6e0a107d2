/*
 * One shared location listener records a fix and then unregisters, so each start costs at most one
 * fix. startUpdates has to run before getCountryCode2 can use a fix, because it stores the context
 * that the Geocoder needs. Until a fix exists, the locale's country is returned.
 */
package com.dradebex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's country. startUpdates asks the location service for a fix (only when the location
 * permission is granted) and keeps the latest one; getCountryCode2 turns that fix into a
 * two-letter country code with the Geocoder, or without a fix gives the device locale's country
 * (AppUtils.getDefaultCountryCode; "XX" means unknown).
 */
public final class LocationHelper implements LocationListener {

	/**
	 * The minimum time between updates that is passed to the location service: 60000 ms, which is
	 * one minute.
	 */
	private static final long MIN_TIME_MS = 60000;

	private static LocationHelper instance;

	private Context context;
	/**
	 * Volatile because the listener writes it on the main looper, and a read from any other thread
	 * should see the newest fix.
	 */
	private volatile Location lastLocation;

	private LocationHelper() {
	}

	public static synchronized LocationHelper getInstance() {
		if (instance == null)
			instance = new LocationHelper();
		return instance;
	}

	/** Starts location updates (network and GPS, when enabled) until the first fix arrives. */
	public void startUpdates(Activity activity, int minDistanceMeters) {
		// The application context outlives the activity, so keeping it in this singleton doesn't
		// hold on to the activity.
		context = activity.getApplicationContext();
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return;

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null)
			return;

		try {
			for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
				if (!locationManager.isProviderEnabled(provider))
					continue;
				// The network provider is tried first, so its last known fix wins when both
				// providers have one. A fix that is already held is never replaced here.
				Location known = locationManager.getLastKnownLocation(provider);
				if (known != null && lastLocation == null)
					lastLocation = known;
				// Both providers report to this same listener on the main looper, and the first
				// fix to arrive stops both of them.
				locationManager.requestLocationUpdates(provider, MIN_TIME_MS, minDistanceMeters, this, Looper.getMainLooper());
			}
		} catch (SecurityException | IllegalArgumentException e) {
			// No location: the locale's country is used
		}
	}

	/** The two-letter country code (upper case) of the latest fix, else AppUtils.getDefaultCountryCode(). */
	public String getCountryCode2() throws IOException {
		// Read once into a local so that the null check and the coordinates use the same fix.
		Location location = lastLocation;
		if (location != null && context != null && Geocoder.isPresent()) {
			// Geocoder errors propagate as IOException; they don't fall back to the locale.
			List<Address> addresses = new Geocoder(context, Locale.ENGLISH).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null)
				return addresses.get(0).getCountryCode().toUpperCase(Locale.ROOT);
		}
		return AppUtils.getDefaultCountryCode();
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
		// context is set in startUpdates before any updates are requested. removeUpdates stops
		// every provider registered with this listener, so later fixes stop replacing
		// lastLocation.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}
}
