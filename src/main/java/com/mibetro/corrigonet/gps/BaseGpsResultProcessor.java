/*
 * Default GpsResultProcessor that accepts a fix no worse than 50 m accuracy and no older than the
 * location lifetime, records the final location, and lets another thread block until it arrives.
 * onBestLocation stores the result, sets the finished flag under a lock and wakes waiters, then
 * passes non-null locations to processLocation for subclasses.
 */
package com.mibetro.corrigonet.gps;

import android.location.Location;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;

public class BaseGpsResultProcessor implements GpsResultProcessor {
	protected final String TAG = this.getClass().getSimpleName();
	private static final float ACCEPTABLE_ACCURACY = 50f;

	private final Object _locationWait = new Object();
	private Location _bestLocation;
	private boolean _isFinished = false;

	public boolean isGoodEnough(Location location) {
		 boolean hasAcceptableAccuracy = location.hasAccuracy() && location.getAccuracy() <= ACCEPTABLE_ACCURACY;
		 // Absolute difference, so a fix timestamped up to LOCATION_LIFETIME ms in the future also
		 // passes.
		 boolean hasAcceptableTime = (Math.abs(CurrentTimeProvider.currentLocalTime() - location.getTime()) <= GpsLocation.LOCATION_LIFETIME);
		 return hasAcceptableAccuracy && hasAcceptableTime;
	}

	@Override
	public void onBestLocation(Location location) {
		Log.d(TAG, "RESULT Got the location: " + location);
		_bestLocation = location;
		synchronized(_locationWait) {
			_isFinished = true;
			_locationWait.notifyAll();
		}
		
		if (location != null) {
			processLocation(location);
		}
	}
	
	protected void processLocation(Location location) {
		
	}

	public Location waitForLocation(long interval) {
		synchronized(_locationWait) {
			// Waits only if no result has arrived yet; after a timeout or interrupt it returns
			// whatever _bestLocation holds, possibly null.
			if (!_isFinished) {
				try {
					_locationWait.wait(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return _bestLocation;
	}
	
	public boolean isFinished() {
		synchronized(_locationWait) {
			return _isFinished;
		}
	}

	public Location getBestLocation() {
		return _bestLocation;
	}
}
