/*
 * Async task that loads a data source in the background and then hands it to the activity and
 * refills the UI. It does this only when the activity's shouldHandleTaskResult accepts this task.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.ActivityWithDataSource;

public class DataSourceLoadingTask<DataHolderT extends IDataHolder, DataSourceT extends DataSource<? extends DataHolderT>, ActivityT extends ActivityWithDataSource<DataSourceT, DataHolderT>> 
		extends DataSourceTask<ActivityT, DataSourceT> {
	public DataSourceLoadingTask(DataSourceT dataSource, DataSourceLoader<DataSourceT> dataLoader) {
		super(dataSource, dataLoader);
	}

	@Override protected final void handleResult(final DataSourceT dataSource, final ActivityT activity) {
		if (activity.shouldHandleTaskResult(this)) {
			updateActivityUI(dataSource, activity);
		}
	}
	
	protected void updateActivityUI(DataSourceT dataSource, ActivityT activity) {
		// The source is set before onFillUI so the fill reads the newly loaded holder.
		activity.setDataSource(dataSource);
		activity.onFillUI();
	}
	
	/**
	 * Two loading tasks block each other only when they target the same data source instance,
	 * compared by reference; loads of different sources don't block here.
	 */
	@Override public boolean isBlockedByTask(MibetroAsyncTask task) {
		return task instanceof DataSourceLoadingTask 
			   && getDataSource() == ((DataSourceLoadingTask) task).getDataSource();
	}
	
}
