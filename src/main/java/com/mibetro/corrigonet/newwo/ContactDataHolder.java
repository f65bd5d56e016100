/*
 * Collects the contact for a customer in a wizard. The contact is either an existing contact
 * person and address picked from known data, or a free-text name and address. The setters keep the
 * picked objects and the text fields in step: picking fills the text from the object, typing a
 * name drops the picked person, and typing an address tries to match one of the picked person's
 * known addresses.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.newwo.steps.ContactAddressStep;
import com.mibetro.corrigonet.newwo.steps.ContactPersonStep;
import com.mibetro.corrigonet.newwo.steps.ContactStep;

public class ContactDataHolder extends BaseWizardDataHolder<ContactStep.Config> {
	private final int _customerId;
	private ContactPersonStep.ContactPerson _contactPerson;
	private ContactAddressStep.ContactAddress _contactAddress;

	private String _name;
	private String _address;

	/**
	 * The config is read by the superclass first, then these fields in the order writeToParcel
	 * writes them.
	 */
	private ContactDataHolder(ParcelReader dr) {
		super(dr);
		_customerId = dr.readInt();
		_contactPerson = dr.readMibetroParcelable();
		_contactAddress = dr.readMibetroParcelable();
		_name = dr.readString();
		_address = dr.readString();
	}

	public ContactDataHolder(ContactStep.Config config, int customerId) {
		super(config);
		_customerId = customerId;
	}

	public void writeToParcel(ParcelWriter dw) {
		super.writeToParcel(dw);
		dw.writeInt(_customerId);
		dw.writeMibetroParcelable(_contactPerson);
		dw.writeMibetroParcelable(_contactAddress);
		dw.writeString(_name);
		dw.writeString(_address);
	}

	public int getCustomerId() {
		return _customerId;
	}

	public void setContactPerson(ContactPersonStep.ContactPerson contactPerson) {
		_contactPerson = contactPerson;
		if (contactPerson != null) {
			// The name is copied from the picked person, so getName works the same for picked and
			// typed contacts.
			_name = contactPerson.getStringValue();
		} else {
			_name = null;
		}
	}

	public void setContactAddress(ContactAddressStep.ContactAddress contactAddress) {
		_contactAddress = contactAddress;
		if (contactAddress != null) {
			_address = contactAddress.getAddress() != null ? contactAddress.getAddress() : null;
		} else {
			_address = null;
		}
	}

	public void setName(String name) {
		// A typed name means the contact is no longer an existing one, so the picked person is
		// dropped while any picked address is kept.
		_contactPerson = null;
		_name = name;
	}

	public void setAddress(String address) {
		_address = address;
		_contactAddress = null;
		// Matching uses exact string equality against the picked person's addresses. For example,
		// typing text equal to one known address restores that address object, while anything else
		// leaves the address as free text with no object.
		if (_address != null && _contactPerson != null) {
			for (ContactAddressStep.ContactAddress knownAddress : _contactPerson.getAddresses()) {
				if (address.equals(knownAddress.getAddress())) {
					_contactAddress = knownAddress;
					break;
				}
			}
		}
	}

	public boolean isExistingContactAddress() {
		return _contactAddress != null;
	}

	public boolean hasContactPerson() {
		return _contactPerson != null;
	}

	public ContactPersonStep.ContactPerson getContactPerson() {
		return _contactPerson;
	}

	/**
	 * Returns 0 when no person is picked, which is the case for a new contact.
	 */
	public int getId() {
		return _contactPerson != null ? _contactPerson.getServerId() : 0;
	}

	public String getName() {
		return _name;
	}

	public String getAddress() {
		return _address;
	}

	public boolean isExistingContact() {
		return _contactPerson != null;
	}

	public boolean isContactEmpty() {
		// Empty means there is no picked person and the typed name is null or empty.
		return _contactPerson == null && Tools.isEmpty(_name);
	}

	public boolean isAddressEmpty() {
		// Empty means there is no picked address and the typed address is null or empty.
		return _contactAddress == null && Tools.isEmpty(_address);
	}

}
