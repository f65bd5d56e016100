/*
 * Narrows the data-source step to list sources whose items have the step's result type and are
 * held in a matching list data holder. It adds no behaviour and only passes parcel restoration on
 * to the base class.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.list.ListDataHolder;
import com.mibetro.common.ui.datasources.list.ListDataSource;

public abstract class AbstractStepWithListDataSource<
    DataSourceT extends ListDataSource<ResultT, DataHolderT>,
    DataHolderT extends ListDataHolder<ResultT>,
    WizardDataT extends MibetroParcelable,
    ResultT extends MibetroParcelable>
	extends AbstractStepWithDataSource<DataSourceT, WizardDataT, ResultT> {

	public AbstractStepWithListDataSource() {

	}

	protected AbstractStepWithListDataSource(ParcelReader dr) {
		super(dr);
	}

}
