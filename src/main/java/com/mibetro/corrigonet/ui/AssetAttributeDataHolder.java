/*
 * Holds the editable state of one asset attribute: its server id, history-tracked flag, current
 * value, cid and the field's metadata. It serializes itself through the custom parcel format.
 * Label and data type are not stored here but are read from the metadata holder, so the holder
 * must be set before getLabel or getDataType is called.
 */
package com.mibetro.corrigonet.ui;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.staticdata.CustomFieldType;
import com.mibetro.corrigonet.wo.CustomFieldMetaDataHolder;

public class AssetAttributeDataHolder implements MibetroParcelable {
    private int _serverId;
    private boolean _isHistoryTracked;
    private String _value;
    private int _cid;

    private CustomFieldMetaDataHolder _metaDataHolder;

    /**
     * Every field keeps its default (0, false or null) until the setters fill it.
     */
    public AssetAttributeDataHolder() {
    }

    public AssetAttributeDataHolder(ParcelReader in)
        {
        _serverId = in.readInt();
        _isHistoryTracked = in.readBool();
        _value = in.readString();
        _cid = in.readInt();
        // Fields are read as int, bool, string, int, then parcelable. This order must stay the
        // same as the order writeToParcel writes them, or every later field is misread.
        _metaDataHolder = (CustomFieldMetaDataHolder) in.readMibetroParcelable();
        }

    @Override
    public void writeToParcel(ParcelWriter dest)
        {
        dest.writeInt(_serverId);
        dest.writeBool(_isHistoryTracked);
        dest.writeString(_value);
        dest.writeInt(_cid);
        dest.writeMibetroParcelable(_metaDataHolder);
        }

    public int getServerId() {
        return _serverId;
    }

    public void setServerId(int serverId) {
        _serverId = serverId;
    }

    public boolean isHistoryTracked() {
        return _isHistoryTracked;
    }

    public void setHistoryTracked(boolean historyTracked) {
        _isHistoryTracked = historyTracked;
    }

    /**
     * Delegates to the metadata holder, so it throws NullPointerException if no holder was set or
     * read from the parcel.
     */
    public LS getLabel() {
        return _metaDataHolder.getDisplayableName();
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    public CustomFieldType getDataType() {
        return _metaDataHolder.getDataType();
    }

    public int getCid() {
        return _cid;
    }

    public void setCid(int cid) {
        _cid = cid;
    }
    
    public CustomFieldMetaDataHolder getMetaDataHolder() {
        return _metaDataHolder;
    }
    
    public void setMetaDataHolder(CustomFieldMetaDataHolder metaDataHolder) {
        _metaDataHolder = metaDataHolder;
    }
}
