/*
 * Forms the base of an online list source used by a wizard step. It keeps the wizard data and
 * builds the server list request from it, using a search filter and a simple data holder.
 * Subclasses implement only createMessage(wizardData). The no-argument createMessage is final, so
 * every request for this source is built through that method. The wizard data is parcelled along
 * with the source, so a restored source builds its request from the same data.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;

public abstract class SimpleStepOnlineListDataSource<WizardDataT extends MibetroParcelable, T extends OnlineListDataObject, MessageT extends BaseOnlineListMessage<? extends T>>
		extends BaseOnlineListDataSource<T, MessageT, SimpleOnlineListDataHolder<T>> {
	private final WizardDataT _wizardData;

	public SimpleStepOnlineListDataSource(WizardDataT wizardData) {
		_wizardData = wizardData;
	}

	/**
	 * Restores the base state through super(dr) first, then the wizard data, mirroring
	 * writeToParcelBeforeFilter.
	 */
	public SimpleStepOnlineListDataSource(ParcelReader dr) {
		super(dr);
		_wizardData = dr.readMibetroParcelable();
	}

	@Override
	final protected MessageT createMessage() {
		return createMessage(_wizardData);
	}

	@Override
	protected SimpleOnlineListDataHolder<T> createEmptyDataHolder() {
		return new SimpleOnlineListDataHolder<T>();
	}

	@Override
	protected DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
		return DataFiltersContainer.createSearch();
	}

	@Override
	protected void writeToParcelBeforeFilter(ParcelWriter dw) {
		// Superclass data is written first and the wizard data after it, matching the reading
		// constructor's order.
		super.writeToParcelBeforeFilter(dw);
		dw.writeMibetroParcelable(_wizardData);
	}

	/**
	 * Called each time the base needs a request, using the wizard data stored when the source was
	 * created or restored.
	 */
	protected abstract MessageT createMessage(WizardDataT wizardData);

}
