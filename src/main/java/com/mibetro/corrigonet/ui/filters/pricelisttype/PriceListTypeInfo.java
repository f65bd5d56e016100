/*
 * Describes one price-list type as a fixed merge flag plus a changeable display label. Two
 * factories make the merge and specialty-only templates. setSpecialtyName rewrites the label
 * according to the flag. Only the flag decides equality and hash, so a relabelled object still
 * equals a fresh template of the same kind, and a pick-list item matches the holder's value.
 * Parceling writes the flag and then the label.
 */
package com.mibetro.corrigonet.ui.filters.pricelisttype;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.R;

public class PriceListTypeInfo implements Displayable, MibetroParcelable {
	private final boolean _mergePriceLists;
	private LS _uiValue;

	private PriceListTypeInfo(final boolean mergePriceLists, final LS uiValue) {
		_mergePriceLists = mergePriceLists;
		_uiValue = uiValue;
	}

	/**
	 * Reads in the order writeToParcel writes: flag first, then label.
	 */
	private PriceListTypeInfo(final ParcelReader in) {
		_mergePriceLists = in.readBool();
		_uiValue = in.readSerializable();
	}

	public static PriceListTypeInfo createMergeTemplate() {
		return new PriceListTypeInfo(true,
				LS.fromResId(R.string.Cmn_Value_All));
	}

	public static PriceListTypeInfo createSpecialtyOnlyTemplate() {
		return new PriceListTypeInfo(false,
				LS.fromResId(R.string.Filter_Value_Specialty));
	}

    @Override
    public LS getDisplayableName() {
		return _uiValue;
	}

    public void setSpecialtyName(final String specialtyName) {
        // The merge type shows a formatted resource string that contains the specialty name; the
        // specialty-only type shows the name by itself.
        if (_mergePriceLists) {
            _uiValue = LS.fromResId(R.string.Filter_Value_PriceListDefaultPlusSpecialty_1, specialtyName);
        } else {
            _uiValue = LS.fromString(specialtyName);
        }
    }

	public boolean isMergePriceLists() {
		return _mergePriceLists;
	}

	@Override
	public void writeToParcel(final ParcelWriter dest) {
		dest.writeBool(_mergePriceLists);
		dest.writeSerializable(_uiValue);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final PriceListTypeInfo that = (PriceListTypeInfo) o;
		// The label is not compared, so two objects with different labels but the same flag are
		// equal.
		return (_mergePriceLists == that._mergePriceLists);
	}

	@Override
	public int hashCode() {
		// Matches equals: 1 for merge, 0 for specialty-only, with the label ignored.
		return (_mergePriceLists ? 1 : 0);
	}
}
