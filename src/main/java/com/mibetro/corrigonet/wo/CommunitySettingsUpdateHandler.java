/*
 * Handles the pcms poll event by turning a list of community ids into queued messages: ids with
 * locally stored settings get a settings refresh request, and ids with no stored settings get a
 * cleanup request instead.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.IOfflineBatchSender;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.poll.ServerUpdateHandler;

import java.util.List;

public class CommunitySettingsUpdateHandler implements ServerUpdateHandler {
    public static final String TAG_NAME = "pcms";
    private final WorkOrderManager _workOrderManager;

    public CommunitySettingsUpdateHandler(BaseContext context) {
        _workOrderManager = context.getWorkOrderManager();
    }

    @Override
    public void handleEvent(IOfflineBatchSender batchSender, XmlResponseElement response) {
        // Checks that the element is pcms before any attribute is read.
        response.requireStartTag(TAG_NAME);
        final String ids = response.getAttributeValue("id");
        // One id attribute holds all the community ids, split into integers by
        // StringTools.splitIntList; an empty list queues nothing.
        final List<Integer> communityIDs = StringTools.splitIntList(ids);
        if (communityIDs.isEmpty()) {
            return;
        }

        for (int communityId : communityIDs) {
            // A null result means no settings are stored locally for this id.
            CommunityLevelSettings community = _workOrderManager.getCommunitySettings(communityId);
            if (community == null) {
                // 'c' marks a community resource for cleanup
                batchSender.addMessage(new RmsCleanupMessage('c', communityId));
            } else {
                batchSender.addMessage(new CommunitySettingsMessage(communityId));
            }
        }
    }
}
