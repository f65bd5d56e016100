/*
 * Loading task for filtered lists. Before the usual setDataSource and onFillUI, it calls the
 * activity's resetFirstFillUIAfterStart, so the fill after re-filtering runs with that first-fill
 * state reset.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.datasources.list.FilteredListDataSource;
import com.mibetro.common.ui.datasources.list.ListDataHolder;

public class ReFilterDataSourceTask<T, DataHolderT extends ListDataHolder<T>, DataSourceT extends FilteredListDataSource<? extends T, ? extends DataHolderT, ?>, ActivityT extends BaseFilteredListActivity<T, DataSourceT, DataHolderT>>
	extends DataSourceLoadingTask<DataHolderT, DataSourceT, ActivityT> {
	public ReFilterDataSourceTask(DataSourceT dataSource, DataSourceLoader<DataSourceT> dataLoader) {
		super(dataSource, dataLoader);
	}

	@Override
	protected void updateActivityUI(DataSourceT dataSource, ActivityT activity) {
	 	activity.resetFirstFillUIAfterStart();
	 	super.updateActivityUI(dataSource, activity);
	}
}
