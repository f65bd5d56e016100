/*
 * Holds one contact of a customer: an id, a display name, a primary flag and a list of typed
 * addresses. It is built either from a server XML element or from a parcel. writeToParcel emits
 * the fields in the same order that the parcel constructor reads them back.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.ArrayList;
import java.util.List;

public class WOContact implements MibetroParcelable {

    /**
     * Field order here must mirror the ParcelReader constructor, so reordering either side breaks
     * restored contacts.
     */
    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_id);
        dest.writeString(_displayableName);
        dest.writeBool(_primary);
        dest.writeTypedList(_addresses);
    }

    private List<WOContactAddress> _addresses = new ArrayList<WOContactAddress>();
    private int _id;
    private String _displayableName;
    private boolean _primary;

    /**
     * Reads the id from "id" and the name from "n". _primary is not read here and stays false.
     */
    public WOContact(XmlResponseElement response) {
        _id = response.getIntAttribute("id");
        _displayableName = response.getAttributeValue("n");

        // Always adds exactly two addresses, the primary email from "e" first and the primary
        // phone from "p" second, so lookups by type find them.
        WOContactAddress contact = new WOContactAddress();
        contact.setType(ContactType.PRIMARY_EMAIL);
        contact.setValue(response.getAttributeValue("e"));
        _addresses.add(contact);

        contact = new WOContactAddress();
        contact.setType(ContactType.PRIMARY_PHONE);
        contact.setValue(response.getAttributeValue("p"));
        _addresses.add(contact);
    }

    public WOContact(ParcelReader in) {
        _id = in.readInt();
        _displayableName = in.readString();
        _primary = in.readBool();
        // Replaces the empty list created by the field initializer.
        _addresses = in.readTypedList();
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getDisplayableName() {
        return _displayableName;
    }

    public void setDisplayableName(String displayableName) {
        _displayableName = displayableName;
    }

    public List<WOContactAddress> getAddresses() {
        return _addresses;
    }

    public void setAddresses(ArrayList<WOContactAddress> addresses) {
        _addresses = addresses;
    }

    /**
     * Linear scan that returns the first address of the given type, or null when none matches; for
     * an XML-built contact, PRIMARY_EMAIL yields the "e" value.
     */
    public WOContactAddress getDefaultAddress(ContactType contactType) {
        for (WOContactAddress addr : _addresses) {
            if (addr.getType() == contactType) return addr;
        }
        return null;
    }

    public boolean isPrimary() {
        return _primary;
    }
}
