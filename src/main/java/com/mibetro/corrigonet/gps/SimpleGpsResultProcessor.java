/*
 * Result processor that forwards each location it receives to GpsWakefulService.sendGpsMessage,
 * together with the request data and context captured at construction, so the fix is stored and,
 * if logged in, sent.
 */
package com.mibetro.corrigonet.gps;

import android.location.Location;

import com.mibetro.corrigonet.MibetroContext;

public class SimpleGpsResultProcessor extends BaseGpsResultProcessor {

	private static final String TAG = "BaseGpsResultProcessor";
	private final GpsRequestData requestData;
	private final MibetroContext context;

	public SimpleGpsResultProcessor(GpsRequestData requestData,
			MibetroContext context) {
		super();
		this.requestData = requestData;
		this.context = context;
	}

	@Override
	protected void processLocation(Location location) {
		GpsWakefulService.sendGpsMessage(context, requestData, location);
	}


}
