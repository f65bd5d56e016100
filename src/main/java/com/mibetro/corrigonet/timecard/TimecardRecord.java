/*
 * Represents one timecard line (labor code, duration, optional work order and comment) that can be
 * filled from a server XML element, written to a parcel and rebuilt from one. The parcel
 * constructor and writeToParcel must read and write the same fields in the same order, because the
 * stream carries no field names.
 */
package com.mibetro.corrigonet.timecard;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.io.Serializable;

public class TimecardRecord implements OnlineListDataObject, MibetroParcelable, Serializable {

    private int _serverId;
    private int _laborCodeId;
    private int _duration;
    private int _woServerId;
    private int _laborCostServerId;
    private String _woNumber;
    private String _comment;

    public TimecardRecord() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: five ints, then the two
     * strings; reordering either side breaks the round trip.
     */
    public TimecardRecord(ParcelReader in) {
        _serverId = in.readInt();
        _laborCodeId = in.readInt();
        _duration = in.readInt();
        _woServerId = in.readInt();
        _laborCostServerId = in.readInt();
        _woNumber = in.readString();
        _comment = in.readString();
    }

    public int getServerId() {
        return _serverId;
    }

    public void setServerId(int serverId) {
        _serverId = serverId;
    }

    public int getLaborCodeId() {
        return _laborCodeId;
    }

    public void setLaborCodeId(int laborCodeId) {
        _laborCodeId = laborCodeId;
    }

    public int getDuration() {
        return _duration;
    }

    public void setDuration(int duration) {
        _duration = duration;
    }

    public int getWoServerId() {
        return _woServerId;
    }

    public int getLaborCostServerId() {
        return _laborCostServerId;
    }

    public String getWoNumber() {
        return _woNumber;
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(final String comment) {
        this._comment = comment;
    }

    /**
     * A record counts as tied to a work order only for a positive server id, so the 0 that
     * parseFromXml supplies for a missing xw attribute means not related.
     */
    public boolean isWORelated() {
        return _woServerId > 0;
    }

    @Override
    public void parseFromXml(final XmlResponseElement response) {
        _serverId = response.getIntAttribute("id");
        _laborCodeId = response.getIntAttribute("xl");
        _duration = response.getIntAttribute("l");
        // The work order and labor cost ids fall back to 0 when absent, while the other int
        // attributes are read without a fallback.
        _woServerId = response.getIntAttribute("xw", 0);
        _laborCostServerId = response.getIntAttribute("xi", 0);
        _woNumber = response.getAttributeValue("n");
        _comment = response.getAttributeValue("c");
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_serverId);
        dest.writeInt(_laborCodeId);
        dest.writeInt(_duration);
        dest.writeInt(_woServerId);
        dest.writeInt(_laborCostServerId);
        dest.writeString(_woNumber);
        dest.writeString(_comment);
    }

}
