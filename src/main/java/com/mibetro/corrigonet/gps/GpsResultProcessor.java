/*
 * Lets GpsListener test each fix and receive the final, possibly null, result.
 */
package com.mibetro.corrigonet.gps;

import android.location.Location;

public interface GpsResultProcessor {
	public boolean isGoodEnough(Location location);
	public void onBestLocation(Location location);
}
