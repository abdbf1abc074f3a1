/*
 * Keeps the user's position in RUAApplicationData current while the service runs. onCreate starts
 * a looper thread that registers a network-provider listener under the service lock. onDestroy
 * takes the same lock, marks the service destroyed, removes the listener and quits the thread's
 * looper, so registration and teardown cannot interleave.
 */
package com.dravora.rentacycleusersapp.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dravora.rentacycleusersapp.common.RUAApplicationData;

/**
 * Background service that listens for network location updates on a fixed
 * interval.
 */
public class RUALocatorService extends Service {

	private LocationManager locManager;
	private LocationListener locListener;
	private Handler handler;
	private Thread locationThread;
	/** Set in onDestroy; the fields above are set and read under this service's lock. */
	private boolean destroyed;

	/**
	 * Minimum time between updates, in milliseconds, passed as minTime to requestLocationUpdates.
	 */
	private final int locationInterval = 1000;
	/**
	 * Minimum movement in meters before another update is delivered.
	 */
	private final float locationDistance = 100f;

	@Override
	public void onCreate() {
		super.onCreate();
		locListener = new LocListener();
		addLocationListener();
		Log.d("DEBUG", "START POSITIONING SERVICE");
	}

	/**
	 * Registers the location listener for periodic network location updates
	 * from a separate looper thread.
	 */
	private void addLocationListener() {
		locationThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Gives this thread a looper, so the Handler below binds to it and stopLooper
					// can quit it later.
					Looper.prepare();
					synchronized (RUALocatorService.this) {
						// A service destroyed before this thread got here registers nothing.
						if (destroyed) return;
						handler = new Handler();

						locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						// Updates are delivered on the main looper, so onLocationChanged runs on
						// the main thread, not this one.
						locManager
								.requestLocationUpdates(
										LocationManager.NETWORK_PROVIDER,
										locationInterval, locationDistance,
										locListener, Looper.getMainLooper());
					}
					
					// Blocks until stopLooper posts a quit; an exception prints its trace and ends
					// the thread.
					Looper.loop();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, "LocationThread");
		locationThread.start();
	}

	private void stopLooper() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// This runs on the location thread, so myLooper is that thread's looper, and
				// quitting it lets Looper.loop return.
				Looper.myLooper().quit();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (this) {
			destroyed = true;
			if (locManager != null) locManager.removeUpdates(locListener);
			// Skipped when the thread never created its handler or has already ended, since there
			// is then no loop to quit.
			if (handler != null && locationThread.isAlive()) {
				stopLooper();
			}
		}
		Log.d("DEBUG", "TERMINATE POSITIONING SERVICE");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class LocListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			RUAApplicationData apd = (RUAApplicationData) getApplication();
			apd.setUserLocationLatitude(location.getLatitude());
			apd.setUserLocationLongitude(location.getLongitude());
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

}
