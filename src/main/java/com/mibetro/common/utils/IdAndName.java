/*
 * Pairs a server id with a localized name for display and parceling. Identity is the id alone:
 * equals and hashCode ignore the name, so two entries with the same id and different names are
 * equal. Instances can be built from static data, from online list objects, or from a
 * ParcelReader.
 */
package com.mibetro.common.utils;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.staticdata.StaticData;

public class IdAndName implements MibetroParcelable, Displayable, ObjectWithId {

	private int _id;
	private LS _name;

	/**
	 * Reads the fields in the same order that writeToParcel writes them: first the int id, then
	 * the serialized name.
	 */
	public IdAndName(ParcelReader in) {
		_id = in.readInt();
		_name = (LS) in.readSerializable();
	}

	public IdAndName(int id, LS name) {
		_id = id;
		_name = name;
	}

	public IdAndName(StaticData sd) {
		this(sd.getServerId(), sd.getDisplayableName());
	}

	public IdAndName(BaseOnlineListDataObject dataObj) {
		this(dataObj.getServerId(), dataObj.getDisplayableName());
	}

	public int getId() {
		return _id;
	}

	public LS getName() {
		return _name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IdAndName)) return false;

		IdAndName idAndName = (IdAndName) o;

		if (_id != idAndName._id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return _id;
	}

	@Override
	public String toString() {
		return "IdAndName{" +
				"_id=" + _id +
				", _name='" + _name.toDebugString() + '\'' +
				'}';
	}

	public void writeToParcel(ParcelWriter dest) {
		dest.writeInt(_id);
		dest.writeSerializable(_name);
	}

	@Override
	public LS getDisplayableName() {
		return _name;
	}
}
