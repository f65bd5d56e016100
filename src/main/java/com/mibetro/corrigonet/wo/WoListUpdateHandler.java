/*
 * Handles a server "pwl" update by checking the start tag and then queueing one work-order list
 * request on the batch sender.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.IOfflineBatchSender;
import com.mibetro.corrigonet.poll.ServerUpdateHandler;

public class WoListUpdateHandler implements ServerUpdateHandler {
	public static final String TAG_NAME = "pwl";

	public WoListUpdateHandler(BaseContext context) {
	}
	
	public void handleEvent(IOfflineBatchSender batchSender, XmlResponseElement response) {
		// Fails before anything is queued if the element is not a "pwl" tag.
		response.requireStartTag(TAG_NAME);
		batchSender.addMessage(new WOListMessage());
	}
}
