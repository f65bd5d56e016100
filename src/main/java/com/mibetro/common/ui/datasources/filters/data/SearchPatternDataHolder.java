/*
 * Holds a text search pattern and the cursor position inside it, so an edit field can be restored
 * after the state is parceled. Emptiness is decided by Tools.isEmpty on the text, and clear resets
 * both text and cursor.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;

public class SearchPatternDataHolder implements FilterDataHolder {

    /**
     * Starts at 0; the string constructor leaves it there.
     */
    private int _cursorPosition = 0;
    private String _value;

    /**
     * Reads the string before the int, the same order as writeToParcel.
     */
    public SearchPatternDataHolder(ParcelReader in) {
        _value = in.readString();
        _cursorPosition = in.readInt();
    }

    public SearchPatternDataHolder(final String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(final String value) {
        _value = value;
    }

    public int getCursorPosition() {
        return _cursorPosition;
    }

    public void setCursorPosition(final int cursorPosition) {
        _cursorPosition = cursorPosition;
    }

    public boolean isEmpty() {
        return Tools.isEmpty(_value);
    }

    public void clear() {
        _value = null;
        _cursorPosition = 0;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeString(_value);
        dest.writeInt(_cursorPosition);
    }
}
