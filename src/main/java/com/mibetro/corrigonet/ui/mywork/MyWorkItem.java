/*
 * Immutable row for the work screen, holding a label, count, importance flag and the list screen
 * to open. It is written to and read back from ParcelWriter and ParcelReader.
 */
package com.mibetro.corrigonet.ui.mywork;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;

public class MyWorkItem implements MibetroParcelable {

    private final long _count;
    private final boolean _isImportant;
    private final String _label;
    private final ActivityIntentWrapper _listActivity;

    /**
     * Reads fields in the order writeToParcel writes them (count, importance, label, wrapper);
     * changing either order breaks the other.
     */
    public MyWorkItem(final ParcelReader src) {
        _count = src.readLong();
        _isImportant = src.readBool();
        _label = src.readString();
        _listActivity = src.readMibetroParcelable();
    }

    public MyWorkItem(final String label, final long count, final boolean isImportant, final ActivityIntentWrapper listActivity) {
        _count = count;
        _isImportant = isImportant;
        _label = label;
        _listActivity = listActivity;
    }

    public ActivityIntentWrapper getListActivity() {
        return _listActivity;
    }

    public String getLabel() {
        return _label;
    }

    public long getCount() {
        return _count;
    }

    /**
     * Red only when the count is nonzero and the category is important; an important category with
     * a count of 0 returns false.
     */
    public boolean isRedText() {
        return _count != 0 && _isImportant;
    }

    @Override
    public void writeToParcel(final ParcelWriter dest) {
        dest.writeLong(_count);
        dest.writeBool(_isImportant);
        dest.writeString(_label);
        dest.writeMibetroParcelable(_listActivity);
    }
}
