/*
 * Data source with nothing to fetch: each load returns a new holder, empty the first time and a
 * copy after that, and setDataHolder then marks it loaded. The no-argument constructor uses
 * ReLoadAfterRestore, so its holder is not written when parcelled. SimpleEmptyDataSource supplies
 * a plain AbstractDataHolder.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.serialization.ParcelReader;

public abstract class EmptyDataSource<DataHolderT extends IDataHolder> extends AbstractDataSource<DataHolderT> {
	public EmptyDataSource() {
		super(PersistIsLoadedState.ReLoadAfterRestore);
	}
	
	public EmptyDataSource(ParcelReader in) {
		super(in);
	}

	@Override
	protected DataHolderT loadDataImpl(DataHolderT oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
		// Data Holder is automatically marked as loaded
		return createDataHolder(oldDataHolder);
	}
	
	public static final class SimpleEmptyDataSource extends EmptyDataSource<IDataHolder> {
		public SimpleEmptyDataSource() {
		}
		
		protected SimpleEmptyDataSource(ParcelReader in) {
			super(in);
		}
		
		@Override
		protected IDataHolder createEmptyDataHolder() {
			return new AbstractDataHolder();
		}
	}
}
