/*
 * Filtered list data source using OnlineFilterGenerator filters, plus a list of permanent message
 * filters set from outside.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;

import java.util.List;

public interface OnlineListDataSource<T, DataHolderT extends ListDataHolder<T>>
        extends FilteredListDataSource<T, DataHolderT, OnlineFilterGenerator> {

    void setPermanentFilters(List<MessageFilter> permanentFilters);

}
