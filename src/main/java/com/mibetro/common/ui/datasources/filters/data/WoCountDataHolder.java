/*
 * Holds a count filter as a number and a comparison type, where LESS with count 0 is the empty
 * state. Instances come either from createEmpty or from a parcel; the private no-argument
 * constructor sets nothing, so the interval type stays null until clear runs.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.common.ui.filters.CountIntervalType;

public class WoCountDataHolder implements FilterDataHolder {

    private int _count;
    private CountIntervalType _countIntervalType;

    /**
     * Calling clear is needed because the private constructor sets no fields; without it the
     * interval type would be null and isEmpty would return false.
     */
    public static WoCountDataHolder createEmpty() {
        WoCountDataHolder result = new WoCountDataHolder();
        result.clear();
        return result;
    }

    private WoCountDataHolder() {
    }

    public WoCountDataHolder(ParcelReader in) {
        _count = in.readInt();
        _countIntervalType = (CountIntervalType) in.readSerializable();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_count);
        dest.writeSerializable(_countIntervalType);
    }

    public void clear() {
        _count = 0;
        _countIntervalType = CountIntervalType.LESS;
    }

    /**
     * Both conditions must hold: LESS with count 5, or any other type with count 0, counts as a
     * set filter.
     */
    public boolean isEmpty() {
        return _countIntervalType == CountIntervalType.LESS && _count == 0;
    }

    public int getCount() {
        return _count;
    }

    public void setCount(final int count) {
        _count = count;
    }

    public CountIntervalType getCountIntervalType() {
        return _countIntervalType;
    }

    public void setCountIntervalType(final CountIntervalType countIntervalType) {
        _countIntervalType = countIntervalType;
    }
}
