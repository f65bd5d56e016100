/*
 * Holds the counts for one work order status from the server reply. It is filled from the XML
 * attributes s, c and oc, or from a parcel. writeToParcel and the ParcelReader constructor must
 * keep the same field order: status id, count, then overdue count. Changing one without the other
 * misreads every field after the change.
 */
package com.mibetro.corrigonet.ui.onlinewo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

/**
 * Status info message from server
 */
public class OnlineWOStatusItem implements OnlineListDataObject {
    private int _statusId;
    private int _count;
    private int _overdueCount;

    /**
     * Leaves all three counts at zero until parseFromXml or the setters fill them.
     */
    public OnlineWOStatusItem() {
    }

    public OnlineWOStatusItem(ParcelReader reader) {
        _statusId = reader.readInt();
        _count = reader.readInt();
        _overdueCount = reader.readInt();
    }

    /**
     * ID of status
     */
    public int getStatusId() {
        return _statusId;
    }

    public void setStatusId(int statusId) {
        _statusId = statusId;
    }

    /** Count of WOs with given status */
    public int getCount() {
        return _count;
    }

    public void setCount(int count) {
        _count = count;
    }

    /**
     * Count of overdue WOs with given status
     */
    public int getOverdueCount() {
        return _overdueCount;
    }

    public void setOverdueCount(int overdueCount) {
        _overdueCount = overdueCount;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        // The order here must match the ParcelReader constructor, which reads the fields back in
        // this sequence.
        dest.writeInt(_statusId);
        dest.writeInt(_count);
        dest.writeInt(_overdueCount);
    }

    @Override
    public void parseFromXml(XmlResponseElement response) {
        _statusId = response.getIntAttribute("s");
        _count = response.getIntAttribute("c");
        _overdueCount = response.getIntAttribute("oc");
    }
}
