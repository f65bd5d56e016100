/*
 * Contract for a parcelable source of one data holder: in-progress flag, loaded state and
 * timestamp, and loadData, which fills the holder using a loading context.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.serialization.MibetroParcelable;

public interface DataSource<DataHolderT> extends MibetroParcelable {
	void setInProgress(boolean inProgress);
	boolean isInProgress();
	boolean isLoaded();
	boolean isNotLoaded();
	boolean isProgressUIEnabled();
	long getLoadedTimestamp();
	void loadData(boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception;	
	DataHolderT getDataHolder();
	void setDataHolder(DataHolderT newDataHolder);
}
