/*
 * Holds the concrete wizard configuration as two flags. The setters return this so calls can be
 * chained, as startWizard does. The flags are written and read in the same order, auto-complete
 * first.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class NewWoConfig implements CreateWoWizard.Config {
	/**
	 * Both flags are false until their setters are called.
	 */
	private boolean _autoCompleteContacts;
	private boolean _returnAfterDescription;

	public NewWoConfig() {

	}

	private NewWoConfig(ParcelReader dr) {
		_autoCompleteContacts = dr.readBool();
		_returnAfterDescription = dr.readBool();
	}

	@Override
	public NewWoConfig setAutoCompleteContacts(boolean autoCompleteContacts) {
		this._autoCompleteContacts = autoCompleteContacts;
		return this;
	}

	@Override
	public NewWoConfig setReturnAfterDescription(boolean returnAfterDescription) {
		this._returnAfterDescription = returnAfterDescription;
		return this;
	}

	@Override
	public void writeToParcel(ParcelWriter dw) {
		dw.writeBool(_autoCompleteContacts);
		dw.writeBool(_returnAfterDescription);
	}

	@Override
	public boolean isAutoCompleteContacts() {
		return _autoCompleteContacts;
	}

	@Override
	public boolean isReturnAfterDescription() {
		return _returnAfterDescription;
	}
	
}
