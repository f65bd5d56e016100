/*
 * GPS result processor that holds a work-order manager and a work order; its isGoodEnough defers
 * entirely to the base class, so fix acceptance matches BaseGpsResultProcessor.
 */
package com.mibetro.corrigonet.gps;

import android.location.Location;

import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;

public class SyncLocationResultProcessor extends BaseGpsResultProcessor {

    private final WorkOrderManager _workOrderManager;
    private final WorkOrder _wo;

    public SyncLocationResultProcessor(WorkOrderManager workOrderManager,
            WorkOrder wo) {
        _workOrderManager = workOrderManager;
        _wo = wo;
    }
    
    @Override
    public boolean isGoodEnough(Location location) {
        return super.isGoodEnough(location);
    }
        
}
