/*
 * Obtains one location fix for a caller by listening to the GPS and network providers on the main
 * looper until a fix is good enough or a timeout elapses. getLocation creates a GpsListener, first
 * offers it the shared cached fix, and starts observing only if that did not already finish it.
 * Each listener keeps its own best fix and also improves the static cached fix, both under
 * lockLocationCheck. Finishing hands the best fix to the GpsResultProcessor once and unregisters
 * the listener; cancelAll finishes every listener still registered.
 */
package com.mibetro.corrigonet.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class GpsLocation {

	private final static String TAG = "GpsLocation";
	public static final int DEFAULT_WAIT_INTERVAL = 30000;
	public static final int LOGOUT_WAIT_INTERVAL = 6000;
    /**
     * Age limit in milliseconds, compared against a fix's time, for the fix to count as valid.
     */
    public static final int LOCATION_LIFETIME = 150000;

	/**
	 * Last good fix from any listener, reused by later getLocation calls while it is still valid;
	 * read and written under lockLocationCheck.
	 */
	private static Location cachedLocation = null;
	private static final Object lockLocationCheck = new Object();
	/**
	 * Listeners currently observing, kept so cancelAll can reach them; guarded by synchronizing on
	 * the set itself.
	 */
	private static final Set<GpsListener> _activeListeners = new HashSet<GpsListener>();

	/** Is a GPS or network location provider enabled on this device? */
	public static boolean isProviderEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return isProviderEnabled(locationManager);
	}

	private static boolean isProviderEnabled(LocationManager locationManager) {
		boolean gps_enabled = isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER);
		boolean network_enabled = isProviderEnabled( locationManager, LocationManager.NETWORK_PROVIDER );
		Log.d(TAG, "is GPS enabled - " + gps_enabled);
		Log.d(TAG, "is Network enabled - " + network_enabled);
		return gps_enabled || network_enabled;
	}
	
	private static boolean isProviderEnabled(LocationManager locationManager, String provider) {

		// Some providers may be unavailable due to provider specifics issues - however that is known behaviour.
		// In such case we just skip.
		boolean result = false;
		// Any exception from the manager, such as a denied permission, is logged and the provider
		// is treated as disabled.
		try {
			result = locationManager.isProviderEnabled(provider);
		} catch (Exception e) {
			Log.e(TAG, provider + " is not Permitted");
		}
		return result;
	}

	public static void getLocation(Context context, GpsResultProcessor result, int waitInterval) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		GpsListener listener = new GpsListener(lm, result, waitInterval);
		
		// A fresh cached fix may satisfy the processor at once; then finish runs here on the
		// caller's thread and no provider is asked for updates.
		if (isValid(cachedLocation)) {
			listener.processLocation(cachedLocation);
		}

		if (!listener.isFinished()) {
			listener.startObserving();
		}
	}

	/** Force all GPS operations to finish */
	public static void cancelAll() {
		synchronized (_activeListeners) {
			// Iterates a copy because each cancel removes its listener from _activeListeners
			// during the loop.
			Set<GpsListener> listeners = new HashSet<GpsListener>(_activeListeners);
			for(GpsListener listener : listeners) {
				listener.cancel();
			}
		}
	}

	/**
	 * Valid means not null, younger than LOCATION_LIFETIME by local time, and carrying an accuracy
	 * value.
	 */
	private static boolean isValid(Location location) {
		return location != null 
				&& CurrentTimeProvider.currentLocalTime() - location.getTime() < LOCATION_LIFETIME 
				&& location.hasAccuracy();
	}

	/** Determines whether one Location reading is better than the current Location fix
	 *  @param location  The new Location that you want to evaluate
	 *  @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	private static boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		if (!isValid(location)) {
			return false;
		}
		if (!isValid(currentBestLocation)) {
			// A valid location is always better than an invalid one
			return true;
		}

		// Check whether the new location fix is newer or older
		boolean isNewer = location.getTime() - currentBestLocation.getTime() > 0;
		// Accuracy is a radius, so larger is worse; the difference is truncated to int, so 12.7
		// against 12.1 gives 0 and counts as neither more nor less accurate.
		boolean isLessAccurate = (int) (location.getAccuracy() - currentBestLocation.getAccuracy()) > 0;
		boolean isMoreAccurate = (int) (location.getAccuracy() - currentBestLocation.getAccuracy()) < 0;
		boolean isSignificantlyLessAccurate = (int) (location.getAccuracy() - currentBestLocation.getAccuracy()) > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and accuracy
		boolean result;
		// Any more accurate fix wins; otherwise a newer fix wins if it is not less accurate, or if
		// it comes from the same provider and is at most 200 less accurate.
		if (isMoreAccurate) {
			result = true;
		} else if (isNewer && !isLessAccurate) {
			result = true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	private static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same provider.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	public static String formatLocation(Location location) {
		String result;
		if (location == null) {
			result = "null";
		}
		else {
			result = location.getProvider()
				+ "   " + location.getAccuracy()
				+ " " + location.getLatitude()
				+ "  " + location.getLongitude();
		}
		return result;
	}

	static class GpsListener implements LocationListener {
		private final LocationManager _locationManager;
		private final GpsResultProcessor _result;
		private Location _bestLocation = null;
		/**
		 * Atomic so finish, reachable from a fix, the timeout and cancelAll, delivers a result
		 * only once.
		 */
		private final AtomicBoolean _finished = new AtomicBoolean(false);
		private final long _waitInterval;
		private boolean _useGps, _useNetwork;


		GpsListener(LocationManager locationManager, GpsResultProcessor result, long waitInterval) {
			_locationManager = locationManager;
			_result = result;
			_waitInterval = waitInterval;
		}

		private void startObserving() {
			synchronized(_activeListeners) {
				_activeListeners.add(this);
			}

			// Availability is checked per request; these flags also tell finish whether updates
			// must be removed.
			_useGps = isProviderEnabled(_locationManager, LocationManager.GPS_PROVIDER);
			_useNetwork = isProviderEnabled(_locationManager, LocationManager.NETWORK_PROVIDER);

			Looper mainLooper = Looper.getMainLooper();
			if (_useGps)
				_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, mainLooper);
			if (_useNetwork)
				_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, mainLooper);

			if (!_useGps && !_useNetwork) {
				// With no provider enabled the processor gets the best fix seen so far, which may
				// be null.
				finish();
			} else {
				// A freshly obtained Message serves as a unique token so the handler recognises
				// its own timeout; when it arrives after _waitInterval, finish delivers the best
				// fix so far.
				final Message UNIQUE_GPS_MESSAGE = Message.obtain();
				new Handler(mainLooper){
					@Override
					public void handleMessage(Message msg) {
						if (UNIQUE_GPS_MESSAGE == msg) {
							Log.d(TAG, "Get Last Known Location");
							finish();
						} else {
							super.handleMessage(msg);
						}
					}
				}.sendMessageDelayed(UNIQUE_GPS_MESSAGE, _waitInterval);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			// The copy is stamped with the current local time, so validity and age checks run from
			// receipt rather than the provider's timestamp.
			Location myLocation = new Location(location); 
			myLocation.setTime(CurrentTimeProvider.currentLocalTime());
			Log.d(TAG, "onLocationChanged: original location = " + formatLocation(location) + 
					" Location time manually set to " + myLocation.getTime());
			processLocation(myLocation);
		}

		public void processLocation(Location myLocation) {
			// Invalid fixes are dropped without changing either best fix.
			if (isValid(myLocation)) {
				synchronized (lockLocationCheck) {
					if (isBetterLocation(myLocation, _bestLocation)) {
						_bestLocation = myLocation;
					}
					if (isBetterLocation(myLocation, cachedLocation)) {
						cachedLocation = myLocation;
					}
					// Once the processor accepts a fix it becomes the result even if
					// isBetterLocation rejected it, and observing stops.
					if (_result.isGoodEnough(myLocation)) {
						_bestLocation = myLocation;
						finish();
					}
				}
			}
		}

		public boolean isFinished() {
			return _finished.get();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Nothing here
		}

		@Override
		public void onProviderEnabled(String provider) {
			// Nothing here
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Nothing here
		}
		
		public void cancel() {
			finish();
		}

		private void finish() {
			// getAndSet lets only the first caller deliver the result, remove updates and
			// unregister.
			if (!_finished.getAndSet(true)) {
				_result.onBestLocation(_bestLocation);
				// Updates are removed only if startObserving requested them; a listener finished
				// by the cached fix never registered.
				if (_useGps || _useNetwork) {
					_locationManager.removeUpdates(this);
				}
				synchronized (_activeListeners) {
					_activeListeners.remove(this);
				}
			}
		}
	}
}
