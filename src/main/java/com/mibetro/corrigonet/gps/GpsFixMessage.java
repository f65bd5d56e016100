/*
 * Offline queue message that reports one location fix to the server under the tag "g". The
 * constructor captures the location, its provider and both the local and server clock times at
 * creation, and the message can be written to and rebuilt from a parcel. fillRequest turns those
 * fields, the reason from the request data and an optional dependent work order id into request
 * attributes.
 */
package com.mibetro.corrigonet.gps;

import android.location.Location;
import android.location.LocationManager;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;

public class GpsFixMessage extends BaseOfflineMessage {

	public final static float MIN_SPEED_FOR_HEADING_IN_MILES_PER_HOUR = 3f;
	private static final int METERS_IN_KM = 1000;
	private static final int SECONDS_IN_HOUR = 3600;

	private final Location _location;
	private final long _localTime;
	private final long _serverTime;
	private final GpsRequestData _requestData;
	private final String _provider;

	/**
	 * Reads in exactly the order writeToParcel writes: base fields, request data, provider,
	 * location, local time, server time.
	 */
	private GpsFixMessage(ParcelReader in) {
		super(in);
		_requestData = (GpsRequestData) in.readMibetroParcelable();
		_provider = in.readString();
		_location = (Location) in.readParcelable();
		_localTime = in.readLong();
		_serverTime = in.readLong();
	}

	public GpsFixMessage(Location location, GpsRequestData requestData, MibetroContext context) {
		// The work order storage id goes to the base message; it is null when the request data was
		// built from a reason alone.
		super(requestData.getWoStorageId());
		_location = location;
		_provider = location.getProvider();
		_requestData = requestData;
		_localTime = CurrentTimeProvider.currentLocalTime();
		_serverTime = context.currentServerTime();
	}

	@Override
	protected String getTagName() {
		return "g";
	}

	@Override
	protected void fillRequest(XmlRequest request) {
		Location location = _location;
		request.attribute("ln", location.getLongitude());
		request.attribute("lt", location.getLatitude());
		// A fix without altitude is sent with altitude 0.
		request.attribute("a", location.hasAltitude() ? location.getAltitude() : 0.);
		if(location.hasSpeed()) {
			float speedMH = getSpeedAsMilesPerHour(location.getSpeed());
			request.attribute("s", speedMH);
			// The bearing is sent only when the fix has one and its speed is above 3 mph; slower
			// fixes carry speed but no heading.
			if(location.hasBearing() && speedMH > MIN_SPEED_FOR_HEADING_IN_MILES_PER_HOUR) {
				request.attribute("h", location.getBearing());
			}
		}
		request.attributeServerTime("tg", _serverTime);
		request.attributeLocalTime("tl", _localTime);
		// Provider code: F for GPS, T for network, U for any other provider.
		request.attribute("m", _provider.equals(LocationManager.GPS_PROVIDER) ? "F" : 
				               _provider.equals(LocationManager.NETWORK_PROVIDER) ? "T" : "U");
		request.attribute("r", _requestData.getReasonCode());
		// The reason text (work order number, reason title, optional message) is resolved through
		// the context and cut to 64 characters.
		String reasonRef = StringTools.truncateString(
				getContext().getString(_requestData.getReasonRef(getContext().getWorkOrderManager())),
				64);
		request.attribute("rf", reasonRef);
        // The dependent work order's server id is looked up when the request is built, not when
        // the message is created.
        if (getDependentWOStorageId() != null) {
            request.attribute("xw", getContext().getWorkOrderManager()
                    .getAnyWoByStorageId(getDependentWOStorageId()).getServerId());
        }
	}

	public static float getSpeedAsMilesPerHour(float speed) {
		// Takes metres per second as Android reports speed: 10 m/s gives 3600 * 10 / 1600 = 22.5.
		return (float)SECONDS_IN_HOUR * speed / 1600.0F;
	}

	@Override
	public void writeToParcel(ParcelWriter dest) {
		super.writeToParcel(dest);
		dest.writeMibetroParcelable(_requestData);
		dest.writeString(_provider);
		dest.writeParcelable(_location, 0);
		dest.writeLong(_localTime);
		dest.writeLong(_serverTime);
	}

}
