/*
 * Data source whose holders depend on a work order. Each load first loads an inner WODataSource,
 * built from the launching Intent. It then creates or copies the holder, attaches the work order
 * holder, and hands it to the subclass's loadDataImplImpl. The inner source is written after the
 * base fields, so the reader constructor reads it after super(in).
 */
package com.mibetro.common.ui.datasources;

import android.content.Intent;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.ui.wo.WODataSource;

public abstract class AbstractDataSourceWithWO<DataHolderT extends AbstractDataHolderWithWO> extends AbstractDataSource<DataHolderT> {
	private final WODataSource _woDataSource;
	
	public AbstractDataSourceWithWO(PersistIsLoadedState persistIsLoadedState, Intent intent) {
		super(persistIsLoadedState);
		_woDataSource = new WODataSource(intent);
	}
	
	public AbstractDataSourceWithWO(ParcelReader in) {
		super(in);
		_woDataSource = (WODataSource) in.readMibetroParcelable();
	}

	@Override public void writeToParcel(ParcelWriter dest) {
		super.writeToParcel(dest);
		dest.writeMibetroParcelable(_woDataSource);
	}
	
	@Override
	protected final DataHolderT loadDataImpl(DataHolderT oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
		// The work order source must finish loading before its holder is read two lines below.
		loadingContext.loadDataSource(_woDataSource, forceRefresh);
		
		DataHolderT newDataHolder = createDataHolder(oldDataHolder);
		newDataHolder.setWoDataHolder(_woDataSource.getDataHolder());
		
		return loadDataImplImpl(newDataHolder, forceRefresh, loadingContext);
	}
	
	/**
	 * Receives a fresh holder that already has its work order attached; the returned holder must
	 * not be the one currently installed.
	 */
	protected abstract DataHolderT loadDataImplImpl(DataHolderT newDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception;
}
