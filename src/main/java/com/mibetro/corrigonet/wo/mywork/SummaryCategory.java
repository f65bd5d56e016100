/*
 * Lists the fixed work list categories, each with a caption resource id, in declaration order. The
 * id is stored, and a new LS is built from it on each getCaption call. MyWorkDefaultCategoryData
 * switches on these constants, so a new constant also needs a case there.
 */
package com.mibetro.corrigonet.wo.mywork;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum SummaryCategory {
    Emergency(R.string.Enum_MyWorkCategory_Emergency),
    New(R.string.Enum_MyWorkCategory_New),
    Open(R.string.Enum_MyWorkCategory_PickedUp),
    Appointments(R.string.Enum_MyWorkCategory_Appointments),
    Scheduled(R.string.Enum_MyWorkCategory_Scheduled),
    Unscheduled(R.string.Enum_MyWorkCategory_Unscheduled),
    OnHold(R.string.Enum_MyWorkCategory_OnHold),
    NeedAttn(R.string.Enum_MyWorkCategory_NeedAttention),
    Completed(R.string.Enum_MyWorkCategory_Completed),
    Request(R.string.Enum_MyWorkCategory_Requests),
    PM(R.string.Enum_MyWorkCategory_PmRm);
    private final int _titleResId;

    SummaryCategory(final int titleResId) {
        this._titleResId = titleResId;
    }

    public LS getCaption() {
        return LS.fromResId(this._titleResId);
    }
}
