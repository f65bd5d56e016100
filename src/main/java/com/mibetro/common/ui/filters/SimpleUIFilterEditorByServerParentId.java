/*
 * Editor that takes an online server object returned in a result Intent and applies it to a
 * UIFilterByParentServerId; subclasses supply the Intent that opens the picking screen.
 */
package com.mibetro.common.ui.filters;

import android.content.Intent;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class SimpleUIFilterEditorByServerParentId implements UIFilterEditor<UIFilterByParentServerId>, MibetroParcelable {
    /**
     * The picking screen must put its BaseOnlineListDataObject result under this extra key.
     */
    public static String INTENT_SERVER_OBJ_RESULT = "INTENT_SERVER_OBJ_RESULT";

    protected SimpleUIFilterEditorByServerParentId() {
    }

    public SimpleUIFilterEditorByServerParentId(ParcelReader in) {
    }

    @Override
    public void handleEditResult(UIFilterByParentServerId filter, Intent data) {
        BaseOnlineListDataObject selectionResult = (BaseOnlineListDataObject) IntentHelper.getParcelableExtra(data, INTENT_SERVER_OBJ_RESULT);
        // If the result is null, setOnlineParentObject clears the filter's selection.
        filter.setOnlineParentObject(selectionResult);
    }

    /**
     * No state is written here, so the ParcelReader constructor reads nothing and the two stay in
     * step.
     */
    @Override
    public void writeToParcel(ParcelWriter dest) {

    }
}
