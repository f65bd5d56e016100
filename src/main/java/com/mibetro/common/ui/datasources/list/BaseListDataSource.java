/*
 * Base list data source that splits each load into two ordered steps. An optional hook runs first,
 * then the subclass's loadDataList, whose result becomes the loaded data holder. getRecords reads
 * straight from the current holder.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;

import java.util.List;

public abstract class BaseListDataSource<T, DataHolderT extends ListDataHolder<T>>
        extends AbstractDataSource<DataHolderT> implements ListDataSource<T, DataHolderT> {
    public BaseListDataSource(ParcelReader in) {
        super(in);
    }

    /**
     * Assumes a data holder has been set; there is no null check before getRecords.
     */
    public final List<T> getRecords() {
        DataHolderT dataHolder = getDataHolder();
        return dataHolder.getRecords();
    }

    @Override
    protected final DataHolderT loadDataImpl(DataHolderT oldDataHolder, boolean forceServerOperation, DataSourceLoadingContext loadingContext)
            throws Exception {
        // Runs first so subclasses can prepare before the list is loaded, such as loading filter
        // data.
        loadDataBeforeList(forceServerOperation, loadingContext);
        return loadDataList(oldDataHolder, forceServerOperation, loadingContext);
    }

    protected void loadDataBeforeList(boolean forceServerOperation, DataSourceLoadingContext loadingContext) throws Exception {
        // dummy method for extending
    }

    protected abstract DataHolderT loadDataList(DataHolderT oldDataHolder, boolean forceServerOperation, DataSourceLoadingContext loadingContext)
            throws Exception;

    protected BaseListDataSource(PersistIsLoadedState persistIsLoadedState) {
        super(persistIsLoadedState);
    }
}
