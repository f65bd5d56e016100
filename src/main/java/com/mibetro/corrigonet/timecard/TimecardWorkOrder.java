/*
 * Holds a work order summary for timecard entry, filled from a server XML element by parseFromXml
 * and carried between components through the parcel constructor and writeToParcel. The two parcel
 * methods must keep the same field order and types, since the reader relies only on position.
 */
package com.mibetro.corrigonet.timecard;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class TimecardWorkOrder implements MibetroParcelable, OnlineListDataObject {

    private int _serverId;
    private String _number;
    private boolean _isReadOnly;
    private int _priorityId;
    private String _description;
    private long _dueDate;

    public TimecardWorkOrder() {
    }

    public TimecardWorkOrder(ParcelReader in) {
        _serverId = in.readInt();
        _number = in.readString();
        // Read with readBool to match writeBool at the same position; swapping the order of the
        // int and bool fields would misread every later value.
        _isReadOnly = in.readBool();
        _priorityId = in.readInt();
        _description = in.readString();
        _dueDate = in.readLong();
    }


    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_serverId);
        dest.writeString(_number);
        dest.writeBool(_isReadOnly);
        dest.writeInt(_priorityId);
        dest.writeString(_description);
        dest.writeLong(_dueDate);
    }

    public int getServerId() {
        return _serverId;
    }

    public int getPriorityId() {
        return _priorityId;
    }

    public String getNumber() {
        return _number;
    }

    public String getDescription() {
        return _description;
    }

    public long getDueDate() {
        return _dueDate;
    }

    public boolean isReadOnly() {
        return _isReadOnly;
    }

    @Override
    public void parseFromXml(XmlResponseElement response) {
        // Every attribute here is read without a fallback value, unlike TimecardRecord, which
        // defaults its optional ids to 0.
        _serverId = response.getIntAttribute("id");
        _number = response.getAttributeValue("n");
        _isReadOnly = response.getBoolAttribute("o");
        _priorityId = response.getIntAttribute("p");
        _description = response.getAttributeValue("d");
        _dueDate = response.getDateAttribute("dd");
    }
}
