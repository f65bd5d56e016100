/*
 * Keeps the current selection of an id-based filter and an empty item that stands for no filter;
 * clear restores the empty item, and isEmpty compares ids rather than object identity. Both
 * objects are written and read back as MibetroParcelable in the same order.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.common.utils.ObjectWithId;

public class ObjectWithIdDataHolder<T extends ObjectWithId & MibetroParcelable> implements FilterDataHolder {
    private T _currentSelection;

    private T _emptyItem;

    public ObjectWithIdDataHolder(ParcelReader in) {
        _currentSelection = (T) in.readMibetroParcelable();
        _emptyItem = (T) in.readMibetroParcelable();
    }

    /**
     * The selection starts as the empty item, so a new holder is empty.
     */
    public ObjectWithIdDataHolder(final T emptyItem) {
        _emptyItem = emptyItem;
        _currentSelection = _emptyItem;
    }

    public final T getEmptyItem() {
        return _emptyItem;
    }

    /**
     * Replacing the empty item leaves the current selection unchanged, so isEmpty can change its
     * result.
     */
    public void setEmptyItem(T emptyItem) {
        _emptyItem = emptyItem;
    }

    public final T getCurrentSelection() {
        return _currentSelection;
    }

    public final void setCurrentSelection(final T currentSelection) {
        _currentSelection = currentSelection;
    }

    public final void clear() {
        _currentSelection = _emptyItem;
    }

    /**
     * With no empty item, empty means no selection; otherwise ids are compared, e.g. an empty item
     * with id 0 and a separate selection object with id 0 count as empty.
     */
    public final boolean isEmpty() {
        if(_emptyItem == null) {
            return _currentSelection == null;
        } else {
            return _currentSelection.getId() == _emptyItem.getId();
        }
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeMibetroParcelable(_currentSelection);
        dest.writeMibetroParcelable(_emptyItem);
    }
}
