/*
 * Kinds of date a filter can apply to, each with a one-letter code and a label resource that
 * DateFilterActivity uses as its title.
 */
package com.mibetro.common.ui.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum DateFilterType {
    DATE_DUE("d", R.string.Filter_Title_DueDate),
    DATE_CREATED("c", R.string.Filter_Title_CreationDate),
    DATE_ACTION("a", R.string.Filter_Title_ActionDate);

    private final String _letter;
    private final int _labelResId;

    DateFilterType(String letter, int labelResId) {
        _letter= letter;
        _labelResId = labelResId;
    }

    public String getLetter() {
        return _letter;
    }

    public LS getLabel() {
        return LS.fromResId(_labelResId);
    }
}
