/*
 * List data source tied to a work order. It owns a WODataSource, built from the start intent or
 * read from a parcel, loads it before every list load, and passes its holder to the subclass's
 * loadDataListImpl. writeToParcel writes the base state and then the WODataSource, and the reader
 * constructor reads them back in that order.
 */
package com.mibetro.common.ui.datasources.list;

import android.content.Intent;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.corrigonet.ui.wo.WODataHolder;
import com.mibetro.corrigonet.ui.wo.WODataSource;

import java.util.List;

public abstract class NonParcelableListWithWODataSource<T> extends NonParcelableListDataSource<T, NonParcelableListWithWODataHolder<T>> {

    private final WODataSource _woDataSource;

    public NonParcelableListWithWODataSource(Intent startIntent) {
        this._woDataSource = new WODataSource(startIntent);
    }

    public NonParcelableListWithWODataSource(ParcelReader reader) {
        super(reader);
        // Read after super(reader) has consumed the base state, matching the order in
        // writeToParcel.
        this._woDataSource = (WODataSource) reader.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_woDataSource);
    }

    @Override
    protected NonParcelableListWithWODataHolder<T> loadDataList(NonParcelableListWithWODataHolder<T> oldDataHolder, boolean skipCache, DataSourceLoadingContext loadingContext) throws Exception {
        loadingContext.loadDataSource(_woDataSource, skipCache);
        final NonParcelableListWithWODataHolder<T> newWodaleDataHolder = (NonParcelableListWithWODataHolder<T>) createDataHolder(oldDataHolder);
        newWodaleDataHolder.setWoDataHolder(_woDataSource.getDataHolder());
        newWodaleDataHolder.setRecords(loadDataListImpl(skipCache, loadingContext, _woDataSource.getDataHolder()));
        return newWodaleDataHolder;
    }

    @Override
    protected NonParcelableListWithWODataHolder<T> createEmptyDataHolder() {
        return new NonParcelableListWithWODataHolder<T>();
    }

    public WODataSource getWoDataSource() {
        return _woDataSource;
    }

    protected abstract List<T> loadDataListImpl(boolean skipCache, DataSourceLoadingContext loadingContext, WODataHolder woDataHolder) throws Exception;

}
