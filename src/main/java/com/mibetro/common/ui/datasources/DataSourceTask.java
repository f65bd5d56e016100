/*
 * Base async task of kind LOAD that runs a DataSourceLoader on one data source in the background.
 * It returns that same source as the result passed to handleResult. Whether progress UI is shown
 * is fixed at construction from the source's isProgressUIEnabled. The shorter constructors fall
 * back to a DefaultDataSourceLoader, with forced refresh off unless requested.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.Tools;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;

public abstract class DataSourceTask<E extends BaseActivity, D extends DataSource<?>> extends MibetroAsyncTask<E, D> {
	private final D _dataSource;
	private final DataSourceLoader<D> _dataLoader;
	
	public DataSourceTask(D dataSource, DataSourceLoader<D> dataLoader) {
		super(AsyncTaskKind.LOAD, dataSource.isProgressUIEnabled());
		_dataSource = dataSource;
		_dataLoader = dataLoader; 
	}
	
	protected DataSourceTask(D dataSource) {
		this(dataSource, false);
	}
	
	protected DataSourceTask(D dataSource, boolean forceRefresh) {
		this(dataSource, new DefaultDataSourceLoader<D>(forceRefresh));
	}

	public D getDataSource() {
		return _dataSource;
	}
	
	@Override
	protected D makeBackgroundJob() throws Exception {
		// The loader fills the source in place, so the result is the same instance the task was
		// created with.
		loadDataSource(_dataSource, _dataLoader);
		
		return _dataSource;
	}
	
	@Override public String toString() {
		return Tools.getShortClassName(this) 
				 + "{_dataSource=" + _dataSource 
				 + ", _forceRefresh=" + _dataLoader
				 + ", _taskNumber=" + getTaskNumber()
				 + "}";
	}

	@Override
	protected abstract void handleResult(D dataSource, E activity);
}
