/*
 * A list entry with a numeric server id and a display string, filled from either a parcel or an
 * XML element. Subclasses can change the XML attribute names by overriding the two attribute-name
 * hooks that parseFromXml reads.
 */
package com.mibetro.common.messages;

import com.mibetro.common.Displayable;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class BaseOnlineListDataObject implements OnlineListDataObject, MibetroParcelable, Displayable {
    private int _serverId;
    private String _displayableName;

    public BaseOnlineListDataObject() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them (int, then string). Changing either
     * side alone breaks restoring.
     */
    public BaseOnlineListDataObject(ParcelReader in) {
        _serverId = in.readInt();
        _displayableName = in.readString();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_serverId);
        dest.writeString(_displayableName);
    }

    public int getServerId() {
        return _serverId;
    }

    @Override
    public LS getDisplayableName() {
        // Wraps the raw string in a new LS on every call. Use getStringValue for the unwrapped
        // value.
        return LS.fromString(_displayableName);
    }

    public String getStringValue() {
        return _displayableName;
    }

    public void setServerId(int serverId) {
        _serverId = serverId;
    }

    public void setDisplayableName(String displayableName) {
        _displayableName = displayableName;
    }

    /**
     * Both attribute names come from the overridable hooks below, so a subclass only overrides
     * those to match different XML.
     */
    @Override
    public void parseFromXml(XmlResponseElement response) {
        _serverId = response.getIntAttribute(getIdAttribute());
        _displayableName = response.getAttributeValue(getDisplayableNameAttribute());
    }

    protected String getDisplayableNameAttribute() {
        return "d";
    }

    protected String getIdAttribute() {
        return "id";
    }
}
