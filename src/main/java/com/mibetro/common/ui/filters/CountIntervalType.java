/*
 * Interval choices for the count filter, each shown by its string resource through
 * getDisplayableName; values() feeds the pick-list dialog.
 */
package com.mibetro.common.ui.filters;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum CountIntervalType implements Displayable {
    LESS(R.string.Filter_Value_Less),
    GREATER(R.string.Filter_Value_Greater);

    private final int _titleResId;

    CountIntervalType(int titleResId) {
        _titleResId = titleResId;
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromResId(_titleResId);
    }
}
