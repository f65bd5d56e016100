/*
 * Specialises the id-based filter holder for IdAndName items, building its empty item from a
 * localized name with id 0 and supplying display text for the current selection.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.R;

public class IdAndNameDataHolder extends ObjectWithIdDataHolder<IdAndName> {

    public IdAndNameDataHolder(ParcelReader in) {
        super(in);
    }

    public IdAndNameDataHolder(final LS emptyItemName) {
        // A null name gives a null empty item, so isEmpty then means no selection at all.
        super(emptyItemName != null ? new IdAndName(0, emptyItemName) : null);
    }

    public static IdAndNameDataHolder createFromString(LS emptyItemName) {
        return new IdAndNameDataHolder(emptyItemName);
    }

    /**
     * Falls back to the not-applicable resource string when no item is selected.
     */
    public LS getCurrentSelectionUiText() {
        return getCurrentSelection() != null
                ? getCurrentSelection().getDisplayableName()
                : LS.fromResId(R.string.Cmn_Value_NotApplicable);
    }
}
