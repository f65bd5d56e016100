/*
 * Carries the metadata of one custom field (data type, display name, maximum length, descriptor id
 * and allowed values), copied from asset attribute metadata or read back from a parcel in the same
 * field order it is written. getUiEditValue turns a server value into an editable form, stripping
 * formatting only for money fields.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.staticdata.AssetAttributeMetaData;
import com.mibetro.corrigonet.staticdata.CustomFieldType;

public class CustomFieldMetaDataHolder implements MibetroParcelable {

    private static final String TAG = "CustomFieldMetaDataHolder";

    private CustomFieldType _dataType;

    private LS _displayableName;
    private int _maxLength;
    private int _descriptorId;
    /**
     * Starts empty so getValues returns an empty array, not null, when the source metadata gives
     * no values.
     */
    private String[] _values = new String[0];

    /*
     * The Max length for Float values.
     */
    public static final int MAX_FLOAT_LENGTH = 15;

    /*
     * The Max length for Money values.
     */
    public static final int MAX_MONEY_LENGTH = 15;

    public CustomFieldMetaDataHolder() {
    }

    public CustomFieldMetaDataHolder(ParcelReader in) {
        this._displayableName = (LS) in.readSerializable();
        // The type is stored by enum name, so renaming a CustomFieldType constant stops parcels
        // written with the old name from being read.
        this._dataType = CustomFieldType.valueOf(in.readString());
        this._maxLength = in.readInt();
        this._descriptorId = in.readInt();
        this._values = in.readStringArray();
    }

    public CustomFieldMetaDataHolder(AssetAttributeMetaData metaData) {
        this._dataType = metaData.getDataType();
        this._displayableName = metaData.getDisplayableName();
        this._descriptorId = metaData.getServerId();
        if (metaData.getValues() != null)
            this._values = metaData.getValues();
        this._maxLength = metaData.getMaxLength();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_displayableName);
        dest.writeString(_dataType.toString());
        dest.writeInt(_maxLength);
        dest.writeInt(_descriptorId);
        dest.writeStringArray(_values);
    }

    public LS getDisplayableName() {
        return _displayableName;
    }

    public void setDisplayableName(LS displayableName) {
        this._displayableName = displayableName;
    }

    public CustomFieldType getDataType() {
        return _dataType;
    }

    public void setDataType(CustomFieldType dataType) {
        this._dataType = dataType;
    }

    public int getMaxLength() {
        return _maxLength;
    }

    public void setMaxLength(int maxLength) {
        this._maxLength = maxLength;
    }

    public String[] getValues() {
        return _values;
    }

    public void setValues(String[] values) {
        this._values = values;
    }

    public int getDescriptorId() {
        return _descriptorId;
    }

    public void setDescriptorId(int descriptorId) {
        this._descriptorId = descriptorId;
    }

    public String getUiEditValue(String serverValue) {

        if (serverValue == null) {
            return null;
        }
        // _dataType must be set before this call; the default constructor leaves it null and
        // switching on a null enum throws.
        switch (_dataType) {
            /*
             * Currency values for editing in the UI should not have
             * currency markers, separators, etc, purely numeric values for ease of individual editing.
             */
            case MONEY :
                // The character class removes dollar signs, whitespace, commas and also the
                // literal pipe character; e.g. "$1,234.50" becomes "1234.50".
                String strippedValue = serverValue.replaceAll("[\\$|\\s|,]+", "");
                Log.d(TAG, "'" + serverValue + "' converted to '" + strippedValue + "'");
                /*
                 * If the value ends in .00 and is longer than max, trim it to max length
                 */
                if (strippedValue.length() > MAX_MONEY_LENGTH && strippedValue.endsWith(".00")) {
                    return strippedValue.substring(0, MAX_MONEY_LENGTH );
                }
                return strippedValue;
            default :
                return serverValue;
        }
    }

}
