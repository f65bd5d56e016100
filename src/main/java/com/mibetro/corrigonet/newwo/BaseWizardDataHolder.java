/*
 * Forms the base of wizard data that carries a parcelable configuration object. Subclasses add
 * their own fields and call this writer first, so the config is also read back first.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class BaseWizardDataHolder<WizardConfigT extends MibetroParcelable> implements MibetroParcelable {
	private WizardConfigT _config;

	protected BaseWizardDataHolder(BaseWizardDataHolder<WizardConfigT> src) {
		// The copy shares the same config object as the source instead of cloning it.
		_config = src._config;
	}

	protected BaseWizardDataHolder(WizardConfigT config) {
		_config = config;
	}

	protected BaseWizardDataHolder(ParcelReader dr) {
		super();
		_config = dr.readMibetroParcelable();
	}

	public void writeToParcel(ParcelWriter dw) {
		dw.writeMibetroParcelable(_config);
	}

	public WizardConfigT getConfig() {
		return _config;
	}

	public void setConfig(WizardConfigT config) {
		_config = config;
	}

	
}
