/*
 * A provider assignee that adds a work count, connection and warranty flags, and an email and fax
 * to the Assignee base. Base fields are always handled first in parsing and parceling, then the
 * provider's own fields in one fixed order. Its provider type depends on whether it is assigned
 * and whether it is connected.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class Provider extends Assignee {
	private int _count;
	private boolean _isConnected;
	private boolean _isWarranty;
    private String _email;
    private String _fax;

    public Provider() {
    }

    /**
     * Calls the base reader first so the stream position matches writeToParcel, which writes the
     * base fields before these.
     */
    public Provider(ParcelReader in) {
        super(in);
        _count = in.readInt();
        _isConnected = in.readBool();
        _isWarranty = in.readBool();
        _email = in.readString();
        _fax = in.readString();
    }

    @Override
	public void parseFromXml(XmlResponseElement response) {
		super.parseFromXml(response);
		_count = response.getIntAttribute("wc");
		_isConnected = response.getBoolAttribute("c");
		_isWarranty = response.getBoolAttribute("w");
        _email = response.getAttributeValue("e");
        _fax = response.getAttributeValue("f");
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_count);
        dest.writeBool(_isConnected);
        dest.writeBool(_isWarranty);
        dest.writeString(_email);
        dest.writeString(_fax);
    }

    /**
     * Builds a placeholder carrying server id 0 and the given name, with every other field left at
     * its default.
     */
    public static Provider createUnassignedProvider(String displayableName) {
		Provider unassign = new Provider();
		unassign.setServerId(0);
		unassign.setDisplayableName(displayableName);
		return unassign;
	}

	@Override
	public ProviderType getProviderType() {
		// Example: when not assigned, this gives EMPLOYEE. When assigned with the c flag true, it
		// gives CONNECTED_PROVIDER, and when the flag is false, DISCONNECTED_PROVIDER.
		return !isAssigned()
				? ProviderType.EMPLOYEE
				: _isConnected ? ProviderType.CONNECTED_PROVIDER : ProviderType.DISCONNECTED_PROVIDER;
	}

    public int getCount() {
		return _count;
	}

}
