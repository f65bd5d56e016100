/*
 * Lists task kinds, each tied to a string resource id; getUiText() wraps that id in a localized LS
 * value for display.
 */
package com.mibetro.common.ui.asynctask;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum AsyncTaskKind {
    LOAD(R.string.Enum_TaskKnownKind_Unknown),
    DOWNLOAD (R.string.Enum_TaskKnownKind_Download),
    SAVE (R.string.Enum_TaskKnownKind_Update);

    private final int _uiTextResId;

    AsyncTaskKind(int uiTextResId) {
        _uiTextResId = uiTextResId;
    }

    public LS getUiText() {
        return LS.fromResId(_uiTextResId);
    }
}
