/*
 * Data holder that keeps a reference to a work order holder and forwards work order queries to it:
 * the order, its id, read-only and historical flags, and assignment editing. The reference is set
 * only through setWoDataHolder, which AbstractDataSourceWithWO.loadDataImpl calls on each newly
 * created or copied holder.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.ui.wo.WODataHolder;
import com.mibetro.corrigonet.wo.WorkOrder;

public class AbstractDataHolderWithWO extends AbstractDataHolder {
    private WODataHolder _woDataHolder;

	public AbstractDataHolderWithWO() {
        super();
	}

    public AbstractDataHolderWithWO(AbstractDataHolderWithWO dataHolder) {
        super(dataHolder);
    }
    
    public AbstractDataHolderWithWO(ParcelReader in) {
        super(in);
    }

	/**
	 * Each forwarding getter needs setWoDataHolder to have been called with a non-null holder
	 * first, or it throws NullPointerException.
	 */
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

	public boolean canEditAssignment() {
		return _woDataHolder.canEditAssignment();
	}

	public WODataHolder getWoDataHolder() {
		return _woDataHolder;
	}
	
	public void setWoDataHolder(WODataHolder woDataHolder) {
		_woDataHolder = woDataHolder;
	}
}
