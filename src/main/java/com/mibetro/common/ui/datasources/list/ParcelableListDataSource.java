/*
 * Base for list data sources whose holders parcel their records. The no-argument constructor
 * passes PersistState rather than ReLoadAfterRestore.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;

public abstract class ParcelableListDataSource<T extends MibetroParcelable,
                                                 DataHolderT extends ParcelableListDataHolder<T>>
                                            extends BaseListDataSource<T, DataHolderT> {

    protected ParcelableListDataSource() {
        super(PersistIsLoadedState.PersistState);
    }

    public ParcelableListDataSource(ParcelReader reader) {
        super(reader);
    }

}
