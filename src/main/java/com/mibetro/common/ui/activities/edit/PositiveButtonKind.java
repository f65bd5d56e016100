/*
 * Lists the positive actions an edit screen can offer, each pairing a localized title with an icon
 * drawable; EditLongTextActivity uses both for its submit button and its options menu item.
 */
package com.mibetro.common.ui.activities.edit;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum PositiveButtonKind {

    Save(LS.fromResId(R.string.Cmn_Btn_Save), R.drawable.ic_menu_save),
    OK(LS.fromResId(R.string.Cmn_Value_Ok), R.drawable.ic_done),
    Continue(LS.fromResId(R.string.Cmn_Btn_Continue), R.drawable.ic_menu_next_arrow);

    private final LS _title;
    private final int _iconResourceId;

    PositiveButtonKind(LS title, int iconResourceId) {
        _title = title;
        _iconResourceId = iconResourceId;
    }

    public LS getTitle() {
        return _title;
    }

    public int getIconResourceId() {
        return _iconResourceId;
    }
}
