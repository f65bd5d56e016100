/*
 * Template for one load of a data source. loadData raises the source's in-progress flag and
 * delegates to loadDataImpl. It logs and rethrows any exception, and clears the flag in finally,
 * so the flag drops on success and failure alike.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.Log;

public abstract class DataSourceLoader<DataSourceT extends DataSource<?>> {
	
	protected final String TAG = getClass().getSimpleName(); 
	
	public final void loadData(DataSourceT dataSource, DataSourceLoadingContext loadingContext) throws Exception {
		dataSource.setInProgress(true);
		try {
			loadDataImpl(dataSource, loadingContext);
		} catch (Exception e) {
			Log.d(TAG, "Loading more for DataSource " + this + " failed with error.", e);
			throw e;
		} finally {
			dataSource.setInProgress(false);
		}
	}
	
	protected abstract void loadDataImpl(DataSourceT dataSource, DataSourceLoadingContext loadingContext) throws Exception;
}
