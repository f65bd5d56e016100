/*
 * List data source that also exposes its container of UI filters and can load further data using a
 * context and a message sender.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.queue.MessageSender;

public interface FilteredListDataSource<T, DataHolderT extends ListDataHolder<T>,FilterGenerator>
    extends ListDataSource<T, DataHolderT> {

    DataFiltersContainer<FilterGenerator> getUiFilters();

    void loadMoreData(BaseContext context, MessageSender messageSender) throws Exception;

}
