/*
 * Handles a "pwp" server update that lists changed work plan ids, and queues one message per id on
 * the batch sender.
 */
package com.mibetro.corrigonet.wo.workplans;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.IOfflineBatchSender;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.poll.ServerUpdateHandler;
import com.mibetro.corrigonet.wo.RmsCleanupMessage;
import com.mibetro.corrigonet.wo.WorkOrderManager;

import java.util.List;

/**
 * <pwp id="50,57"/>
 */
public class WorkPlanUpdateHandler implements ServerUpdateHandler {
    public static final String TAG_NAME = "pwp";

    private final WorkOrderManager _workOrderManager;

    public WorkPlanUpdateHandler(BaseContext context) {
        _workOrderManager = context.getWorkOrderManager();
    }

    public void handleEvent(IOfflineBatchSender batchSender, XmlResponseElement response) {
        response.requireStartTag(TAG_NAME);
        String ids = response.getAttributeValue("id");

        // With id="50,57" the list is [50, 57], handled in that order. If plan 50 is found
        // locally, a WorkPlanMessage is queued to fetch it again; if plan 57 is not found, a
        // RmsCleanupMessage is queued instead.
        List<Integer> workPlanIds = StringTools.splitIntList(ids);
        if (!workPlanIds.isEmpty()) {
            for (int workPlanId : workPlanIds) {
                WorkPlan wp = _workOrderManager.getWorkPlan(workPlanId);
                if (wp == null)
                    /** work plan not found - treat as deleted */
                    batchSender.addMessage(new RmsCleanupMessage('p', workPlanId));
                else
                    batchSender.addMessage(new WorkPlanMessage(workPlanId));
            }
        }
    }
}
