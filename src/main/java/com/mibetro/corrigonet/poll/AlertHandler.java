/*
 * Callback for alerts from a poll: PollMessage calls handle once per alert that matches the
 * session, then onAlertsReceived once after the batch is flushed.
 */
package com.mibetro.corrigonet.poll;

import com.mibetro.common.queue.IOfflineBatchSender;

public interface AlertHandler {
    void handle(IOfflineBatchSender batchSender, int workOrderItemId, String workOrderItemNumber, int alertTypeId, int employeeId, String alertText);
    void onAlertsReceived();
}
