/*
 * Requests the document list of one work order: the request type is "wdl", entries are parsed as
 * Document from "d" elements, and the work order's server id is sent as attribute "xw". After the
 * response is handled, the number of received documents becomes the work order's attachment count,
 * and the work order is saved to the database so the stored count matches the server list.
 */
package com.mibetro.corrigonet.ui.wo.documents;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;

public class DocumentListMessage extends SimpleOnlineListMessage<Document> {

    private int _woServerId;

    public DocumentListMessage(int woServerId) {
        super("wdl", Document.class, "d");
        _woServerId = woServerId;
    }

    @Override
    public void fillRequest(XmlRequest request) {
        super.fillRequest(request);
        request.attribute("xw", _woServerId);

    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);
        WorkOrderManager woManager = getContext().getWorkOrderManager();
        WorkOrder wo = woManager.getAnyWoByStorageId(StorageId.fromServerId(_woServerId));
        // Reads the list only after super.handleResponse has run, since the list is filled there.
        // An empty response sets the count to 0.
        wo.setAttachmentsCount(getList().size());
        woManager.saveWorkOrderToDB(wo);
    }
}
