/*
 * A parcelable holder carrying only a dirty flag; the ParcelReader constructor reads the single
 * bool that writeToParcel writes, so subclasses must read and write their own fields after super
 * in matching order.
 */
package com.mibetro.common.ui.core;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class BaseDataHolder implements MibetroParcelable {
	private boolean _isDirty;

	public BaseDataHolder() {
		_isDirty = false;
	}

	protected BaseDataHolder(ParcelReader in) {
		_isDirty = in.readBool();
	}

	public boolean isDirty() {
		return _isDirty;
	}

	public void setDirty(boolean isDirty) {
		this._isDirty = isDirty;
	}

	@Override
	public void writeToParcel(ParcelWriter dest) {
		dest.writeBool(_isDirty);
	}
}
