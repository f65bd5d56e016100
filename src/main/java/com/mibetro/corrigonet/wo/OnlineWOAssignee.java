/*
 * One assignee row from an online list: an employee's server id, display name and work order
 * count, read from the eid, edn and c attributes. The parcel order is id, name, count, and the
 * reading constructor must match it.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class OnlineWOAssignee implements OnlineListDataObject, MibetroParcelable {

    private int _serverId;
    private String _displayableName;
    private int _count;

    public OnlineWOAssignee() {
    }

    public OnlineWOAssignee(ParcelReader in) {
        _serverId = in.readInt();
        _displayableName = in.readString();
        _count = in.readInt();
    }

    @Override
    public void parseFromXml(XmlResponseElement response) {
        // Unlike HistoricalWorkOrder, the server id here is read from eid rather than id.
        _serverId = response.getIntAttribute("eid");
        _displayableName = response.getAttributeValue("edn");
        _count = response.getIntAttribute("c"); //wo count
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_serverId);
        dest.writeString(_displayableName);
        dest.writeInt(_count);
    }

    public int getServerId() {
        return this._serverId;
    }

    public String getDisplayableName() {
        return this._displayableName;
    }

    public int getCount() {
        return this._count;
    }
}
