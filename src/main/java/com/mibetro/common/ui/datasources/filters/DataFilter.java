package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.ui.filters.UIFilter;

/**
 * A filter's value lives in its data holder; the holder being empty means the filter is not
 * applied.
 */
public interface DataFilter<DataHolderT extends FilterDataHolder> {

    /**
     * Whether a non-empty value of this filter counts towards the list being reported as filtered.
     */
    boolean affectsIsFiltered();

    DataHolderT getDataHolder();   

    void setDataHolder(DataHolderT dataHolder);

    UIFilter createUIFilter();
}
