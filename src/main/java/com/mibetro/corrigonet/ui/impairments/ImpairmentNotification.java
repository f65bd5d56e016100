/*
 * One notification target of an impairment. parseFromXml fills it from a response element, and the
 * ParcelReader constructor and writeToParcel carry the same four fields in the same order.
 * getDisplayableName wraps the stored name in LS for display, while getStringValue returns the raw
 * text.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.Displayable;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.wo.ContactType;

public class ImpairmentNotification implements OnlineListDataObject, MibetroParcelable, Displayable {

    private int _notificationTypeId;
    private String _displayableName;
    private String _contactAddress;
    private ContactType _contactAddressType;

    public ImpairmentNotification(){
        
    }
	
	public ImpairmentNotification(ParcelReader in){
        _notificationTypeId = in.readInt();
        _displayableName = in.readString();
        _contactAddress = in.readString();
        _contactAddressType = (ContactType) in.readSerializable();
    }
	
    /**
     * The contact type is an integer attribute converted by ContactType.fromInt; isPhone is true
     * only when that result is PRIMARY_PHONE.
     */
    public void parseFromXml(XmlResponseElement element)
    {
        _notificationTypeId = element.getIntAttribute("xin");
        _displayableName = element.getAttributeValue("d");
        _contactAddress = element.getAttributeValue("a");
        _contactAddressType = ContactType.fromInt(element.getIntAttribute("t"));
    }

    public int getNotificationTypeId() {
        return _notificationTypeId;
    }

    public String getContactAddress() {
        return _contactAddress;
    }

    public ContactType getContactAddressType() {
        return _contactAddressType;
    }

    public boolean isPhone() {
        return _contactAddressType == ContactType.PRIMARY_PHONE;
    }
	public LS getDisplayableName() {
		return LS.fromString(_displayableName);
	}

    public String getStringValue(){
        return _displayableName;
    }

    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_notificationTypeId);
        dest.writeString(_displayableName);
        dest.writeString(_contactAddress);
        dest.writeSerializable(_contactAddressType);
    }
}
