/*
 * A DataSource whose data holder is a ListDataHolder of T.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.ui.datasources.DataSource;

public interface ListDataSource<T, DataHolderT extends ListDataHolder<T>> extends DataSource<DataHolderT> {

}
