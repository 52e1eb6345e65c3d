/*
 * Obtains one location fix and sends it to Unity. It first collects the providers enabled now,
 * network before GPS. The first non-null last-known location among them is reported at once.
 * Otherwise one listener is registered on every enabled provider; it reports the first fix it
 * receives and then unregisters itself.
 */
package com.drabelor.union;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the device's location to Unity as "BackLocationInfo", latitude|@#longitude.
 */
public class LocationHelper {

	private final Context mContext;

	public LocationHelper(Context context)
	{
		mContext = context;
	}

	/**
	 * Reports the last known location of the enabled providers, network first. When none is known
	 * it waits for the first update from an enabled provider, once.
	 */
	public void GetLocationInfo()
	{
		final LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		// The order here sets the preference: a cached network fix wins over a cached GPS one.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER })
		{
			if (lm.isProviderEnabled(provider))
			{
				providers.add(provider);
			}
		}
		for (String provider : providers)
		{
			Location location = lm.getLastKnownLocation(provider);
			if (location != null)
			{
				report(location);
				return;
			}
		}
		// With no provider enabled, this listener is built but never registered, so nothing is
		// reported.
		LocationListener listener = new LocationListener()
		{
			// Updates already under way from another provider may still arrive.
			private boolean mReported;

			@Override
			public void onLocationChanged(Location location)
			{
				// One call drops the listener from every provider, since the same listener was
				// registered on each.
				lm.removeUpdates(this);
				if (!mReported)
				{
					mReported = true;
					report(location);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			@Override
			public void onProviderEnabled(String provider)
			{
			}

			@Override
			public void onProviderDisabled(String provider)
			{
			}
		};
		for (String provider : providers)
		{
			// Zero minimum time and zero distance ask for the earliest update possible.
			lm.requestLocationUpdates(provider, 0, 0, listener);
		}
	}

	private void report(Location location)
	{
		// Example: 31.5 and 121.25 are sent as 31.5|@#121.25, in Java's double-to-string form.
		AndroidCallbackUnity.getInstance().Callback("BackLocationInfo", location.getLatitude() + "|@#" + location.getLongitude());
	}
}
