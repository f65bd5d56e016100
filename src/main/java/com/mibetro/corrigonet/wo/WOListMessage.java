/*
 * Offline request for the user's work-order list under the "wl" tag. It asks for mode 'f' when no
 * work orders are stored locally and 'c' otherwise. Each returned work order is handled, assigned
 * to the current user and its local id collected.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;

import java.util.ArrayList;
import java.util.List;

public class WOListMessage extends BaseOfflineMessage {
    public WOListMessage() {
    }

    public WOListMessage(ParcelReader in) {
        super(in);
    }

    @Override
    protected String getTagName() {
        return "wl";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        final WorkOrderManager manager = getContext().getWorkOrderManager();
        request.attribute("rm", String.valueOf(
                manager.countWorkOrders() == 0 ? 'f' : 'c'));
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);

        // The mode is taken from the response, not from what was requested.
        final boolean full = "f".equals(response.getAttributeValue("rm"));

        final List<Integer> ids = new ArrayList<Integer>();
        final WorkOrderManager manager = getContext().getWorkOrderManager();

        // WO list is the list of MY WOs, so assign each handled WO to myself.
        for (XmlResponseElement woNode : response.getChildren("w")) {
            final WorkOrder wo = manager.handleWoResponse(
                    woNode, null, WorkOrderManager.WOResponseMode.WO_LIST);
            // Elements for which the manager returns null are skipped, and their ids are not
            // collected.
            if (wo == null) continue;
            manager.assignWoToCurrentUser(wo);
            ids.add(wo.getLocalId());
        }
        // Only on a full list are the collected local ids passed to removeNonMyWorkWOs; a 'c'
        // response never triggers it.
        if (full) {
            manager.removeNonMyWorkWOs(ids);
        }
    }
}
