/*
 * Customer attached to a work order: name, dba, number, instructions, contacts and customer custom
 * fields. Scalar fields come from server XML through updateFromXml, while the two lists are filled
 * only by restoring a parcel or by callers changing the returned lists. writeToParcel and the
 * parcel constructor share one field order.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.ArrayList;
import java.util.List;

public class WOCustomer implements MibetroParcelable {

    private int _serverId;
    private String _displayableName;
    private String _dba;
    private String _number;
    private String _instructions;
    /**
     * Initialized empty so that a customer from the no-arg constructor has empty lists rather than
     * null.
     */
    private List<WOContact> _contacts = new ArrayList<WOContact>();
    private List<WOCustomerCustomField> _customFields = new ArrayList<WOCustomerCustomField>();

    @SuppressWarnings("UnusedDeclaration")
    public WOCustomer() {
    }

    /**
     * Reads in exactly the order that writeToParcel writes: server id, four strings, contacts,
     * then custom fields.
     */
    public WOCustomer(ParcelReader in) {
        _serverId = in.readInt();
        _displayableName = in.readString();
        _dba = in.readString();
        _number = in.readString();
        _instructions = in.readString();
        _contacts = in.readTypedList();
        _customFields = in.readTypedList();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_serverId);
        dest.writeString(_displayableName);
        dest.writeString(_dba);
        dest.writeString(_number);
        dest.writeString(_instructions);
        dest.writeTypedList(_contacts);
        dest.writeTypedList(_customFields);
    }

    public String getDisplayableName() {
        return _displayableName;
    }

    public void setDisplayableName(String displayableName) {
        _displayableName = displayableName;
    }

    public String getDba() {
        return _dba;
    }

    public String getInstructions() {
        return _instructions;
    }

    /**
     * Returns the held list itself, so changes made through it are what gets parcelled.
     */
    public List<WOContact> getContacts() {
        return _contacts;
    }

    public List<WOCustomerCustomField> getCustomFields() {
        return _customFields;
    }

    public String getNumber() {
        return _number;
    }

    /**
     * Overwrites each scalar field from its attribute: "id" for the server id, "n" for the name,
     * "d" for the dba, "c" for the number and "csi" for the instructions. Contacts and custom
     * fields are left unchanged.
     */
    public void updateFromXml(XmlResponseElement response) {
        _serverId = response.getIntAttribute("id");
        _displayableName = response.getAttributeValue("n");
        _dba = response.getAttributeValue("d");
        _number = response.getAttributeValue("c");
        _instructions = response.getAttributeValue("csi");
    }
}
