/*
 * Date interval choices for a date filter, each with a numeric id, a display string, and a flag
 * for whether it needs a user-picked date. values(DateFilterType) narrows the list for each filter
 * type.
 */
package com.mibetro.common.ui.filters;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum DateIntervalType implements Displayable {
    ALL(-1, R.string.Cmn_Value_All, false),
    OVERDUE(0, R.string.Enum_DateFilterType_Overdue, false),
    TODAY(1, R.string.Enum_DateFilterType_Today, false),
    THIS_WEEK(2, R.string.Enum_DateFilterType_PastWeek, false),
    BEFORE(3, R.string.Enum_DateFilterType_Before, true),
    AFTER(4, R.string.Enum_DateFilterType_After, true),
    ON(5, R.string.Enum_DateFilterType_On, true);

    private final int _id;
    private final int _titleResId;
    /**
     * True only for BEFORE, AFTER and ON, the intervals that compare against a chosen date.
     */
    private final boolean _hasDate;

    DateIntervalType(int id, int titleResId, boolean hasDate) {
        _id = id;
        _titleResId = titleResId;
        _hasDate = hasDate;
    }

    public int getId() {
        return _id;
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromResId(_titleResId);
    }

    public boolean hasDate() {
        return _hasDate;
    }

    public static List<DateIntervalType> values(DateFilterType filterType) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove
        // would throw. For DATE_CREATED the result has six entries, all but OVERDUE.
        final ArrayList<DateIntervalType> list = new ArrayList<>(Arrays.asList(values()));
        if (filterType != DateFilterType.DATE_DUE) {
            // Only DATE_DUE keeps OVERDUE; every other type gets the list without it.
            list.remove(OVERDUE);
        }
        return list;
    }
}
