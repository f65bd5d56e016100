/*
 * Fields of the create-work-order form, each tied to the string resource used as its label.
 * getLabel wraps that resource id in an LS, so the label text is resolved only when LS is used.
 */
package com.mibetro.corrigonet.ui.newwo;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum CreateWOField {
    TYPE(R.string.Wo_CellTitle_Type),
    TEAM(R.string.CreateWO_CellTitle_Team),
    COMMUNITY(R.string.CreateWO_CellTitle_Community),
    CUSTOMER(R.string.Wo_CellTitle_Customer),
    CONTACT_NAME(R.string.Cmn_CellTitle_Contact),
    CONTACT_ADDRESS(R.string.Cmn_CellTitle_ContactAt),
    LOCATION(R.string.Wo_CellTitle_Location),
    ASSET(R.string.Wo_CellTitle_ItemAsset),
    ASSET_PATH(R.string.Wo_CellTitle_ItemAssetPath),
    TASK(R.string.Wo_CellTitle_Task),
    DESCRIPTION(R.string.Wo_CellTitle_ItemDescription),
    APPT_TYPE(R.string.Wo_CellTitle_Appointment),
    APPT_TIME(R.string.Wo_CellTitle_StartDate),
    ASSIGNMENT(R.string.CreateWO_CellTitle_Assignee);

    /**
     * Holds a string resource id set once per constant. getLabel always wraps this id.
     */
    private int _labelResId;

    CreateWOField(int labelResId) {
        _labelResId = labelResId;
    }

    public LS getLabel() {
        return LS.fromResId(_labelResId);
    }
}
