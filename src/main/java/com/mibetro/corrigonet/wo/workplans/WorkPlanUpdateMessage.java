/*
 * Sends one "wpi" request that asks for a child work order under a parent and carries the given WO
 * items. WorkOrderManager.handleWorkPlanItemResponse then stores the result, and the child's
 * storage id is recorded. The parent is looked up again by storage id when the request is filled,
 * so it must still exist at send time.
 */
package com.mibetro.corrigonet.wo.workplans;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.wo.WOItem;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;

import java.util.List;

public class WorkPlanUpdateMessage extends BaseSingleMessage {
    private StorageId _childWoId;
    private final StorageId _parentWoId;
    private final List<WOItem> _woItems;

    public WorkPlanUpdateMessage(StorageId woId, List<WOItem> woItems) {
        _parentWoId = woId;
        _woItems = woItems;
    }

    @Override
    protected String getTagName() {
        return "wpi";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        WorkOrderManager woManager = getContext().getWorkOrderManager();
        WorkOrder parentWo = woManager.getAnyWoByStorageId(_parentWoId);
        // When the parent has no root (rootWoId 0), its own server id is used, so a parent with
        // root 0 and server id 57 sends pid 57.
        int rootWoId = parentWo.getRootWoId();
        if (rootWoId == 0)
            rootWoId = parentWo.getServerId();
        request.attribute("pid", rootWoId);
        request.attribute("id", -1);
        // The group comes from the first item alone, so the list must hold at least one item.
        request.attribute("g", _woItems.get(0).getGroupId());
        request.attributeServerTime("cd", getContext().currentServerTime());
        request.attribute("xp", parentWo.getServerId());
        request.attributeRequestVersion(2);
        request.startTag("wo");
        request.attribute("id", -1);
        // Items get descending negative ids, -1, -2, -3 for three items, alongside the id -1 sent
        // for the plan item and for the work order.
        int id = -1;
        for (WOItem woItem : _woItems) {
            request.startTag("i");
            request.attribute("id", id);
            request.attribute("xi", woItem.getServerId());
            request.attribute("xa", woItem.getAssetId());
            request.attribute("xm", woItem.getModelId());
            request.attribute("xt", woItem.getTaskId());
            request.attribute("xd", woItem.getDispositionId());
            request.attribute("c", woItem.getComments());
            request.endTag("i");
            id--;
        }
        request.endTag("wo");
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);

        WorkOrderManager woManager = getContext().getWorkOrderManager();
        WorkOrder childWo = woManager.handleWorkPlanItemResponse(response, _parentWoId);
        // The child id stays null until this runs, so getChildWoId has a value only after a
        // response has been handled.
        _childWoId = childWo.getStorageId();
    }

    public StorageId getChildWoId() {
        return _childWoId;
    }
}
