/*
 * Parcelable list data source in which subclasses supply only the records, through
 * loadDataListImpl.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;

import java.util.List;

public abstract class SimpleParcelableListDataSource<T extends MibetroParcelable> extends ParcelableListDataSource<T, ParcelableListDataHolder<T>> {

    public SimpleParcelableListDataSource() {
    }

    public SimpleParcelableListDataSource(ParcelReader reader) {
        super(reader);
    }

    @Override
    protected final ParcelableListDataHolder<T> loadDataList(ParcelableListDataHolder<T> oldDataHolder, boolean skipCache, DataSourceLoadingContext loadingContext) throws Exception {
        final ParcelableListDataHolder<T> newDataHolder = (ParcelableListDataHolder<T>) createDataHolder(oldDataHolder);
        newDataHolder.setRecords(loadDataListImpl(skipCache, loadingContext));
        return newDataHolder;
    }

    @Override
    protected ParcelableListDataHolder<T> createEmptyDataHolder() {
        return new ParcelableListDataHolder<T>();
    }

    protected abstract List<T> loadDataListImpl(boolean skipCache, DataSourceLoadingContext loadingContext) throws Exception;

}
