/*
 * Builds the online create request for a new work order from the wizard data and, when the reply
 * arrives, records the new order through the work order manager. The request carries header
 * attributes plus one nested i element for the work item, both sent with id -1. The storage id is
 * set only in handleResponse, so getStorageId returns null before a reply is handled.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.newwo.WoDataHolder;

public class CreateWOOnlineMessage extends BaseSingleMessage {
    private StorageId _storageId;
    private final long _currentServerTime;
    private final WoDataHolder _wizardData;

    public CreateWOOnlineMessage(WoDataHolder wizardData, long currentServerTime) {
        _currentServerTime = currentServerTime;
        _wizardData = wizardData;
    }

    @Override
    protected String getTagName() {
        return "wn";
    }

    @Override
    protected void fillRequest(XmlRequest request) {

        request.attribute("id", -1);
        request.attributeServerTime("cd", _currentServerTime);

        request.attribute("xa", _wizardData.getAppt().getType().getPteType().getId());

        // The appointment time is sent only when positive; 0 or a negative value leaves sd out of
        // the request.
        if (_wizardData.getAppt().getTime() > 0) {
            request.attributeLocalTime("sd", _wizardData.getAppt().getTime());
        }

        request.attribute("t", _wizardData.getType().getType().getId()); //wo type
        request.attribute("st", _wizardData.getType().getServerId()); //wo sub-type id from list
        // Customer and contact attributes are added only for requests; for other work orders the
        // asset, zone, team and priority follow directly.
        if (_wizardData.isRequest()) {
            request.attribute("lid", _wizardData.getCustomer().getServerId()); //customer id
            
            request.attribute("xct", _wizardData.getContactId());
            request.attribute("cn", _wizardData.getContact().getName());
            request.attribute("cp", _wizardData.getContact().getAddress());
        }
        request.attribute("xl", _wizardData.getRootAssetId()); //asset id

        request.attribute("xp", _wizardData.getWorkZone().getServerId()); //zone id
        request.attribute("xt", _wizardData.getTeam().getServerId()); //team id
        request.attribute("p", _wizardData.getWoItem().getTask().getPriorityId()); //priority id
        // The assignment is sent only when ServerVersionHelper reports the session's server
        // supports it; otherwise no xe attribute is written.
        if (ServerVersionHelper.isNewWoAssignmentSupported(getContext().getSession())) {
            request.attribute("xe", _wizardData.getAssignment().getServerId(getContext().getSession())); //assignment id
        }

        //item
        request.startTag("i");
        request.attribute("id", -1);
        request.attribute("xa", _wizardData.getWoItem().getAsset().getServerId());
        request.attribute("xm", _wizardData.getWoItem().getAsset().getModelId());
        request.attribute("xt", _wizardData.getWoItem().getTask().getServerId());
        request.attribute("c", _wizardData.getWoItem().getDescription());
        request.attribute("xd", 0);
        request.endTag("i");
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);
        // Passes null as the second argument together with the create-online mode; the returned
        // order supplies the storage id kept for getStorageId.
        WorkOrder wo = getContext().getWorkOrderManager().handleWoResponse(response, null, WorkOrderManager.WOResponseMode.WO_CREATE_ONLINE);
        _storageId = wo.getStorageId();

    }

    public StorageId getStorageId() {
        return _storageId;
    }
}
