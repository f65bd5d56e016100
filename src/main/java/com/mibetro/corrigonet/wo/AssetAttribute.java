/*
 * Holds one attribute value of an asset, filled either from a server XML element by parseFromXml
 * or from a parcel. It is written back to a parcel in the same field order, and its identity is
 * the server id alone.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.io.Serializable;

public class AssetAttribute implements MibetroParcelable, Serializable, OnlineListDataObject {
    private int _serverId;
    private int _metaDataId;
    private String _value;
    private boolean _isHistorical;
    private int _cid;

    public AssetAttribute() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one side
     * requires changing the other.
     */
    public AssetAttribute(ParcelReader in) {
        _serverId = in.readInt();
        _metaDataId = in.readInt();
        _value = in.readString();
        _isHistorical = in.readBool();
        _cid = in.readInt();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_serverId);
        dest.writeInt(_metaDataId);
        dest.writeString(_value);
        dest.writeBool(_isHistorical);
        dest.writeInt(_cid);
    }

    public int getServerId() {
        return _serverId;
    }

    public void setServerId(int serverId) {
        _serverId = serverId;
    }

    public int getMetaDataId() {
        return _metaDataId;
    }

    public void setMetaDataId(int metaDataId) {
        _metaDataId = metaDataId;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    public boolean isHistorical() {
        return _isHistorical;
    }

    public void setHistorical(boolean historical) {
        _isHistorical = historical;
    }

    public int getCid() {
        return _cid;
    }

    public void setCid(int cid) {
        _cid = cid;
    }

    @Override
    public int hashCode() {
        // Based on the server id only, matching equals; for example, server id 7 hashes to 38.
        final int prime = 31;
        return prime + _serverId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AssetAttribute other = (AssetAttribute) obj;
        // Attributes with the same server id are equal even if their value, metadata id or cid
        // differ, so hash-based collections treat them as one attribute.
        return _serverId == other._serverId;
    }

    @Override
    public void parseFromXml(XmlResponseElement response) {
        // Each field is overwritten from its XML attribute: id, xa, v, h and cid.
        _serverId = response.getIntAttribute("id");
        _metaDataId = response.getIntAttribute("xa");
        _value = response.getAttributeValue("v");
        _isHistorical = response.getBoolAttribute("h");
        _cid = response.getIntAttribute("cid");
    }
}
