/*
 * Reacts to a server "pw" update. It reads a list of work-order server IDs from the "id"
 * attribute. For each ID that matches a local work order, it queues a details request by local ID.
 * For each ID with no matching work order, it queues a cleanup message for that server ID.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.IOfflineBatchSender;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.poll.ServerUpdateHandler;

import java.util.List;

public class WoDetailsUpdateHandler implements ServerUpdateHandler {
	public static final String TAG_NAME = "pw";
	
	private final WorkOrderManager _workOrderManager;
	
	public WoDetailsUpdateHandler(BaseContext context) {
		_workOrderManager = context.getWorkOrderManager();
	}
	
	public void handleEvent(IOfflineBatchSender batchSender, XmlResponseElement response) {
		response.requireStartTag(TAG_NAME);
		
		String ids = response.getAttributeValue("id");
		List<Integer> serverIDs = StringTools.splitIntList(ids);
		if (serverIDs.isEmpty() == false) {
			for (int serverId: serverIDs) {
				WorkOrder wo = _workOrderManager.getByServerId(serverId);
				// No local work order has this server ID, so a details request is impossible and
				// cleanup is queued instead.
				if (wo == null) {
					batchSender.addMessage(new RmsCleanupMessage('w', serverId));
				} else {
					batchSender.addMessage(new WODetailsMessage(wo.getLocalId()));
				}
			}
		}
	}
}
