/*
 * Holds one row of the historical work order list: server id, number, description, creation date
 * and status, filled from XML by parseFromXml or restored from a parcel. The parcel order is id,
 * number, description, date, status, and the reading constructor must match writeToParcel field by
 * field.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class HistoricalWorkOrder implements OnlineListDataObject {
    private WorkOrder.Status _status;

    private int _serverId;
    private String _number;
    private String _description;
    private long _dateCreated;

    public HistoricalWorkOrder() {
    }

    public HistoricalWorkOrder(ParcelReader in) {
        this._serverId = in.readInt();
        this._number = in.readString();
        this._description = in.readString();
        this._dateCreated = in.readLong();

        // Status is written last, by enum name, so it is read last with valueOf(String).
        this._status = WorkOrder.Status.valueOf(in.readString());
    }

    @Override
    public void parseFromXml(XmlResponseElement response) {
        _number = response.getAttributeValue("n");
        _description = response.getAttributeValue("d");
        _serverId = response.getIntAttribute("id");
        _dateCreated = response.getDateAttribute("dc");
        // In XML the status arrives as an integer and goes through the int overload of
        // WorkOrder.Status.valueOf, unlike the name-based parcel form.
        _status = WorkOrder.Status.valueOf(response.getIntAttribute("s"));
    }

    public WorkOrder.Status getStatus() {
        return _status;
    }

    public void setStatus(WorkOrder.Status status) {
        this._status = status;
    }

    public int getServerId() {
        return _serverId;
    }


    public String getNumber() {
        return _number;
    }


    public String getDescription() {
        return _description;
    }


    public long getDateCreated() {
        return _dateCreated;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_serverId);
        dest.writeString(_number);
        dest.writeString(_description);
        dest.writeLong(_dateCreated);
        dest.writeString(_status.toString());
    }
}
