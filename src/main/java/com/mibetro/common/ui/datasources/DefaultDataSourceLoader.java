/*
 * Loader that asks the loading context to load the source, passing the force-refresh flag fixed at
 * construction.
 */
package com.mibetro.common.ui.datasources;

public final class DefaultDataSourceLoader<DataSourceT extends DataSource<?>> extends DataSourceLoader<DataSourceT> {
	private final boolean _forceRefresh;
	
	public DefaultDataSourceLoader(boolean forceRefresh) {
		_forceRefresh = forceRefresh;
	}

	@Override
	public void loadDataImpl(DataSourceT dataSource, DataSourceLoadingContext loadingContext) throws Exception {
		loadingContext.loadDataSource(dataSource, _forceRefresh);
	}
}
