/*
 * Holds an appointment's chosen type and time as a parcelable value. Both are written and read in
 * the same order, type first and then time.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.newwo.steps.ApptTypeStep;

public class ApptDataHolder implements MibetroParcelable {
	/**
	 * Package-private, so classes in this package can access these fields directly without the
	 * accessors.
	 */
	ApptTypeStep.ApptType _type;
	/**
	 * Stays 0 until setTime is called.
	 */
	long _time = 0;

	public ApptDataHolder() {

	}

	private ApptDataHolder(ParcelReader dr) {
		_type = dr.readMibetroParcelable();
		_time = dr.readLong();
	}

	@Override
	public void writeToParcel(ParcelWriter dw) {
		dw.writeMibetroParcelable(_type);
		dw.writeLong(_time);
	}

	public ApptTypeStep.ApptType getType() {
		return _type;
	}

	public void setType(ApptTypeStep.ApptType type) {
		this._type = type;
	}

	public long getTime() {
		return _time;
	}

	public void setTime(long time) {
		this._time = time;
	}
}
