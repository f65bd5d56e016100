/*
 * Base for list data sources filtered by database filter generators. The no-argument path uses the
 * ReLoadAfterRestore persistence mode, and loading more does nothing.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.queue.MessageSender;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;

public abstract class  BaseDbListDataSource<T, DataHolderT extends NonParcelableListDataHolder<T>>
        extends BaseFilteredListDataSource<T, DataHolderT, DbFilterGenerator> {
    protected BaseDbListDataSource() {
        super(PersistIsLoadedState.ReLoadAfterRestore);
    }

    protected BaseDbListDataSource(ParcelReader in) {
        super(in);
    }

    @Override
    protected final boolean isNeedsSearch(DataHolderT dataHolder) {
        // todo: why always?
        return true;
    }

    /**
     * This is a no-op, so all records come from the regular load.
     */
    @Override
    public void loadMoreData(BaseContext context, MessageSender messageSender) throws Exception {
        //intentionally left empty
    }
}
