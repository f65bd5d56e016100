/*
 * Editable copy of a punch's done flag, exception note and comment, first taken from a WOPunch and
 * changed by the edit screen before saving. It can be written to a parcel and rebuilt from one;
 * the ParcelReader constructor must read the fields in the exact order writeToParcel writes them:
 * base data, done, exception note, text.
 */
package com.mibetro.corrigonet.ui.wo.punch;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.corrigonet.wo.WOPunch;

class WOPunchDataHolder extends BaseDataHolder {

    private boolean _isDone;
    private String _exceptionNote;
    private String _text;

    public WOPunchDataHolder(WOPunch punch) {
        _text = punch.getText();
        _exceptionNote = punch.getExceptionNote();
        _isDone = punch.isDone();
    }

    /**
     * Reads in the same order writeToParcel writes; reordering either side alone would put values
     * into the wrong fields.
     */
    public WOPunchDataHolder(ParcelReader in) {
        super(in);
        _isDone = in.readBool();
        _exceptionNote = in.readString();
        _text = in.readString();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeBool(_isDone);
        dest.writeString(_exceptionNote);
        dest.writeString(_text);
    }

    public boolean isDone() {
        return _isDone;
    }

    public void setDone(boolean isDone) {
        _isDone = isDone;
    }

    public String getExceptionNote() {
        return _exceptionNote;
    }

    public void setExceptionNote(String exceptionNote) {
        _exceptionNote = exceptionNote;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }
}
