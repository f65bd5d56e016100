/*
 * Lets helpers obtain the current work order from an activity.
 */
package com.mibetro.corrigonet.ui.wo;

import com.mibetro.corrigonet.wo.WorkOrder;

public interface WorkOrderActivity {
    WorkOrder getWorkOrder();
}
