/*
 * Base for list data sources with non-parcelable holders. The no-argument constructor passes
 * ReLoadAfterRestore, while the reader constructor hands restoration to the base class.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;

public abstract class NonParcelableListDataSource<T, DataHolderT extends NonParcelableListDataHolder<T>>
                extends BaseListDataSource<T, DataHolderT> {

    protected NonParcelableListDataSource(ParcelReader reader) {
        super(reader);
    }

    protected NonParcelableListDataSource() {
        super(PersistIsLoadedState.ReLoadAfterRestore);
    }

}
