/*
 * Serializable snapshot of a chosen scope: its type plus the server id and display name copied
 * from the selected item.
 */
package com.mibetro.corrigonet.ui.scope;

import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;

import java.io.Serializable;

public class Scope implements Serializable {
    private final ScopeType _scopeType;
    private int _serverId;
    private LS _displayableName;

    public Scope(ScopeType scopeType, BaseOnlineListDataObject object) {
        _scopeType = scopeType;
        // A null item, as used for My Teams, leaves the id at 0 and the name null.
        if (object != null) {
            _serverId = object.getServerId();
            _displayableName = object.getDisplayableName();
        }
    }

    public ScopeType getScopeType() {
        return _scopeType;
    }

    public int getServerId() {
        return _serverId;
    }


    public LS getDisplayableName() {
        return _displayableName;
    }

    /**
     * My Teams has no item name, so its title comes from the scope type's localized name; every
     * other type uses the item's name.
     */
    public LS getTitle(){
        return _scopeType == ScopeType.MY_TEAMS
                ? _scopeType.getDisplayableName()
                : getDisplayableName();
    }
}
