/*
 * Lists the two access-level choices a filter can offer. Each choice holds a string resource id
 * for its title and the boolean it stands for: FULL_ACCESS is true and READ_ONLY is false.
 */
package com.mibetro.corrigonet.ui.filters.accesslevel;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum StockLocationAccessLevel implements Displayable {
    FULL_ACCESS(R.string.Filter_Value_FullAccess, true),
    READ_ONLY(R.string.Filter_Value_ViewOnly, false);

    private final int _titleResId;
    private final boolean _accessLevel;

    StockLocationAccessLevel(int titleResId, boolean accessLevel) {
        _titleResId = titleResId;
        _accessLevel = accessLevel;
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromResId(_titleResId);
    }

    /**
     * Maps a boolean back to a title: true gives FULL_ACCESS's title and false gives READ_ONLY's.
     */
    public static LS getDisplayableName(boolean accessLevel) {
        return accessLevel ? StockLocationAccessLevel.FULL_ACCESS.getDisplayableName() : StockLocationAccessLevel.READ_ONLY.getDisplayableName();
    }

    public boolean getAccessLevel() {
        return _accessLevel;
    }
}
