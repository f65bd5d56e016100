package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.MibetroParcelable;

/**
 * Parcelable so a filter can save its factory together with its other state.
 */
public interface FilterGeneratorFactory<DataHolderT extends FilterDataHolder, FilterGeneratorT> extends MibetroParcelable {

	public FilterGeneratorT getFilterGenerator(BaseContext ctx, DataHolderT dataHolder);
}
