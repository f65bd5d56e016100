/*
 * Environment handed to loaders: an app context and message sender, plus a call that loads a given
 * data source.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.queue.MessageSender;

public interface DataSourceLoadingContext extends BaseContext, MessageSender {
	void loadDataSource(DataSource<?> dataSource, boolean forceRefresh) throws Exception;
}
