/*
 * Holds one work plan item as the server sends it. It is filled either from an XML response
 * element by parseFromXml or from a parcel through the private reader constructor, and
 * writeToParcel writes it back out. The parcel constructor and writeToParcel handle the same
 * twelve fields in the same order, so a field added to one must be added at the same position in
 * the other. The getters feed code such as WorkPlanItem.updateFromOnlineItem, which copies the
 * ids, level and group.
 */
package com.mibetro.corrigonet.wo.workplans;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.wo.WorkOrder;

public class OnlineWorkPlanItem implements OnlineListDataObject {
    private int _serverId;
    private int _concurrencyId;
    private Level _level;
    private int _groupId;
    private int _parentWoId;
    private int _woId;
    private int _priorityId;
    private String _description;
    private int _assigneeId;
    private String _assigneeName;
    private String _woNumber;
    private WorkOrder.Status _woStatus;

    @SuppressWarnings("unused")
    public OnlineWorkPlanItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the level and the status
     * come back through readSerializable and a cast.
     */
    private OnlineWorkPlanItem(ParcelReader in) {
        _serverId = in.readInt();
        _concurrencyId = in.readInt();
        _level = (Level) in.readSerializable();
        _groupId = in.readInt();
        _parentWoId = in.readInt();
        _woId = in.readInt();
        _priorityId = in.readInt();
        _description = in.readString();
        _assigneeId = in.readInt();
        _assigneeName = in.readString();
        _woNumber = in.readString();
        _woStatus = (WorkOrder.Status)in.readSerializable();
    }

    public void parseFromXml(XmlResponseElement response) {
        _serverId = response.getIntAttribute("id");
        _concurrencyId = response.getIntAttribute("cid");
        _level = Level.fromInt(response.getIntAttribute("l"));
        _groupId = response.getIntAttribute("g");
        _parentWoId = response.getIntAttribute("xp");
        _woId = response.getIntAttribute("xw");
        _priorityId = response.getIntAttribute("p");
        _description = response.getAttributeValue("d");
        // The assignee id is the only int attribute read with a fallback, so an item without that
        // attribute gets 0; the other int attributes are read without a default.
        _assigneeId = response.getIntAttribute("xe", 0);
        _assigneeName = response.getAttributeValue("e");
        _woNumber = response.getAttributeValue("n");
        _woStatus = WorkOrder.Status.valueOf(response.getIntAttribute("s"));
    }

    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_serverId);
        dest.writeInt(_concurrencyId);
        dest.writeSerializable(_level);
        dest.writeInt(_groupId);
        dest.writeInt(_parentWoId);
        dest.writeInt(_woId);
        dest.writeInt(_priorityId);
        dest.writeString(_description);
        dest.writeInt(_assigneeId);
        dest.writeString(_assigneeName);
        dest.writeString(_woNumber);
        dest.writeSerializable(_woStatus);
    }

    public int getAssigneeId() {
        return _assigneeId;
    }

    public String getAssigneeName() {
        return _assigneeName;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * Returns the text after the first dot, so "1200.3" gives "3". When there is no dot, indexOf
     * returns -1, the start becomes 0 and the whole number comes back.
     */
    public String getWoNumberSuffix() {
        return _woNumber.substring(_woNumber.indexOf(".") + 1);
    }

    public WorkOrder.Status getWoStatus() {
        return _woStatus;
    }

    public int getWoId() {
        return _woId;
    }

    public int getParentWoId() {
        return _parentWoId;
    }

    public Level getLevel() {
        return _level;
    }

    public int getServerId() {
        return _serverId;
    }

    public int getConcurrencyId() {
        return _concurrencyId;
    }

    public int getGroupId() {
        return _groupId;
    }
}
