/*
 * Holds the state of a date filter: a filter type, a date kept through DateTools.getDatePart, and
 * an interval type where ALL stands for no date restriction. A new holder starts with interval ALL
 * and date 0; the parcel constructor restores all three fields in the order writeToParcel writes
 * them.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.common.ui.filters.DateFilterType;
import com.mibetro.common.ui.filters.DateIntervalType;
import com.mibetro.common.utils.tools.DateTools;

public class DateDataHolder implements FilterDataHolder {
    private DateFilterType _filterType;

    private long _date;

    private DateIntervalType _dateIntervalType;

    public DateDataHolder(final DateFilterType filterType) {
        _filterType = filterType;
        _dateIntervalType = DateIntervalType.ALL;
    }

    /**
     * Reads filter type, date, then interval type, the same order as writeToParcel; changing one
     * order without the other misreads the stream.
     */
    public DateDataHolder(ParcelReader in) {
        _filterType = (DateFilterType) in.readSerializable();
        _date = in.readLong();
        _dateIntervalType = (DateIntervalType) in.readSerializable();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_filterType);
        dest.writeLong(_date);
        dest.writeSerializable(_dateIntervalType);
    }

    public DateFilterType getFilterType() {
        return _filterType;
    }

    /**
     * Emptiness depends only on the interval type, so a stored date with interval ALL still counts
     * as empty.
     */
    public boolean isEmpty() {
        return _dateIntervalType == DateIntervalType.ALL;
    }

    public void clear() {
        _dateIntervalType = DateIntervalType.ALL;
        _date = 0;
    }

    /**
     * A date of 0, the value after clear or on a new holder, counts as no date.
     */
    public boolean hasDate() {
        return _date > 0;
    }

    public long getDate() {
        return DateTools.getDatePart(_date);
    }

    /**
     * The value is stored after DateTools.getDatePart, and getDate applies it again on read.
     */
    public void setDate(final long date) {
        _date = DateTools.getDatePart(date);
    }

    public DateIntervalType getDateIntervalType() {
        return _dateIntervalType;
    }

    public void setIntervalDateType(final DateIntervalType dateType) {
        _dateIntervalType = dateType;
    }
}
