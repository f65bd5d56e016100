/*
 * Stores one typed contact value with a preferred flag, and moves it through parcels as an int
 * type, a string value and a boolean, in that order.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class WOContactAddress implements MibetroParcelable {

    private int _type; // phone/email types
    private String _value; // contact value for specified type
    private boolean _preferred; // should this contact value be displayed by default

    /**
     * Used by WOContact, which fills type and value through the setters; _preferred keeps its
     * default of false.
     */
    public WOContactAddress() {
    }

    public WOContactAddress(ParcelReader in) {
        _type = in.readInt();
        _value = in.readString();
        _preferred = in.readBool();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_type);
        dest.writeString(_value);
        dest.writeBool(_preferred);
    }

    /**
     * The type is held as its int code, and this converts it back with ContactType.fromInt;
     * setType stores ct.getType() in the other direction.
     */
    public ContactType getType() {
        return ContactType.fromInt(_type);
    }

    public void setType(ContactType ct) {
        _type = ct.getType();
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    public boolean isPreferred() {
        return _preferred;
    }
}
