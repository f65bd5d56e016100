/*
 * One contact entry of an assignee, made of a contact type and its value. XML carries the type as
 * a numeric id, while the parcel form carries it as the enum constant's name.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class WOAssigneeContact implements MibetroParcelable
{
	private ContactType _type;
	private String _value;

    /**
     * ContactType.valueOf here is matched with the toString written by writeToParcel, not with the
     * numeric id used in XML.
     */
    public WOAssigneeContact(ParcelReader in) {
        _type = ContactType.valueOf(in.readString());
        _value = in.readString();
    }

    public WOAssigneeContact(XmlResponseElement response)
	{
		// Converts the numeric id attribute via ContactType.fromInt.
		_type = ContactType.fromInt(response.getIntAttribute("id"));
		_value = response.getAttributeValue("v");
	}

	public ContactType getType()
	{
		return _type;
	}

	public void setType(ContactType type)
	{
		_type = type;
	}

	public String getValue()
	{
		return _value;
	}

	public void setValue(String value)
	{
		_value = value;
	}

    public void writeToParcel(ParcelWriter dest) {
        dest.writeString(_type.toString());
        dest.writeString(_value);
    }
}
