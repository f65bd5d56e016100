/*
 * Online list data source fixed to SimpleOnlineListDataHolder, so subclasses supply only the item
 * and message types. Empty holders are new SimpleOnlineListDataHolder instances.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;

public abstract class BaseOnlineListDataSourceWithSimpleDataHolder
        <T extends OnlineListDataObject, MessageT extends BaseOnlineListMessage<T>>
        extends BaseOnlineListDataSource<T, MessageT, SimpleOnlineListDataHolder<T>> {
    public BaseOnlineListDataSourceWithSimpleDataHolder() {
    }

    public BaseOnlineListDataSourceWithSimpleDataHolder(ParcelReader in) {
        super(in);
    }

    @Override
    protected SimpleOnlineListDataHolder<T> createEmptyDataHolder() {
        return new SimpleOnlineListDataHolder<T>();
    }
}
