/*
 * Renders several LS values back to back, in array order and with no separator.
 */
package com.mibetro.common.localization;

import android.content.Context;

/**
 * LS Axuiliary class, holds LocalizedString array and concatenates them
 */
class LSConcat extends LS {
    private static final long serialVersionUID = -4899049420774515761L;
    private final LS[] _items;

    LSConcat(LS... items) {
        _items = items;

    }

    @Override
    public String toString(Context context) {
        StringBuilder sb = new StringBuilder();
        for (LS item : _items) {
            sb.append(item.toString(context));
        }
        return sb.toString();
    }

    @Override
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        for (LS item : _items) {
            sb.append(item.toDebugString());
        }
        return sb.toString();
    }

    /**
     * Zero items, or items that all report empty, make the whole value empty; nested
     * concatenations answer through their own isEmpty.
     */
    @Override
    public boolean isEmpty() {
        if (_items.length == 0) {
            return true;
        }
        for (LS item : _items) {
            if (!item.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
