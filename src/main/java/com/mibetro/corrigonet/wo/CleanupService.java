/*
 * Removes expired or unused local data and queues the matching server messages in one batch.
 * cleanOnMyWork reads the timeouts from the session. WorkOrderManager then deletes finished work
 * orders, unused communities and unused work plans, and lists work orders due for refresh. One
 * cleanup message is added per deleted id and one details request per listed work order, and the
 * batch is flushed once at the end.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.Log;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.queue.IMessageManager;
import com.mibetro.common.queue.OfflineBatchSender;
import com.mibetro.corrigonet.jcservice.Session;

import java.util.List;

public class CleanupService {
    private static final String TAG = "CleanupService";

    private final WorkOrderManager _manager;
    private final IMessageManager _messageManager;
    private final Session _session;

    public CleanupService(BaseContext context) {
        _manager = context.getWorkOrderManager();
        _messageManager = context.getMessageManager();
        _session = context.getSession();
    }

    public void cleanOnMyWork() {
        final OfflineBatchSender batchSender = new OfflineBatchSender(_messageManager);
        cleanOnMyWorkImpl(batchSender, _session.getWoUpdateTimeout(), _session.getWoExpOnComplete());
        batchSender.flush();
    }

    private void cleanOnMyWorkImpl(OfflineBatchSender batchSender, int woUpdateTimeout, int woExpOnComplete) {
        final long start = System.currentTimeMillis();

        final List<Integer> deletedWoServerIds;
        final List<WorkOrder> workOrdersForUpdate;
        final List<Integer> deletedCommunityIds;
        final List<Integer> deletedWorkPlanIds;
        // All four database steps run before any message is created. If one throws, the duration
        // is still logged, the exception leaves cleanOnMyWork and the batch is never flushed.
        try {
            deletedWoServerIds = _manager.cleanForDeletion(woExpOnComplete);
            workOrdersForUpdate = _manager.getWoForUpdate(woUpdateTimeout);
            deletedCommunityIds = _manager.deleteUnusedCommunities();
            deletedWorkPlanIds = _manager.deleteUnusedWorkPlans();
        } finally {
            final long delta = System.currentTimeMillis() - start;
            Log.d(TAG, "cleanOnMyWork speed: " + delta + " msecs");
        }

        // Each cleanup message carries a kind character that tells which entity type the id
        // belongs to.
        for (int woServerId : deletedWoServerIds) {
            batchSender.addMessage(new RmsCleanupMessage('w', woServerId));
        }
        for (int communityId : deletedCommunityIds) {
            batchSender.addMessage(new RmsCleanupMessage('c', communityId));
        }
        for (int wpId : deletedWorkPlanIds) {
            batchSender.addMessage(new RmsCleanupMessage('p', wpId));
        }
        for (WorkOrder wo : workOrdersForUpdate) {
            // Requests fresh details for each work order returned by getWoForUpdate, identified by
            // its local id.
            batchSender.addMessage(new WODetailsMessage(wo.getLocalId(), true));
        }
    }

    public void cleanDeletedEntities() {
    }

}
