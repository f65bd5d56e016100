/*
 * Holds one impairment record as the server returns it. parseFromXml builds it from a response
 * element, and the ParcelReader constructor and writeToParcel move it through a parcel so it can
 * travel inside a data holder. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, from the notification list through to the status, so the two must
 * always change together. When the id is 0, only the community id, the type id and the
 * notifications are filled from XML. Setters exist only for the editable fields; the id, creator,
 * address and status are set only by parsing or unparcelling.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.ArrayList;
import java.util.List;

public class ImpairmentDetails implements MibetroParcelable {

    /**
     * Starts as an empty list, so a default-constructed instance reports no notifications; parsing
     * and unparcelling replace it with whatever their reader returns.
     */
    private List<ImpairmentNotification> _notifications = new ArrayList<ImpairmentNotification>();

    private int _id;
    private int _communityId;
    private int _typeId;

    private String _typeDisplayableName;
    private String _description;
    private String _reason;
    private long _startDate;
    private int _duration;
    private int _creatorEmployeeId;
    private String _creatorEmployeeName;
    private String _communityAddress;
    private ImpairmentStatus _status;

    public ImpairmentDetails() {
    }

    /**
     * Each read must match writeToParcel one for one; if one read is out of place, every later
     * field gets the wrong value.
     */
    public ImpairmentDetails(ParcelReader in) {
        _notifications = in.readTypedList();
        _id = in.readInt();
        _communityId = in.readInt();
        _typeId = in.readInt();
        _typeDisplayableName = in.readString();
        _description = in.readString();
        _reason = in.readString();
        _startDate = in.readLong();
        _duration = in.readInt();
        _creatorEmployeeId = in.readInt();
        _creatorEmployeeName = in.readString();
        _communityAddress = in.readString();
        _status = (ImpairmentStatus) in.readSerializable();
    }

    /**
     * Builds an instance from the response and checks that its id matches the one requested, so a
     * reply for a different impairment fails instead of being shown. Example: a request for 42
     * that receives id 17 throws IllegalStateException, with both numbers in the message.
     */
    public static ImpairmentDetails parseFromXml(XmlResponseElement element, int expectedId) {
        final int impairmentId = element.getIntAttribute("id");
        //constraint impairment details id
        if (expectedId != impairmentId) {
            throw new IllegalStateException("Unexpected impairment id in server response: expected " + expectedId
                    + ", received " + impairmentId + ".");
        }
        ImpairmentDetails impairment = new ImpairmentDetails();
        impairment._id = impairmentId;
        impairment._communityId = element.getIntAttribute("xp");
        impairment._typeId = element.getIntAttribute("xit");
        // Id 0 is the case where ImpairmentDetailsMessage asks by community and type instead of by
        // impairment id. Then only the ids and the notifications are taken: strings stay null, the
        // start date, duration and creator id stay 0, and the status stays null.
        if (impairmentId != 0) {
            impairment._typeDisplayableName = element.getAttributeValue("it");
            impairment._description = element.getAttributeValue("d");
            impairment._reason = element.getAttributeValue("r");
            impairment._startDate = element.getDateAttribute("sd");
            impairment._duration = element.getIntAttribute("l");
            impairment._creatorEmployeeId = element.getIntAttribute("xe");
            impairment._creatorEmployeeName = element.getAttributeValue("e");
            impairment._communityAddress = element.getAttributeValue("a");
            // fromString throws for any value other than the two known codes, and also for a
            // missing attribute, so a bad status aborts the whole parse.
            impairment._status = ImpairmentStatus.fromString(element.getAttributeValue("s"));
        }
        // Notifications are read whatever the id, with each entry built as an
        // ImpairmentNotification.
        impairment._notifications = element.parseList("in", ImpairmentNotification.class);
        return impairment;
    }

    /**
     * Writes in the same order that the ParcelReader constructor reads.
     */
    public void writeToParcel(ParcelWriter dest) {
        dest.writeTypedList(_notifications);
        dest.writeInt(_id);
        dest.writeInt(_communityId);
        dest.writeInt(_typeId);
        dest.writeString(_typeDisplayableName);
        dest.writeString(_description);
        dest.writeString(_reason);
        dest.writeLong(_startDate);
        dest.writeInt(_duration);
        dest.writeInt(_creatorEmployeeId);
        dest.writeString(_creatorEmployeeName);
        dest.writeString(_communityAddress);
        dest.writeSerializable(_status);
    }

    public int getId() {
        return _id;
    }

    public int getCommunityId() {
        return _communityId;
    }

    public int getTypeId() {
        return _typeId;
    }

    public String getTypeDisplayableName() {
        return _typeDisplayableName;
    }

    public String getCommunityAddress() {
        return _communityAddress;
    }

    public long getStartDate() {
        return _startDate;
    }

    public int getDuration() {
        return _duration;
    }

    public String getCreatorEmployeeName() {
        return _creatorEmployeeName;
    }

    public String getDescription() {
        return _description;
    }

    public String getReason() {
        return _reason;
    }

    public ImpairmentStatus getStatus() {
        return _status;
    }

    public List<ImpairmentNotification> getNotifications() {
        return _notifications;
    }

    /**
     * Returns false both for a null list and for an empty one.
     */
    public boolean hasNotifications() {
        return _notifications != null && _notifications.size() > 0;
    }

    public void setCommunityId(int _communityId) {
        this._communityId = _communityId;
    }

    public void setTypeId(int _typeId) {
        this._typeId = _typeId;
    }

    public void setTypeDisplayableName(String _typeDisplayableName) {
        this._typeDisplayableName = _typeDisplayableName;
    }

    public void setDescription(String _description) {
        this._description = _description;
    }

    public void setReason(String _reason) {
        this._reason = _reason;
    }

    public void setDuration(int _duration) {
        this._duration = _duration;
    }

    public void setStartDate(long _startDate) {
        this._startDate = _startDate;
    }
}
