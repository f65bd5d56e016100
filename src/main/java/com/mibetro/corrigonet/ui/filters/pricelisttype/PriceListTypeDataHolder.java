/*
 * Holds the selected price-list type together with the value it started from, so clear restores
 * that start value.
 */
package com.mibetro.corrigonet.ui.filters.pricelisttype;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;

public class PriceListTypeDataHolder implements FilterDataHolder {
	private PriceListTypeInfo _value;
	private PriceListTypeInfo _initialValue;

	public PriceListTypeDataHolder(final PriceListTypeInfo initialValue) {
		// Only this constructor rejects null; setValue and the parcel constructor do no check.
		if (initialValue == null) {
			throw new IllegalArgumentException("initialValue is null");
		}
		_initialValue = initialValue;
		_value = initialValue;
	}

	public PriceListTypeDataHolder(final ParcelReader in) {
		_value = in.readMibetroParcelable();
		_initialValue = in.readMibetroParcelable();
	}

	public PriceListTypeInfo getValue() {
		return _value;
	}

	public void setValue(final PriceListTypeInfo value) {
		_value = value;
	}

	@Override
	public boolean isEmpty() {
        // Always reports non-empty.
        return false;
    }

	@Override
	public void clear() {
		// Restores the object passed to the public constructor, or the second one read from the
		// parcel.
		_value = _initialValue;
	}

	@Override
	public void writeToParcel(ParcelWriter dest) {
		dest.writeMibetroParcelable(_value);
		dest.writeMibetroParcelable(_initialValue);
	}
}
