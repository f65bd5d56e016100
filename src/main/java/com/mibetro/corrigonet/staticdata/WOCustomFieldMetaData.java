/*
 * Stores the metadata of a work order custom field: its data type, its maximum length and an
 * optional list of allowed values. It is filled from XML, persisted through ORMLite with the
 * values array serialized, and carried in parcels. The parcel constructor reads the fields in the
 * same order that writeToParcel writes them (type, length, values), and both handle the base state
 * first. A placeholder has type UNKNOWN, the largest possible maximum length and no values.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WOCustomFieldMetaData extends StaticData implements MibetroParcelable {

    @DatabaseField
    private CustomFieldType _dataType;

    @DatabaseField
    private int _maxLength;

    /**
     * Persisted as one serialized column rather than a child table.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] _values;

    public WOCustomFieldMetaData() {
    }

    public WOCustomFieldMetaData(ParcelReader in) {
        super(in);
        _dataType = (CustomFieldType) in.readSerializable();
        _maxLength = in.readInt();
        _values = in.readStringArray();
    }
    
    @Override
    public void updateFromXml(XmlResponseElement response) {
        super.updateFromXml(response);
        CustomFieldType type = CustomFieldType.fromInt(response.getIntAttribute("t"));
        // A missing l attribute gives a maximum length of 0.
        _maxLength = response.getIntAttribute("l", 0);
        String v = response.getAttributeValue("v");
        // A missing v gives an empty array. Otherwise the escaped list is split into its entries.
        _values = v == null ? new String[0] : StringTools.splitEscapedList(v);
        // a field with provided values is treated as a pick list
        _dataType = _values.length > 0 ? CustomFieldType.PICK_LIST : type;
    }

    @Override
    public void initializeUnknownObject(MibetroContext context, int serverId) {
        super.initializeUnknownObject(context, serverId);
        _dataType = CustomFieldType.UNKNOWN;
        _maxLength = Integer.MAX_VALUE;
        _values = new String[0];
    }

    public CustomFieldType getDataType() {
        return _dataType;
    }

    public int getMaxLength() {
        return _maxLength;
    }

    public String[] getValues() {
        return _values;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeSerializable(_dataType);
        dest.writeInt(_maxLength);
        dest.writeStringArray(_values);
    }
}
