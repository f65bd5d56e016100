package com.mibetro.corrigonet.wo;

import com.mibetro.common.storage.ConcurrencyObject;
import com.j256.ormlite.field.DatabaseField;

/**
 * Base of the entities stored under a work order; the work order is a foreign reference that is
 * not refreshed automatically.
 */
public abstract class WOChild extends ConcurrencyObject {
    /**
     * Column name of the foreign key, used in queries by work order.
     */
    public static final String WORK_ORDER_FIELD = "workOrder_id";

    /**
     * A child cannot be stored without its work order.
     */
    @DatabaseField(canBeNull = false, foreign = true, columnName = WORK_ORDER_FIELD)
    private WorkOrder _workOrder;

    public WorkOrder getWorkOrder() {
        return _workOrder;
    }

    public void setWorkOrder(WorkOrder workOrder) {
        _workOrder = workOrder;
    }
}
