/*
 * Carries a loaded work order for WO screens, together with its read-only and edit-assignment
 * flags. The id and the historical-view flag are fixed at construction. The other three fields are
 * package-private and are written by WODataSource.loadDataImpl.
 */
package com.mibetro.corrigonet.ui.wo;

import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.corrigonet.wo.WorkOrder;

public class WODataHolder extends AbstractDataHolder {
    WorkOrder _workOrder;
    boolean _isWoReadOnly;
    boolean _canEditAssignment;

    final StorageId _woId;
    final boolean _isHistoricalView;

    public WODataHolder(StorageId woId, boolean isHistoricalView) {
        _woId = woId;
        _isHistoricalView = isHistoricalView;
    }

    /**
     * Copies only the id and the historical flag. The work order and the two flags keep their
     * defaults until the loader sets them.
     */
    public WODataHolder(WODataHolder dataHolder) {
        super(dataHolder);
        _woId = dataHolder._woId;
        _isHistoricalView = dataHolder._isHistoricalView;
    }

    public StorageId getWoId() {
        return _woId;
    }

    public boolean isHistoricalView() {
        return _isHistoricalView;
    }

    public WorkOrder getWorkOrder() {
        return _workOrder;
    }

    public boolean isWoReadOnly() {
        return _isWoReadOnly;
    }

    public boolean canEditAssignment() {
        return _canEditAssignment;
    }
}
