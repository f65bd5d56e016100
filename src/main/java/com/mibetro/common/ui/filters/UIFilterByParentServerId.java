/*
 * Filter whose value is one selected parent object, stored as an IdAndName in the holder and shown
 * with the holder's selection text. Editors set it through setCurrentSelection or
 * setOnlineParentObject. In both, null clears the holder instead of being stored.
 */
package com.mibetro.common.ui.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.IdAndNameDataHolder;
import com.mibetro.common.utils.IdAndName;

public class UIFilterByParentServerId extends SimpleUIFilterWithEditor<IdAndNameDataHolder, UIFilterEditor<? extends UIFilterByParentServerId>> {

    public UIFilterByParentServerId(SimpleDataFilter<IdAndNameDataHolder, ?> dataFilter, UIFilterEditor<? extends UIFilterByParentServerId> filterEditor) {
        super(dataFilter, filterEditor);
    }

    @Override
	protected LS getValue(IdAndNameDataHolder dataHolder) {
        return dataHolder.getCurrentSelectionUiText();
	}

    public void setCurrentSelection(IdAndName currentSelection) {
    	if (currentSelection != null) {
            getDataHolder().setCurrentSelection(currentSelection);
    	} else {
    		setEmptyCurrentSelection();
    	}
	}

    private void setEmptyCurrentSelection() {
    	getDataHolder().clear();
	}
    
	public void setOnlineParentObject(BaseOnlineListDataObject parent) {
		if (parent != null) {
			// A non-null server object is turned into an IdAndName and then takes the same path as
			// a direct selection.
			setCurrentSelection(new IdAndName(parent));
		} else {
			setEmptyCurrentSelection();
		}
	}
	
}
