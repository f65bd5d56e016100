/*
 * Read-only custom field of a customer, built from server XML or from a parcel. It keeps both the
 * raw integer type and the CustomFieldType derived from it. Only the integer travels through
 * parcels.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.staticdata.CustomFieldType;

public class WOCustomerCustomField implements MibetroParcelable {

    private int _descriptorId;
    private String _descriptorName;
    private String _value;
    private CustomFieldType _type;
    /**
     * Raw type code, kept so that writeToParcel can emit the exact value received, whatever
     * fromInt maps it to.
     */
    private int _typeValue;

    /**
     * Reads the descriptor id "xd", the name "d", the value "v" and the type "t" into locals
     * before assigning the fields.
     */
    public WOCustomerCustomField(XmlResponseElement response) {
        final int descriptorId = response.getIntAttribute("xd");
        final String descriptorName = response.getAttributeValue("d");
        final String value = response.getAttributeValue("v");
        final int type = response.getIntAttribute("t");

        _descriptorId = descriptorId;
        _descriptorName = descriptorName;
        _value = value;
        _typeValue = type;
        _type = CustomFieldType.fromInt(type);
    }

    /**
     * _type is rebuilt from the parcelled type value through CustomFieldType.fromInt.
     */
    private WOCustomerCustomField(ParcelReader in) {
        // Order matches writeToParcel: id, name, value, then type code.
        _descriptorId = in.readInt();
        _descriptorName = in.readString();
        _value = in.readString();
        _typeValue = in.readInt();
        _type = CustomFieldType.fromInt(_typeValue);
    }

    public String getDescriptorName() {
        return _descriptorName;
    }

    public String getValue() {
        return _value;
    }

    public CustomFieldType getType() {
        return _type;
    }

    /**
     * Writes _typeValue rather than _type so the restore path can call fromInt again; the order
     * must match the parcel constructor.
     */
    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_descriptorId);
        dest.writeString(_descriptorName);
        dest.writeString(_value);
        dest.writeInt(_typeValue);
    }
}
