/*
 * Concrete online list holder for OnlineListDataObject records, adding only empty, copying and
 * parcel-reading constructors to BaseOnlineListDataHolder.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;

public class SimpleOnlineListDataHolder<T extends OnlineListDataObject> extends BaseOnlineListDataHolder<T> {

    public SimpleOnlineListDataHolder() {
    }

    public SimpleOnlineListDataHolder(BaseOnlineListDataHolder<T> other) {
        super(other);
    }

    public SimpleOnlineListDataHolder(ParcelReader reader) {
        super(reader);
    }

}
