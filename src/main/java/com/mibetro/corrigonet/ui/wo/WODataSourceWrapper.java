/*
 * Base for data sources whose holders wrap a WO holder. On each load it first loads an inner
 * WODataSource through the loading context, passing forceRefresh along. It then places the inner
 * source's holder into a new holder of the subclass type. The inner source is built from the
 * intent and is written to and read from the parcel along with the wrapper.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.AbstractDataHolderWithWO;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;

public abstract class WODataSourceWrapper<DataHolderT extends AbstractDataHolderWithWO> extends AbstractDataSource<DataHolderT> {
    private WODataSource _woDataSource;

    protected WODataSourceWrapper(Intent intent)
    {
        super(PersistIsLoadedState.ReLoadAfterRestore);
        _woDataSource = new WODataSource(intent);
    }

    protected WODataSourceWrapper(ParcelReader in) {
        super(in);
        _woDataSource = (WODataSource) in.readMibetroParcelable();
    }

    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeMibetroParcelable(_woDataSource);
    }

    @Override
    protected DataHolderT loadDataImpl(DataHolderT oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
        // The inner source must finish loading first, because its holder is read just below.
        loadingContext.loadDataSource(_woDataSource, forceRefresh);

        DataHolderT newDataHolder = createDataHolder(oldDataHolder);
        newDataHolder.setWoDataHolder(_woDataSource.getDataHolder());
        return newDataHolder;
    }

    public WODataSource getWoDataSource() {
        return _woDataSource;}
}
