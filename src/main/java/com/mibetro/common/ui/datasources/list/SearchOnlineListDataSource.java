/*
 * Online list source that also reports pagination support and can clear its needs-search flag.
 */
package com.mibetro.common.ui.datasources.list;

public interface SearchOnlineListDataSource<T, DataHolderT extends OnlineListDataHolder<T>> extends
        OnlineListDataSource<T, DataHolderT> {

    boolean isPaginationSupported();

    void clearNeedsSearch();

}
