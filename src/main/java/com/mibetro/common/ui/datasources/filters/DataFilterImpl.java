/*
 * Extends the filter contract with what a data source needs. This covers saving and restoring
 * extra state beside the data holder, building a FilterGeneratorT for a context, and loading any
 * data the filter depends on.
 */
package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;

public interface DataFilterImpl<DataHolderT extends FilterDataHolder, FilterGeneratorT> extends DataFilter<DataHolderT>  {

    void readAdditionalState(ParcelReader in);

    void writeAdditionalState(ParcelWriter dest);

    FilterGeneratorT getFilterGenerator(BaseContext ctx);

    void loadData(boolean forceRefresh, DataSourceLoadingContext dataSourceLoadingContext) throws Exception;
}
