/*
 * Non-parcelable list data source in which subclasses supply only the records, through
 * loadDataListImpl.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;

import java.util.List;

public abstract class SimpleNonParcelableListDataSource<T> extends NonParcelableListDataSource<T, NonParcelableListDataHolder<T>> {

    public SimpleNonParcelableListDataSource() {
    }

    public SimpleNonParcelableListDataSource(ParcelReader reader) {
        super(reader);
    }

    @Override
    protected final NonParcelableListDataHolder<T> loadDataList(NonParcelableListDataHolder<T> oldDataHolder, boolean skipCache, DataSourceLoadingContext loadingContext) throws Exception {
        final NonParcelableListDataHolder<T> newDataHolder = (NonParcelableListDataHolder<T>) createDataHolder(oldDataHolder);
        newDataHolder.setRecords(loadDataListImpl(skipCache, loadingContext));
        return newDataHolder;
    }

    @Override
    protected NonParcelableListDataHolder<T> createEmptyDataHolder() {
        return new NonParcelableListDataHolder<T>();
    }

    protected abstract List<T> loadDataListImpl(boolean skipCache, DataSourceLoadingContext loadingContext) throws Exception;

}
