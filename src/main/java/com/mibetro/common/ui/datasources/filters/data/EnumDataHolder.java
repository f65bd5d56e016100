/*
 * Holds the selected constant of an enum filter together with the constant it started from, so
 * clear can return to it. The holder is never reported empty, and its state goes through a parcel
 * as value then initial value.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.Displayable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;

public class EnumDataHolder<EnumT extends Enum & Displayable> implements FilterDataHolder {
    private EnumT _value;

    private EnumT _initialValue;

    public EnumDataHolder(ParcelReader in) {
        _value = (EnumT) in.readSerializable();
        _initialValue = (EnumT) in.readSerializable();
    }

    /**
     * Null is rejected because getEnumValues derives the enum class from the initial value.
     */
    public EnumDataHolder(final EnumT initialValue) {
        if (initialValue == null) {
            throw new IllegalArgumentException("initialValue is null");
        }
        _initialValue = initialValue;
        _value = initialValue;
    }

    /**
     * The class comes from the initial value, not from the current value, so it works even when
     * the current value has been set to null.
     */
    public EnumT[] getEnumValues() {
        Class<EnumT> enumClass = (Class<EnumT>) (_initialValue.getClass());
        return enumClass.getEnumConstants();
    }

    public EnumT getValue() {
        return _value;
    }

    public void setValue(final EnumT value) {
        _value = value;
    }

    public boolean isEmpty() {
        return false;
    }

    public void clear() {
        _value = _initialValue;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_value);
        dest.writeSerializable(_initialValue);
    }
}
