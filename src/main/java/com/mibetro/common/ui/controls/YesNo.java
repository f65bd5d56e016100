/*
 * Two-value enum whose display names come from string resources, with conversions to and from
 * boolean and a list of both values.
 */
package com.mibetro.common.ui.controls;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

import java.util.Arrays;
import java.util.List;

/**
 * Lookup type that describes two options only - YES or NO
 */
public enum YesNo implements Displayable {
    YES(R.string.Cmn_Value_Yes),
    NO(R.string.Cmn_Value_No);

    private final int _titleResId;

    YesNo(int title) {
        _titleResId = title;
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromResId(_titleResId);
    }

    public static List<YesNo> asList() {
        // Fixed-size list in declaration order, YES then NO.
        return Arrays.asList(YesNo.values());
    }

    public boolean toBoolean() {
        return this == YesNo.YES;
    }

    public static YesNo fromBoolean(boolean b) {
        return b ? YES : NO;
    }
}
