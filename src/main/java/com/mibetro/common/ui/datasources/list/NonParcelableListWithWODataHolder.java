/*
 * Non-parcelable list holder that also carries a WODataHolder and forwards the work order queries
 * to it.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.ui.wo.WODataHolder;
import com.mibetro.corrigonet.wo.WorkOrder;

public class NonParcelableListWithWODataHolder<T> extends NonParcelableListDataHolder<T> {

    /**
     * Null until setWoDataHolder is called. Each getter below dereferences it, so calling one
     * before then throws NullPointerException.
     */
    private WODataHolder _woDataHolder;

    public NonParcelableListWithWODataHolder() {
    }

    public NonParcelableListWithWODataHolder(NonParcelableListWithWODataHolder<T> other) {
        super(other);
    }

    public WorkOrder getWorkOrder() {
        return _woDataHolder.getWorkOrder();
    }

    public StorageId getWoId() {
        return _woDataHolder.getWoId();
    }

    public boolean isHistoricalView() {
        return _woDataHolder.isHistoricalView();
    }

    public boolean isWoReadOnly() {
        return _woDataHolder.isWoReadOnly();
    }

    public void setWoDataHolder(WODataHolder woDataHolder) {
        _woDataHolder = woDataHolder;
    }
}
