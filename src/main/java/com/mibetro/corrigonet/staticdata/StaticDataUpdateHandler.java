/*
 * Reacts to a server poll event tagged "ps" by reading its "c" attribute as a string of one-letter
 * type codes and queuing a static data refresh message for each recognized code on the batch
 * sender.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.IOfflineBatchSender;
import com.mibetro.corrigonet.poll.ServerUpdateHandler;

public class StaticDataUpdateHandler implements ServerUpdateHandler {

    public static final String TAG_NAME = "ps";

    public StaticDataUpdateHandler(BaseContext unused) {
    }

    @Override
    public void handleEvent(IOfflineBatchSender batchSender, XmlResponseElement response) {
        response.requireStartTag(TAG_NAME);
        String types = response.getAttributeValue("c");
        // An empty code string queues nothing.
        if (types.length() != 0) {        
            for (StaticDataMessage msg : StaticDataTypes.buildMessages(types)) {
                batchSender.addMessage(msg);
            }
        }
    }
}
