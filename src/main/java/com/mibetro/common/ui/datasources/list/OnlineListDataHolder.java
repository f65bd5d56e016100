/*
 * List holder for online data that also reports whether more items exist and search-needed flags.
 */
package com.mibetro.common.ui.datasources.list;

public interface OnlineListDataHolder <T> extends ListDataHolder<T> {

    boolean hasMoreItems();

    boolean isLastNeedsSearch();

    boolean isNeedsSearch();

}
