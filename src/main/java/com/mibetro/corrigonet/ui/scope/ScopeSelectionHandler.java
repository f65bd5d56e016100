/*
 * Parcelable callback that carries only a scope type and, when the selection list reports a tap,
 * saves that type with the tapped item as the current scope. The ParcelReader constructor and
 * writeToParcel must keep the same single-field layout.
 */
package com.mibetro.corrigonet.ui.scope;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;

public class ScopeSelectionHandler implements SelectionHandler{

    private final ScopeType _scopeType;

    public ScopeSelectionHandler(ParcelReader parcelReader) {
        _scopeType = (ScopeType) parcelReader.readSerializable();
    }

    public ScopeSelectionHandler(ScopeType scopeType) {
        _scopeType = scopeType;
    }

    /**
     * Writes straight to user settings through a fresh ScopeHandler for the given context.
     */
    public void onClick(MibetroContext context, BaseOnlineListDataObject selected) {
        new ScopeHandler(context).setScope(_scopeType, selected);
    }

    public void writeToParcel(ParcelWriter dest){
        dest.writeSerializable(_scopeType);
    }
}
