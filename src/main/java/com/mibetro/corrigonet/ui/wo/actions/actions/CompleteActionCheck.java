/*
 * One completion test on a work order. It is Serializable so that an array of checks can be
 * parceled inside CheckDialog.
 */
package com.mibetro.corrigonet.ui.wo.actions.actions;

import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.wo.CommunityLevelSettings;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.io.Serializable;

public interface CompleteActionCheck extends Serializable {
    public CheckResult doCheck(WorkOrder workOrder, CommunityLevelSettings communitySettings, MibetroContext context);
}
