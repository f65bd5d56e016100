/*
 * Callback that PollMessage calls for each child of a "p" update whose tag this handler was
 * registered under.
 */
package com.mibetro.corrigonet.poll;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.IOfflineBatchSender;

public interface ServerUpdateHandler {
    void handleEvent(IOfflineBatchSender batchSender, XmlResponseElement updateNode);
}
