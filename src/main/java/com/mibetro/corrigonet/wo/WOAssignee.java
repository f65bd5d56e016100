/*
 * An assignee as returned with a work order: server id, actor type, contact addresses and, for
 * providers only, a provider status and insurance text. parseFromXml fills these from one element
 * and its pd and a children, while the parcel constructor and writeToParcel carry the same six
 * fields in one order. The name is never read from XML, so it comes only from a constructor or
 * setName.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.ArrayList;
import java.util.List;

public class WOAssignee implements MibetroParcelable
{

	/**
	 * Defaults to 0 when built from a name only.
	 */
	private int _serverId = 0;
	private String _name;
	private int _actorTypeId;
	private List<WOAssigneeContact> _addresses = new ArrayList<WOAssigneeContact>();

	private ProviderStatus _providerStatus;
	private String _providerInsurranceStatus;

    /**
     * Reads in writeToParcel's order. The contact list is restored as a typed list of
     * WOAssigneeContact.
     */
    public WOAssignee(ParcelReader in) {
        _serverId = in.readInt();
        _name = in.readString();
        _actorTypeId = in.readInt();
        _addresses = in.readTypedList();
        _providerStatus = (ProviderStatus)in.readSerializable();
        _providerInsurranceStatus = in.readString();
    }

    public WOAssignee(String name)
	{
		_name = name;
	}

	public int getServerId()
	{
		return _serverId;
	}

	public void setServerId(int serverId)
	{
		this._serverId = serverId;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		this._name = name;
	}

	public int getActorTypeId()
	{
		return _actorTypeId;
	}

	public void setActorTypeId(int actorTypeId)
	{
		this._actorTypeId = actorTypeId;
	}

	public List<WOAssigneeContact> getAddresses()
	{
		return _addresses;
	}

	public void setAddresses(ArrayList<WOAssigneeContact> addresses)
	{
		this._addresses = addresses;
	}

    /**
     * A provider is recognised only by having received a pd child, which sets the status.
     */
    public boolean isProvider() {
        return _providerStatus != null;
    }

	public ProviderStatus getProviderStatus()
	{
		return _providerStatus;
	}

	public String getProviderInsurranceStatus()
	{
		return _providerInsurranceStatus;
	}

	public String getDefaultFax()
	{
		return getAddressByType(ContactType.FAX);
	}

	public String getDefaultEmail()
	{
		return getAddressByType(ContactType.EMAIL_1);
	}

	/**
	 * Returns the value of the first contact with that type, or null when no contact matches.
	 */
	private String getAddressByType(ContactType type)
	{
		for (WOAssigneeContact contact : getAddresses())
		{
			if (contact.getType() == type)
				return contact.getValue();
		}
		return null;
	}

	/**
	 * Appends contacts to the existing list rather than replacing it, so parsing twice into the
	 * same object accumulates duplicates.
	 */
	public void parseFromXml(XmlResponseElement response)
	{
		_serverId = response.getIntAttribute("id");
		_actorTypeId = response.getIntAttribute("et");
		// Children with other names are ignored. The two checks are independent, so their order in
		// the XML does not matter.
		for (XmlResponseElement childElement : response.getChildren())
		{
			if ("pd".equals(childElement.getName()))
			{
				// An unrecognised s value becomes ProviderStatus.Unknown, which still marks this
				// assignee as a provider.
				_providerStatus = ProviderStatus.fromInt(childElement.getIntAttribute("s"));
				_providerInsurranceStatus = childElement.getAttributeValue("i");
			}
			if ("a".equals(childElement.getName()))
			{
				WOAssigneeContact address = new WOAssigneeContact(childElement);
				_addresses.add(address);
			}
		}
	}

    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_serverId);
        dest.writeString(_name);
        dest.writeInt(_actorTypeId);
        dest.writeTypedList(_addresses);
        dest.writeSerializable(_providerStatus);
        dest.writeString(_providerInsurranceStatus);
    }

}
